/*
 * Runs ProgrammesFrame in a plain activity against the harness's server. An empty list shows the
 * empty view, a programme added through AddProgramActivity2 appears after a refresh, and deleting
 * it from the row's swipe menu empties the list again. Refreshes are triggered by calling the
 * layout's listener directly, and views are found by walking the view tree.
 */
package com.example.uad.advertisingcontrol.Frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.activity.AddProgramActivity2;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ProgrammesFrameTest {
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void addsListsRefreshesAndSwipeDeletesProgrammes() throws Exception {
        harness = new AppHarness();
        harness.signIn("13900000131", "123456", "tester");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow creates the fragment's views at once, so the lookups below find them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProgrammesFrame()).commitNow();
        View empty = host.findViewById(R.id.NullError);
        RecyclerView list = host.findViewById(R.id.programmesRecycleView);
        // The new user has no programmes, so the empty view is the first state.
        AppHarness.waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        host.findViewById(R.id.addProgram).performClick();
        AddProgramActivity2 add = AppHarness.follow(host, AddProgramActivity2.class);
        ((EditText) add.findViewById(R.id.programTitleEdit)).setText("早间节目");
        // Opening the picker only records its intent. The result is delivered by hand with one
        // picked image, a temporary file of three bytes.
        add.findViewById(R.id.programPhotoImage).performClick();
        ImageItem photo = new ImageItem();
        photo.path = File.createTempFile("photo", ".png").getPath();
        Files.write(new File(photo.path).toPath(), new byte[]{1, 2, 3});
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(photo);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // The add button is found by its label 添加 anywhere in the window.
        find(add.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals("添加")).performClick();
        // Waits until the add screen finishes itself.
        AppHarness.waitUntil(add::isFinishing);
        assertSame(harness.app, ClientApp.getAppContext());   // the screen that asked for Retrofit is not kept

        // A refresh loads the list again; the new title then shows and the empty view hides.
        pull(host);
        AppHarness.waitUntil(() -> AppHarness.texts(list).contains("早间节目"));
        assertEquals(View.GONE, empty.getVisibility());

        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        ((SwipeMenuRecyclerView) list).smoothOpenRightMenu(0);
        // Advances the looper's clock one second so the steps of the open animation run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // the frame that scrolls the row open
        assertTrue(row.isRightMenuOpen());
        ((ViewGroup) find(row, v -> v instanceof SwipeMenuView && ((ViewGroup) v).getChildCount() == 2)).getChildAt(1).performClick();
        // The swipe menu with two items was picked and its second item tapped. The row then leaves
        // the list and a 删除成功 toast follows.
        AppHarness.waitUntil(() -> !AppHarness.texts(list).contains("早间节目"));
        AppHarness.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After another refresh, the now empty list brings back the empty view.
        pull(host);
        AppHarness.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    private static void pull(AppCompatActivity host) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener, which is read by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(host.findViewById(R.id.layout_swipe_refresh))).onRefresh();
    }

    /**
     * Depth-first search in child order. Answers the first view that passes the test, the start
     * view included, or null.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }
}
