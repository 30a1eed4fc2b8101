/*
 * Checks that HttpManage_imp.LogPost posts to a local StubServer and reports back through a
 * main-looper Handler. On an answer, message.what is 0 and obj holds a ResponseModel; once the
 * server is stopped, what is 1. Posts are made from a background thread and from the test thread,
 * and Await.take runs the main looper while waiting for each message.
 */
package com.main;

import static com.sytetor.Await.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sytetor.model.ResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.server.Reply;
import stubs.server.Request;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManage_impTest {

    @Test
    public void logPostDeliversTheAnswerOrAFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<Request> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, read back with port().
        StubServer server = StubServer.start(0);
        server.addHost("127.0.0.1", r -> {
            received.add(r);
            return Reply.envelope("0", "收到", "");
        });
        final String url = "http://127.0.0.1:" + server.port() + "/index.php?m&c=api&a=sign_log_list";
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the original message is recycled once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        };
        final HttpManage_imp httpManage = new HttpManage_imp();

        // a JSON array from a background thread, as LogSend_imp sends its log list
        new Thread(() -> httpManage.LogPost(url, "[{\"status\":\"Event\"},{\"status\":\"Error\"}]", handler, app)).start();
        Message message = take(messages);
        assertEquals(0, message.what);
        assertEquals("收到", ((ResponseModel) message.obj).getMessage());
        assertTrue(((ResponseModel) message.obj).isOk());
        // The server must have seen both elements of the posted array.
        assertEquals(2, received.take().jsonArray.length());

        // a map from the UI thread, as UpApp_imp checks for an update
        Map<String, String> map = new HashMap<>();
        map.put("application", "app");
        // Called on the test thread, whose looper is the main looper.
        httpManage.LogPost(url, map, handler, app);
        assertEquals(0, take(messages).what);
        assertEquals("app", received.take().param("application"));

        server.stop();
        httpManage.LogPost(url, map, handler, app);
        // With the server stopped the connection fails, and the failure arrives as what 1.
        assertEquals(1, take(messages).what);
    }
}
