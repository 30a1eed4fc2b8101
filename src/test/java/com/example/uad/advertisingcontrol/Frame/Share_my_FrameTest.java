/*
 * Shows Share_my_Frame four times, each time as a fresh fragment. It checks the list of shared
 * devices, the empty view when nothing is shared, and the network error view both for a 500 reply
 * and for a stopped server.
 */
package com.example.uad.advertisingcontrol.Frame;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.ContentStore;
import stubs.server.ProgrammeHost;
import stubs.server.Reply;

@RunWith(RobolectricTestRunner.class)
public class Share_my_FrameTest {
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void listsSharedDevicesShowsEmptyAndErrorViews() throws Exception {
        harness = new AppHarness();
        ContentStore.User me = harness.signIn("13900000132", "123456", "tester");
        // The signed-in user owns box-7, and the share pairs box-7 with phone 13900000133.
        harness.store.addDevice("box-7", "大厅").user = me;
        harness.store.deviceShares.add(new String[]{"box-7", "13900000133"});
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        View shown = show(host);
        AppHarness.waitUntil(() -> AppHarness.texts(shown).contains("box-7"));
        // The list's texts are box-7 and then the signed-in user's phone.
        assertEquals(Arrays.asList("box-7", "13900000132"), AppHarness.texts(shown.findViewById(R.id.share_my_listView)));

        harness.store.deviceShares.clear();
        View none = show(host);
        AppHarness.waitUntil(() -> none.findViewById(R.id.DeviceShareNull).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.NetError).getVisibility());

        // Every request to ProgrammeHost's name is answered with status 500.
        harness.server.addHost(ProgrammeHost.NAME, request -> Reply.status(500, "busy"));
        View failed = show(host);
        AppHarness.waitUntil(() -> failed.findViewById(R.id.NetError).getVisibility() == View.VISIBLE);

        harness.server.stop();
        View down = show(host);
        AppHarness.waitUntil(() -> down.findViewById(R.id.NetError).getVisibility() == View.VISIBLE);
        // A failed connection shows the error view, not the empty view.
        assertEquals(View.GONE, down.findViewById(R.id.DeviceShareNull).getVisibility());
    }

    private static View show(AppCompatActivity host) {
        // A new fragment replaces the old one, so each call loads again. commitNow has created its
        // view by the time getView is called.
        Share_my_Frame frame = new Share_my_Frame();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, frame).commitNow();
        return frame.getView();
    }
}
