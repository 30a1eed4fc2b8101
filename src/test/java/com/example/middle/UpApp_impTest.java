/*
 * Drives UpApp_imp's update check against an UpdateHost that serves versions by app name, with the
 * installed version name set to 1.2.0. A newer version shows the update dialog. Confirming it
 * reports the update to the host and starts DownloadApkService, whose run ends in an install
 * intent for the saved apk. Equal, older or missing versions only show a notice, and without
 * install permission only the permission dialog shows. waitFor and idleFor pump the main looper
 * while the HTTP threads run, and LogSend_impTest uses them too.
 */
package com.example.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.mupdatelib.AppDate;
import com.example.mupdatelib.DownloadApkService;
import com.example.mupdatelib.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;
import stubs.server.UpdateHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpApp_impTest {
    /**
     * Key of the host's version entries and the base of the downloaded file name, APP + ".apk".
     */
    private static final String APP = "欧派云库";
    private StubServer server;
    /**
     * JUnit builds a new object for each test, so each test starts with an empty host.
     */
    private UpdateHost host = new UpdateHost();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // As proxy, the server receives the HTTP requests of the code under test and hands them to
        // the host registered under UpdateHost.NAME.
        server = StubServer.start(0).useAsProxy();
        server.addHost(UpdateHost.NAME, host);
        app = RuntimeEnvironment.getApplication();
        // The installed version that every check compares with the host's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        // Install permission is granted by default; the permission test takes it back.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // each test has its own external storage
        AppDate.APKLOCATION = Environment.getExternalStorageDirectory() + "/" + AppDate.DOWNLOAD_DIR + "/";
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    @Test
    public void newerVersionIsShownReportedDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = "new apk".getBytes("UTF-8");
        host.addVersion(APP, "1.3.0", apk, false, "修复问题");

        new UpApp_imp(activity).checkUp(activity, APP, true, false);
        MaterialDialog dialog = waitForDialog("版本更新");
        assertEquals("1.2.0", text(dialog, R.id.logViersion));
        assertEquals("1.3.0", text(dialog, R.id.nowViersion));
        assertEquals("修复问题", text(dialog, R.id.versionInstructions));

        // Confirming sends the update report asynchronously, so the report is polled for.
        dialog.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> host.updateLogs.size() == 1);
        Map<String, String> report = host.updateLogs.get(0);
        assertEquals("1.2.0", report.get("last_version"));
        assertEquals("1.3.0", report.get("update_version"));
        assertEquals(APP, report.get("app_name"));

        // The started service is only recorded, so it is built and run by hand with the recorded
        // intent.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadApkService.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(APP + ".apk"));
        // The MD5 handed to the service must equal the MD5 of the file it wrote.
        assertEquals(service.getStringExtra(DownloadApkService.MD5), Util.getFileMD5(new File(AppDate.APKLOCATION + APP + ".apk")));
    }

    @Test
    public void sameOrOlderVersionIsLatestAndNoVersionIsTold() throws Exception {
        // Worked cases against 1.2.0: 1.2.0 is equal and 1.1.9 is older, so both show the
        // latest-version notice. The two-part 1.2 below does too, and an app with no entry gets
        // the no-version notice.
        host.addVersion(APP, "1.2.0", new byte[1], false, "");
        host.addVersion("旧版", "1.1.9", new byte[2], false, "");

        new UpApp_imp(activity).checkUp(activity, APP, true, true);
        waitForDialog("当前是最新版本");
        new UpApp_imp(activity).checkUp(activity, "旧版", true, true);
        waitForDialog("当前是最新版本");
        host.addVersion("两段", "1.2", new byte[3], false, "");
        new UpApp_imp(activity).checkUp(activity, "两段", true, true);
        waitForDialog("当前是最新版本");
        new UpApp_imp(activity).checkUp(activity, "没有版本", true, true);
        waitForDialog("当前服务器没有版本号");
        // No update dialog was confirmed, so nothing was reported.
        assertTrue(host.updateLogs.isEmpty());
    }

    @Test
    public void withoutInstallPermissionOnlyItsDialogShows() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        host.addVersion(APP, "1.3.0", new byte[1], false, "");

        new UpApp_imp(activity).checkUp(activity, APP, true, true);
        MaterialDialog dialog = waitForDialog("缺少安装权限！");
        // The positive button opens the settings screen for unknown app sources.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        // After 300 ms more, no other dialog has replaced the permission dialog.
        idleFor(300);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Waits for a dialog with this title or content to be the latest shown. */
    private MaterialDialog waitForDialog(String text) throws Exception {
        // The awaited text may be in the title or in the content, so both are compared.
        waitFor(() -> {
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (text.equals(d.getTitleView().getText().toString())
                    || text.equals(d.getContentView().getText().toString()));
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(MaterialDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Pumps the main looper once every 20 ms for about millis of wall time, so callbacks posted by
     * background threads run; idleFor(500) gives about 25 rounds.
     */
    static void idleFor(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1500 rounds of idle plus a 20 ms sleep, at least 30 s in all. The final assert
        // makes a timeout fail instead of passing silently.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
