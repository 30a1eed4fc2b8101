/*
 * Checks that LogSend_imp posts the shared log list to the update host on its timer and removes
 * only what a successful post carried. Requests reach the host because the server is the JVM's
 * proxy. The timing helpers come from UpApp_impTest.
 */
package com.example.middle;

import static com.example.middle.UpApp_impTest.idleFor;
import static com.example.middle.UpApp_impTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.example.loglib.LogStart;
import com.example.loglib.Module.LogModer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.server.StubServer;
import stubs.server.UpdateHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogSend_impTest {

    @Test
    public void entriesArePostedAfterTheIntervalAndKeptWhenThePostFailsOrMissedIt() throws Exception {
        UpdateHost host = new UpdateHost();
        StubServer server = StubServer.start(0).useAsProxy();
        server.addHost(UpdateHost.NAME, host);
        LogStart logStart = LogStart.getLogStart();
        logStart.clearLog();
        LogSend_imp sender = new LogSend_imp(RuntimeEnvironment.getApplication());
        sender.setIsSendLog(true);
        // With 200 ms between posts, the first entry goes out almost at once.
        sender.setSendTime(200);
        sender.send();

        logStart.logList.add(LogModer.createEvent("MainActivity->onCreate", "打开应用"));
        waitFor(() -> logStart.logList.isEmpty());
        assertEquals("打开应用", host.logs.get(0).getString("device_event_desc"));
        idleFor(500); // posts still on their way

        // After this, posts are a second apart, which leaves time to add an entry while one post
        // is in flight.
        sender.setSendTime(1000);
        idleFor(500); // the loop now waits a second between posts
        LogModer posted = LogModer.createEvent("MainActivity->onResume", "回到应用");
        logStart.logList.add(posted);
        int received = host.logs.size();
        // Polls for at most 100 × 20 ms = 2 s until the host has received the post that carries
        // posted.
        for (int i = 0; i < 100 && host.logs.size() == received; i++) {
            Thread.sleep(20); // the post arrives; its reply waits on the main looper
        }
        // Added after that post was sent, so removing the posted entries must leave this one, as
        // the next assert shows.
        LogModer late = LogModer.createError("MainActivity->onClick", "点击失败");
        logStart.logList.add(late);
        waitFor(() -> !logStart.logList.contains(posted));
        assertEquals(Collections.singletonList(late), logStart.logList);
        waitFor(() -> logStart.logList.isEmpty());

        server.stop();
        // With the server stopped the post fails and this entry stays; sending is turned off
        // before the count is checked.
        logStart.logList.add(LogModer.createEvent("MainActivity->onPause", "离开应用"));
        idleFor(1000);
        sender.setIsSendLog(false);
        assertEquals(1, logStart.logList.size());
    }
}
