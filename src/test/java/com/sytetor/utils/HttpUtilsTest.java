/*
 * Checks HttpUtils and ResponseModel. HttpUtils is run against a StubServer on a free port, and
 * the test checks that it sends the map as a JSON POST and calls back on the main looper with a
 * parsed ResponseModel. A non-JSON body is expected to become code "500". ResponseModel is built
 * from hand-written JSON to pin down how the result code, data type and toasting check behave.
 */
package com.sytetor.utils;

import static com.sytetor.Await.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sytetor.model.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.server.Reply;
import stubs.server.Request;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {
    /**
     * Stopped in stop after each test, even one whose assertions failed, provided it was started.
     */
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void postsMapAsJsonAndAnswersOnTheUiThread() throws Exception {
        final BlockingQueue<Request> received = new LinkedBlockingQueue<>();
        server = StubServer.start(0);
        server.addHost("127.0.0.1", r -> {
            received.add(r);
            // With answer=text the server replies 200 with a plain body; otherwise it sends an
            // envelope whose data holds version "1.2.3".
            return "text".equals(r.param("answer")) ? Reply.status(200, "not json")
                    : Reply.envelope("0", "ok", new JSONObject().put("version", "1.2.3"));
        });
        String url = "http://127.0.0.1:" + server.port() + "/index.php?m&c=api&a=update_app_ver";
        Map<String, String> map = new HashMap<>();
        map.put("application", "app");
        final BlockingQueue<ResponseModel> answers = new LinkedBlockingQueue<>();
        // An array, so the callback lambda can write to it.
        final boolean[] onUiThread = {false};
        HttpUtils.CallBack callBack = rm -> {
            // Records whether the callback ran on the main looper's thread.
            onUiThread[0] = Looper.myLooper() == Looper.getMainLooper();
            answers.add(rm);
        };

        new HttpUtils(RuntimeEnvironment.getApplication(), map, url, false, callBack).execute();
        // take runs the main looper while waiting, so a callback posted there can run.
        ResponseModel rm = take(answers);
        Request request = received.take();
        assertEquals("POST", request.method);
        assertTrue(request.contentType.startsWith("application/json"));
        assertEquals("app", request.param("application"));
        assertTrue(onUiThread[0]);
        assertTrue(rm.isOk());
        assertEquals("1.2.3", ((JSONObject) rm.getResponse()).getString("version"));

        // Same map plus answer=text, so the second reply is not JSON and is expected to yield code
        // "500" and not ok.
        map.put("answer", "text");
        new HttpUtils(RuntimeEnvironment.getApplication(), map, url, false, callBack).execute();
        rm = take(answers);
        assertEquals("500", rm.getCode());
        assertFalse(rm.isOk());
    }

    @Test
    public void responseModelRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Code "0" is ok, and array data stays a JSONArray.
        ResponseModel array = new ResponseModel(new JSONObject("{\"resultCode\":\"0\",\"resultMsg\":\"m\",\"resultData\":[1,2]}"));
        assertTrue(array.isOk());
        assertEquals(2, ((JSONArray) array.getResponse()).length());
        ResponseModel text = new ResponseModel(new JSONObject("{\"resultCode\":\"3\",\"resultData\":\"abc\"}"));
        assertEquals("abc", text.getResponse());
        assertFalse(text.isOk());
        // Code "3" is not ok by isOk(), yet isOk(app, true) is expected to return true and show no
        // toast.
        assertTrue(text.isOk(app, true));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());

        ResponseModel fail = new ResponseModel(new JSONObject("{\"resultCode\":\"-1\",\"resultMsg\":\"密码错误\"}"));
        assertFalse(fail.isOk(app, true));
        ShadowLooper.idleMainLooper();
        // For code "-1" the message text is expected as the toast.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // A null object and the no-argument constructor are both expected to give not ok, with
        // code "500" for the null object.
        ResponseModel none = new ResponseModel((JSONObject) null);
        assertEquals("500", none.getCode());
        assertFalse(none.isOk());
        assertFalse(none.isOk(app, false));
        assertFalse(new ResponseModel().isOk(app, false));
    }
}
