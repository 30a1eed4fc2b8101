package com.example.uad.advertisingcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.DateManager.SharePreference.Share;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import stubs.server.ContentStore;
import stubs.server.StubServer;

/** Runs the app as it starts on a device, against stubs/server (and the local MQTT broker). */
public final class AppHarness {
    /**
     * This is saved as the app's Host preference, so a broker must be listening on this port
     * locally.
     */
    public static final String BROKER = "tcp://127.0.0.1:1883";

    public final StubServer server;
    public final ContentStore store;
    public final Application app = RuntimeEnvironment.getApplication();

    /** Starts the stand-in server as the JVM's proxy, clears the app's singletons and grants its permissions. */
    public AppHarness() throws Exception {
        // Port 0 lets the server choose a free port. As the proxy, it receives the app's HTTP
        // requests.
        server = StubServer.startAll(0).useAsProxy();
        store = server.content;
        // These singletons outlive a Robolectric test and would keep the previous application.
        // Clearing them makes the next getInstance build them with this one.
        setStatic(Share.class, "Instance", null);
        setStatic(ShareManager.class, "Instance", null);
        Share.getInstance(app);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // This marks the first start as done. nanoTime gives each run its own device number, so
        // runs never share one.
        app.getSharedPreferences("AllParameter", 0).edit().putBoolean("initial", true)
                .putString("Host", BROKER).putString("DeviceNubmer", "phone-" + System.nanoTime()).commit();
    }

    /** A user of the stand-in, signed in on the phone as Login leaves it (token and id saved). */
    public ContentStore.User signIn(String phone, String pwd, String nickname) {
        ContentStore.User user = store.addUser(phone, pwd, nickname);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", store.login(user))
                .putInt("id", user.id).putString("account", phone).putBoolean("LOGGED_ON", true).commit();
        return user;
    }

    public MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper and the HTTP threads run until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs callbacks that HTTP threads posted to the main looper. The sleep gives
            // those threads time to answer.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // This fails with whatever was started instead of building the wrong screen.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for the first work of a works grid (not its load-more footer) and answers its image. */
    public static View firstWorkImage(RecyclerView grid) {
        // Checking for worksImage skips the case where position 0 is still the load-more footer.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null
                && grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.worksImage) != null);
        return grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.worksImage);
    }

    /** Drags the list to its end, as a finger does, so that it asks for the next page, and waits for the answer. */
    public static void loadMore(RecyclerView rows) {
        // The drag state, the scroll and the scroll callback are set by hand, as a finger would
        // set them, so the list runs its load-more check.
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        rows.scrollBy(0, 100000);
        rows.onScrolled(0, 0);
        String loading = rows.getContext().getString(com.yanzhenjie.recyclerview.swipe.R.string.recycler_swipe_load_more_message);
        // The footer's loading text proves that a page was asked for. Its disappearance means the
        // answer has arrived.
        if (!texts(rows).contains(loading)) throw new AssertionError("no page asked for");
        waitUntil(() -> !texts(rows).contains(loading));
    }

    /** Every text shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views, with all their children, are skipped, so only texts a user
        // could see are listed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // The field is private static, so it needs setAccessible, and set ignores its null
        // receiver.
        field.setAccessible(true);
        field.set(null, value);
    }
}
