/*
 * Robolectric tests of the Devices tab, starting from the app's main screen and run against the
 * stub server, an MQTT broker at AppHarness.BROKER and a BoxStub. open builds a fresh harness,
 * signs in a user with bound devices and stores the tab's view in fields shared by the helpers.
 * The tab's state is read through its device label and through ShareManager's device id. Screens
 * that the tab starts hand their results back through answer, because Robolectric does not deliver
 * them on its own. The last tests check that MQTT answers reach MqttReceiver and that mqttService
 * keeps its reconnect work off the main thread and stops its timer on destroy.
 */
package com.example.uad.advertisingcontrol.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.myapplication.mqttService;
import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Receiver.MqttReceiver;
import com.example.uad.advertisingcontrol.Util.TopicStr;
import com.example.uad.advertisingcontrol.activity.AddEquipmentActivity;
import com.example.uad.advertisingcontrol.item.seekBarDialog;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubs.box.BoxStub;
import stubs.server.ContentStore;

/** The Devices tab from the app's start, against stubs/server, mosquitto and the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentFrameTest {
    /**
     * Set by open, or directly by the service tests; tearDown stops its server.
     */
    private AppHarness harness;
    /**
     * The signed-in user; binding tests compare each device's owner in the store against it.
     */
    private ContentStore.User user;
    private MainActivity main;
    /**
     * Root view of the EquipmentFrame fragment; stays null if no such fragment is attached.
     */
    private View tab;
    /**
     * Only the command test creates a box, so tearDown closes it only when it is set.
     */
    private BoxStub box;

    @After
    public void tearDown() throws Exception {
        // Closes the box first, so its broker connection ends before the server stops.
        if (box != null) box.close();
        harness.server.stop();
        Glide.tearDown(); // the Discover tab loaded images: later tests must not get this app's Glide
    }

    /** Signs a user in with the given devices bound, starts the app and opens the Devices tab. */
    private void open(String phone, String... devices) throws Exception {
        harness = new AppHarness();
        // Runs before signIn and startMain so that only the new app's receiver is left to get MQTT
        // answers.
        dropEarlierAppsReceivers();
        user = harness.signIn(phone, "123456", "tester");
        // Each device is named by its id plus 号机 and bound to the user in the store before the app
        // starts.
        for (String id : devices) harness.store.addDevice(id, id + "号机").user = user;
        main = harness.startMain();
        main.findViewById(R.id.equipment_layout).performClick();
        // The tab switch is a fragment transaction; running it now lets the fragment's view be
        // found in the loop below.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EquipmentFrame) tab = f.getView();
        }
    }

    /**
     * LocalBroadcastManager is a support-library singleton that outlives each test's application: the MQTT
     * receivers of earlier tests' apps (their handler never set) would get this test's answers too.
     */
    private static void dropEarlierAppsReceivers() throws Exception {
        // Reads the private mReceivers map by reflection; its keys are the registered receivers.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ClientApp.getInstance());
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // Copies the keys to an array first, because unregistering changes the map while it is
        // being walked.
        for (Object receiver : ((Map<?, ?>) receivers.get(manager)).keySet().toArray()) {
            // The current app's MqttReceiver is kept; only receivers left from earlier apps are
            // removed.
            if (receiver instanceof MqttReceiver && receiver != ClientApp.getInstance().getMqttReceiver()) {
                manager.unregisterReceiver((MqttReceiver) receiver);
            }
        }
    }

    private String label() {
        // The text shown for the active device, or an empty string when there is none.
        return ((TextView) tab.findViewById(R.id.equipmentId)).getText().toString();
    }

    private void waitLabel(String id, String name) {
        // For example, waitLabel("A1", "A1号机") waits until the label reads 设备ID：A1（A1号机）.
        AppHarness.waitUntil(() -> label().equals("设备ID：" + id + "（" + name + "）"));
    }

    private static String dialogText() {
        // An empty string when no dialog exists; otherwise the dialog window's texts joined as a
        // list string.
        return ShadowDialog.getLatestDialog() == null ? ""
                : AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** Hands the finished activity's result back to the one that started it, as Android does. */
    private void answer(Activity done) {
        // Guards against handing back a result from a screen that never finished.
        assertTrue(done.isFinishing());
        shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps an item of the latest MaterialDialog list. */
    private static void pick(String item) {
        // List rows appear after the dialog opens; the tap goes to the text's parent, which is the
        // row.
        AppHarness.waitUntil(() -> dialogText().contains(item));
        ((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).getParent()).performClick();
    }

    /**
     * Depth-first search that returns the first view whose text matches exactly, or null if none
     * does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void devicesTabShowsTheFirstDeviceAsActive() throws Exception {
        // Opening the tab shows the first bound device and makes it the active one.
        open("13911000001", "A1", "A2");
        waitLabel("A1", "A1号机");
        // The active device id is kept in ShareManager, where other code reads it.
        assertEquals("A1", ShareManager.getInstance().getDeviceId());
    }

    @Test
    public void bindByScanShowsTheBoundDevice() throws Exception {
        open("13911000002");
        // Opens the scanner; the code is typed into its text field and confirmed with button1.
        tab.findViewById(R.id.bindEquipmentLayout).performClick();
        CaptureActivity scan = AppHarness.follow(main, CaptureActivity.class);
        ((EditText) scan.findViewById(android.R.id.edit)).setText("S1");
        scan.findViewById(android.R.id.button1).performClick();
        answer(scan);
        waitLabel("S1", "S1");
        assertTrue(dialogText().contains("绑定成功"));
        // The bind went through the server: the store now links S1 to this user.
        assertEquals(user, harness.store.devices.get("S1").user);
    }

    @Test
    public void scanningADeviceBoundElsewhereShowsTheServersMessage() throws Exception {
        open("13911000003", "A3");
        // S2 already belongs to another user, so scanning it gives the server's refusal message.
        harness.store.addDevice("S2", "别人的").user = harness.store.addUser("13911000098", "123456", "other");
        waitLabel("A3", "A3号机");
        tab.findViewById(R.id.bindEquipmentLayout).performClick();
        CaptureActivity scan = AppHarness.follow(main, CaptureActivity.class);
        ((EditText) scan.findViewById(android.R.id.edit)).setText("S2");
        scan.findViewById(android.R.id.button1).performClick();
        answer(scan);
        AppHarness.waitUntil(() -> dialogText().contains("该设备已被其他用户绑定"));
        // After the refused bind the label is empty, though A3 was shown before.
        assertEquals("", label());
    }

    @Test
    public void bindByIdShowsTheBoundDevice() throws Exception {
        open("13911000004");
        tab.findViewById(R.id.addEquipmentButton).performClick();
        AddEquipmentActivity add = AppHarness.follow(main, AddEquipmentActivity.class);
        ((EditText) add.findViewById(R.id.deviceIdEdit)).setText("M1");
        // Finds the bind button by its text.
        withText(add.getWindow().getDecorView(), "绑定").performClick();
        AppHarness.waitUntil(() -> dialogText().contains("绑定成功"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        answer(add);
        waitLabel("M1", "M1");
        assertEquals(user, harness.store.devices.get("M1").user);
    }

    @Test
    public void deviceListRefreshesAndControlMakesADeviceActive() throws Exception {
        open("13911000005", "L1", "L2");
        waitLabel("L1", "L1号机");
        tab.findViewById(R.id.equipmentListText).performClick();
        EquipmentList list = AppHarness.follow(main, EquipmentList.class);
        AppHarness.waitUntil(() -> AppHarness.texts(list.getWindow().getDecorView()).contains("L2号机"));
        // Binds a third device in the store behind the app's back; only an explicit refresh can
        // show it.
        harness.store.addDevice("L3", "L3号机").user = user;
        // Calls the refresh listener directly, as a pull-down would.
        list.onRefresh();
        AppHarness.waitUntil(() -> AppHarness.texts(list.getWindow().getDecorView()).contains("L3号机"));
        ((View) withText(list.getWindow().getDecorView(), "L2号机").getParent()).performClick();
        // 控制 finishes the list with L2 as its result, which the tab then makes active.
        pick("控制");
        answer(list);
        waitLabel("L2", "L2号机");
        assertEquals("L2", ShareManager.getInstance().getDeviceId());
    }

    @Test
    public void unbindingTheActiveDeviceRefreshesTheListAndTheTabShowsNoDevice() throws Exception {
        open("13911000006", "U1", "U2");
        waitLabel("U1", "U1号机");
        tab.findViewById(R.id.equipmentListText).performClick();
        EquipmentList list = AppHarness.follow(main, EquipmentList.class);
        AppHarness.waitUntil(() -> AppHarness.texts(list.getWindow().getDecorView()).contains("U1号机"));
        ((View) withText(list.getWindow().getDecorView(), "U1号机").getParent()).performClick();
        // 解绑 opens a confirmation dialog naming the device.
        pick("解绑");
        assertTrue(dialogText().contains("确定解绑设备“U1号机”吗？"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirmation the list reloads without U1, and the store no longer links it to any
        // user.
        AppHarness.waitUntil(() -> !AppHarness.texts(list.getWindow().getDecorView()).contains("U1号机"));
        assertTrue(AppHarness.texts(list.getWindow().getDecorView()).contains("U2号机"));
        assertNull(harness.store.devices.get("U1").user);
        // The back label finishes the list, and its result clears the tab's label because the
        // active device is gone.
        withText(list.getWindow().getDecorView(), "〈 设备列表").performClick();
        answer(list);
        assertEquals("", label());
    }

    @Test
    public void eachCommandReachesTheBoxAndItsAnswerComesBack() throws Exception {
        // The box stub connects to the broker as C1 and records each message it receives, in
        // order.
        box = new BoxStub(AppHarness.BROKER, "C1");
        boolean[] online = {false}; // the service connects on its own thread and says so
        // The service broadcasts under the action com.UAD; a how extra equal to connection marks
        // the connection as up.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                online[0] |= "connection".equals(intent.getStringExtra("how"));
            }
        }, new IntentFilter("com.UAD"));
        open("13911000007", "C1");
        waitLabel("C1", "C1号机");
        // Commands are sent only after the app's MQTT service is bound and connected.
        AppHarness.waitUntil(() -> ClientApp.getClientApp().mIMqttServer != null && online[0]);
        // Eight commands sent from the tab's items, each by a single tap.
        int[] commands = {R.id.close_child_item, R.id.wakeup_child_item, R.id.sleep_child_item, R.id.mute_child_item,
                R.id.default_child_item, R.id.reboot_child_item, R.id.snapshot_child_item, R.id.status_child_item};
        // Waits for each message before the next tap, so the box receives them in tap order.
        for (int i = 0; i < commands.length; i++) {
            tab.findViewById(commands[i]).performClick();
            final int sent = i + 1;
            AppHarness.waitUntil(() -> box.received.size() == sent);
        }
        tab.findViewById(R.id.sound_child_item).performClick();
        // The volume item opens a seekBarDialog whose content view's first child is the SeekBar.
        seekBarDialog volume = (seekBarDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) ((ViewGroup) volume.findViewById(android.R.id.content)).getChildAt(0);
        bar.setProgress(40);
        // The volume is sent when the touch ends, not on each progress change.
        volume.onStopTrackingTouch(bar);
        AppHarness.waitUntil(() -> box.received.size() == 9);
        // The nine payloads in tap order, the volume command carrying the value 40.
        assertEquals(Arrays.asList("CloseDialog:", "WakeUp:", "Sleep:", "Mute:", "TestWebView:TestWebView",
                "Reboot:Reboot", "Snapshot:unbind", "PlayStatus:unbind", "Volumnchange:40"), box.received);

        // MqttReceiver gets each answer: mute shows its toast, the others are logged with all their values.
        AppHarness.waitUntil(() -> "good".equals(ShadowToast.getTextOfLatestToast()) && ShadowLog.getLogsForTag("MqttReceiver")
                .stream().anyMatch(log -> log.msg.contains("element_2 [C1]    element_3 [Reboot]")));
    }

    @Test
    public void aMuteAnswerAfterTheDevicesTabIsGoneIsOnlyLogged() throws Exception {
        open("13911000008", "D1");
        waitLabel("D1", "D1号机");
        // Removes the Devices tab fragment so that no tab is left for the answer.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EquipmentFrame) main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
        // Built the way the service delivers answers: how carries the device's mute back topic and
        // what carries the JSON reply.
        Intent answer = new Intent().putExtra("how", TopicStr.getBackTopic("D1", TopicStr.Mute)).putExtra("what", "{\"result\":\"0\"}");
        // Fed straight to the app's receiver without going through the broker.
        ClientApp.getInstance().getMqttReceiver().onReceive(main, answer);
        ShadowLooper.idleMainLooper();
        // With the tab gone the answer is only logged, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrokerThatNeverAnswersLeavesTheMainThreadFree() throws Exception {
        harness = new AppHarness();
        // Port 0 lets the system choose a free port.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the connection and never answers; refuses all after 5 s
            Executors.newSingleThreadScheduledExecutor().schedule(() -> { silent.close(); return null; }, 5, TimeUnit.SECONDS);
            // Points the app's broker host at the silent socket before the service is created.
            harness.app.getSharedPreferences("AllParameter", 0).edit().putString("Host", "tcp://127.0.0.1:" + silent.getLocalPort()).commit();
            long start = System.currentTimeMillis();
            Robolectric.buildService(mqttService.class).create().bind();
            // The looper advances 10 s of simulated time while wall time is measured: a connect
            // attempt on the main thread would block well past 3 s.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the per-second timer's reconnect
            assertTrue(System.currentTimeMillis() - start < 3000);
        }
    }

    @Test
    public void aDestroyedServiceStopsItsReconnectTimer() throws Exception {
        harness = new AppHarness();
        ShadowLooper.idleMainLooper(); // the app's own service connects first, under the client id it read
        // A client id unique to this run, so this service does not take over the app's own
        // service's connection.
        harness.app.getSharedPreferences("AllParameter", 0).edit().putString("DeviceNubmer", "phone-" + System.nanoTime()).commit();
        ServiceController<mqttService> service = Robolectric.buildService(mqttService.class).create().bind();
        // subscribeTopic returns true only once the service is connected.
        AppHarness.waitUntil(() -> service.get().subscribeTopic("uad/test1"));
        service.destroy();
        // Reads the service's private handler and its reconnect Runnable by reflection.
        Field handler = mqttService.class.getDeclaredField("mHandler"), retry = mqttService.class.getDeclaredField("reconnectTimer");
        handler.setAccessible(true);
        retry.setAccessible(true);
        // After destroy, the handler must hold no pending run of the reconnect timer.
        assertFalse(((Handler) handler.get(service.get())).hasCallbacks((Runnable) retry.get(service.get())));
    }
}
