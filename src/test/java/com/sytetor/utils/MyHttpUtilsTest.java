/*
 * Exercises MyHttpUtils' GET, form and JSON posts, multipart uploads and image loading against a
 * StubServer on a free port. start draws a 4 by 4 red PNG with AWT, resets Glide, and installs a
 * handler that records each request. The handler serves /red.png, answers 404 for other .png
 * paths, and otherwise returns an envelope whose code is the "code" parameter, defaulting to "0".
 * It sets a PHPSESSID cookie whenever a request carries none. Each callback's ResponseModel lands
 * in answers, and take waits on it while running the main looper.
 */
package com.sytetor.utils;

import static com.sytetor.Await.take;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sytetor.model.HttpModel;
import com.sytetor.model.MyCookieStore;
import com.sytetor.model.ResponseModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import stubs.server.Reply;
import stubs.server.Request;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHttpUtilsTest {
    /**
     * Filled on the server's thread and drained by the test thread, one request per call.
     */
    private final BlockingQueue<Request> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<ResponseModel> answers = new LinkedBlockingQueue<>();
    /**
     * Every callback result goes into answers, in arrival order.
     */
    private final MyHttpUtils.HttpCallback call = answers::add;
    private Application app;
    private StubServer server;
    private String url;
    private byte[] png;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears Glide's shared instance so no loader or cache from an earlier test affects
        // showImage.
        com.bumptech.glide.Glide.tearDown();
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(java.awt.Color.RED);
        graphics.fillRect(0, 0, 4, 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        server = StubServer.start(0);
        server.addHost("127.0.0.1", r -> {
            received.add(r);
            if (r.path.endsWith(".png")) return r.path.equals("/red.png") ? Reply.file(png) : Reply.status(404, "none");
            // Echoes the request's code parameter, so a test can choose a failing code by sending
            // one.
            Reply reply = Reply.envelope(r.param("code", "0"), "ok", "");
            // A cookie is set only when the request sent none, so a later request carrying
            // PHPSESSID=s1 shows the client kept the session.
            if (r.headers.getFirst("Cookie") == null) reply.headers.put("Set-Cookie", "PHPSESSID=s1; path=/");
            return reply;
        });
        url = "http://127.0.0.1:" + server.port() + "/api";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void getAndFormPostKeepTheSessionCookie() throws Exception {
        // Cleared so the test starts with no stored cookies.
        MyCookieStore.cookieStore = null;
        MyHttpUtils http = MyHttpUtils.getInstance(app);
        http.doGet(url, Collections.singletonMap("page", "2"), call);
        assertEquals("0", take(answers).getCode());
        Request get = received.take();
        assertEquals("GET", get.method);
        assertEquals("2", get.param("page"));

        Map<String, String> form = new HashMap<>();
        form.put("name", "张三");
        http.doPost(url, form, call, false);
        assertEquals("0", take(answers).getCode());
        Request first = received.take();
        assertTrue(first.contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("张三", first.param("name"));
        // The first form post is expected to carry no Cookie header; the server's reply to it sets
        // PHPSESSID=s1.
        assertNull(first.headers.getFirst("Cookie"));

        // The server now answers code -1, and the callback is expected to get that code with the
        // fixed message "fail CallBack code" rather than the server's message.
        form.put("code", "-1");
        http.doPost(url, form, call, false);
        ResponseModel rm = take(answers);
        assertEquals("-1", rm.getCode());
        assertEquals("fail CallBack code", rm.getMessage());
        // The next post is expected to send back the cookie set by the first post.
        assertTrue(received.take().headers.getFirst("Cookie").contains("PHPSESSID=s1"));
    }

    @Test
    public void jsonPostsSendAnObjectAndTheList() throws Exception {
        MyHttpUtils http = MyHttpUtils.getInstance(app);
        http.doOkHttpPost(url, Collections.singletonMap("token", "t1"), call, false);
        assertTrue(take(answers).isOk());
        Request request = received.take();
        assertTrue(request.contentType.startsWith("application/json"));
        assertEquals("t1", request.param("token"));

        // The map fields and a list param holding a JSON array are expected; HttpModel("7", "3")
        // is expected as id 7 and amount 3.
        http.doJsonHttpPost(url, Collections.singletonMap("order", "9"), Arrays.asList(new HttpModel("7", "3")), call);
        assertTrue(take(answers).isOk());
        request = received.take();
        assertEquals("9", request.param("order"));
        JSONObject item = new JSONArray(request.param("list")).getJSONObject(0);
        assertEquals("7", item.getString("id"));
        assertEquals("3", item.getString("amount"));

        // With a null map, the list is still expected to be sent.
        http.doJsonHttpPost(url, null, Arrays.asList(new HttpModel("8", "1")), call);
        take(answers);
        assertEquals("8", new JSONArray(received.take().param("list")).getJSONObject(0).getString("id"));
    }

    @Test
    public void uploadsReachTheServerWithTheirFields() throws Exception {
        MyHttpUtils http = MyHttpUtils.getInstance(app);
        // One temp PNG holding the red image bytes serves as every upload in this test.
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), png);
        String path = file.getPath();
        ArrayList<String> three = new ArrayList<>(Arrays.asList(path, path, path));
        ArrayList<String> one = new ArrayList<>(Collections.singletonList(path));
        Map<String, String> fields = Collections.singletonMap("content", "好");

        // A bare path upload is expected under the field "file".
        http.run(url, path, call, false);
        take(answers);
        assertArrayEquals(png, received.take().files.get("file").data);
        // With a token, the tokenName field and the file name avatar.png are expected.
        http.run("tk", url, path, call, false);
        take(answers);
        Request request = received.take();
        assertEquals("tk", request.param("tokenName"));
        assertEquals("avatar.png", request.files.get("file").fileName);
        // Three paths are expected as fields img1 to img3, with id and type alongside; img3 is
        // checked.
        http.uploadimg("5", "2", url, three, call, false);
        take(answers);
        request = received.take();
        assertEquals("5", request.param("id"));
        assertEquals("2", request.param("type"));
        assertArrayEquals(png, request.files.get("img3").data);
        // One path is expected as img1, sent with the content field.
        http.upimgs(url, fields, one, call, false);
        take(answers);
        request = received.take();
        assertEquals("好", request.param("content"));
        assertArrayEquals(png, request.files.get("img1").data);
        http.upxinde(url, fields, one, "n", call, false);
        take(answers);
        request = received.take();
        assertEquals("好", request.param("content"));
        assertArrayEquals(png, request.files.get("file").data);
        // Only this call's answer is checked for ok; the file is expected under "image".
        http.upshouhou(url, fields, one, "n", call, false);
        assertTrue(take(answers).isOk());
        request = received.take();
        assertEquals("好", request.param("content"));
        assertArrayEquals(png, request.files.get("image").data);
    }

    @Test
    public void showImageLoadsTheUrlOrShowsTheFailImage() throws Exception {
        MyHttpUtils http = MyHttpUtils.getInstance(app);
        ImageView image = new ImageView(app);
        // Gives the view a 4 by 4 size so Glide can size its request without waiting for a layout
        // pass.
        image.layout(0, 0, 4, 4);
        http.showImage("http://127.0.0.1:" + server.port() + "/red.png", image, android.R.drawable.ic_delete);
        Drawable shown = waitForDrawable(image);
        // Pixel (1, 1) of the loaded bitmap must be the red the server's PNG was drawn with.
        assertEquals(Color.RED, ((BitmapDrawable) shown).getBitmap().getPixel(1, 1));

        ImageView missing = new ImageView(app);
        missing.layout(0, 0, 4, 4);
        http.showImage("http://127.0.0.1:" + server.port() + "/gone.png", missing, android.R.drawable.ic_delete);
        shown = waitForDrawable(missing);
        // Comparing constant states shows the fail drawable was set for the missing image.
        assertEquals(app.getDrawable(android.R.drawable.ic_delete).getConstantState(), shown.getConstantState());
    }

    /**
     * Polls up to 2000 times, 10 ms apart, about 20 s, running the main looper each time so
     * Glide's results can land. If nothing arrives, returns null.
     */
    private static Drawable waitForDrawable(ImageView view) throws InterruptedException {
        for (int i = 0; i < 2000 && view.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }
}
