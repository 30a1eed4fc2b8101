package com.example.uad.advertisingcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.example.uad.advertisingcontrol.LoginAndRegistered.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.box.BoxStub;

/**
 * The program's start (README): the stand-ins (server, box) and the launcher activity in Robolectric through
 * ClientApp. With no token the server answers -303 and Login opens; it signs in with the server's seed user
 * and shows the main screen. Each screen's texts are printed and saved as a PNG under target/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        try {
            new BoxStub(AppHarness.BROKER, "box-1");
            harness.store.addDevice("box-1", "大厅广告机");
        } catch (Exception e) {
            System.out.println("no MQTT broker at " + AppHarness.BROKER + ": " + e);
        }
        MainActivity main = harness.startMain();
        // With no token, main starts Login itself; this waits for that started intent.
        AppHarness.waitUntil(() -> shadowOf(harness.app).peekNextStartedActivity() != null);
        show("main", main);
        Intent next = shadowOf(harness.app).getNextStartedActivity();
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        ((EditText) login.findViewById(R.id.accountNumEdit)).setText("13800000000");
        ((EditText) login.findViewById(R.id.accountPawEdit)).setText("123456");
        show("login", login);
        login.findViewById(R.id.loginButton).performClick();
        AppHarness.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The intent Login started is built into a fresh MainActivity, since Robolectric starts
        // nothing on its own.
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // 风景 appearing means the Discover content has loaded.
        AppHarness.waitUntil(() -> AppHarness.texts(signedIn.getWindow().getDecorView()).contains("风景"));
        show("discover", signedIn);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + AppHarness.texts(root));
        // Before layout the root can be 0×0, and createBitmap throws on a zero size, so the bitmap
        // is at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; under Maven that is the project root,
        // where target/ exists.
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getAbsolutePath());
    }
}
