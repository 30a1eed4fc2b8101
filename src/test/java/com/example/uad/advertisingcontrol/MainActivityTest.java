/*
 * Starts the app through AppHarness with a user already signed in, and checks what MainActivity
 * does at launch: it asks for a denied permission, reports the update the stub server offers,
 * shows the discovery page and switches fragments from the tab bar. A second test checks that two
 * back presses end the process with status 0. System.exit is caught by a temporary SecurityManager
 * that is restored afterwards. shown() finds the fragment on screen after pending transactions
 * have run.
 */
package com.example.uad.advertisingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.example.uad.advertisingcontrol.Home.discoveryFrame;
import com.example.uad.advertisingcontrol.Message.Fragment_Message;
import com.example.uad.advertisingcontrol.equipment.EquipmentFrame;
import com.example.uad.advertisingcontrol.my.MyFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import me.weyye.hipermission.PermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created inside each test, and its server is stopped after each test.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void startsAsksPermissionsChecksUpdateShowsDiscoverAndSwitchesTabs() throws Exception {
        harness = new AppHarness();
        // Denying the camera makes at least one permission missing, so the app must start the
        // permission screen.
        shadowOf(harness.app).denyPermissions("android.permission.CAMERA");
        // Publishes a version 1.1.0 build, which the update check is expected to report in a
        // dialog.
        harness.server.update.addVersion(ClientApp.APPNAME, "1.1.0", new byte[]{1, 2, 3}, false, "新功能");
        harness.signIn("13900000001", "123456", "tester");

        MainActivity main = harness.startMain();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ClientApp);
        // The first activity the app starts is the permission request.
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("1.1.0"));
        AppHarness.waitUntil(() -> AppHarness.texts(main.getWindow().getDecorView()).contains("风景"));
        assertTrue(shown(main) instanceof discoveryFrame);

        // Each tab view swaps the visible fragment; the last click returns to discovery.
        main.findViewById(R.id.equipment_layout).performClick();
        assertTrue(shown(main) instanceof EquipmentFrame);
        main.findViewById(R.id.programmes_layout).performClick();
        assertTrue(shown(main) instanceof Fragment_Message);
        main.findViewById(R.id.account_layout).performClick();
        assertTrue(shown(main) instanceof MyFrame);
        main.findViewById(R.id.findout_layout).performClick();
        assertTrue(shown(main) instanceof discoveryFrame);
    }

    @Test
    public void secondBackPressWithinTwoSecondsEndsTheApp() throws Exception {
        harness = new AppHarness();
        harness.signIn("13900000002", "123456", "tester");
        MainActivity main = harness.startMain();
        // The event is handed straight to onKeyUp, as the framework would deliver it for a
        // released back key.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows a toast.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left open so that installing and later restoring the manager are
        // allowed, while checkExit turns System.exit into an exception carrying its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second press calls System.exit, so reaching the next line means the app did not
            // end.
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
        // The activity was also finished before exiting.
        assertTrue(main.isFinishing());
    }

    private static Fragment shown(MainActivity main) {
        // Tab clicks may queue fragment transactions; running them first lets the hidden state be
        // read reliably.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment that is not hidden and has a view, or null if there is
            // none.
            if (!fragment.isHidden() && fragment.getView() != null) return fragment;
        }
        return null;
    }
}
