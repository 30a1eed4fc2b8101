/*
 * Exercises the My works page inside the Me tab: the long-press menu on a work, editing and
 * deleting it, and how the grid and the works count follow. Each test builds its own harness,
 * signs in, seeds works in ContentStore and opens the Me tab. It then finds the works page through
 * the fragment tag that FragmentPagerAdapter gives to position 0 of the tab's ViewPager. Menu
 * choices and dialogs go through helpers from PublishedWorksTest.
 */
package com.example.uad.advertisingcontrol.my;

import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.PNG;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.choose;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.my.MyWorks.EditextWorks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.ContentStore;

@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void editsTitleCategoryAndVisibilityAndTheListHoldsTheChange() throws Exception {
        harness = new AppHarness();
        ContentStore.User me = harness.signIn("13900000201", "123456", "作者");
        // Category 1 shows as 风景 in the editor, and choosing 生活 stores 2.
        ContentStore.Work work = harness.store.addWork(me, 1, "旧标题", harness.store.save("w.png", PNG));
        MainActivity main = harness.startMain();
        main.findViewById(R.id.account_layout).performClick();

        EditextWorks edit = openEditor(main);
        assertEquals("旧标题", text(edit, R.id.remarkEditext));
        assertEquals("风景", text(edit, R.id.typeText));
        // The category list loads asynchronously; opening the selector before it arrives would
        // leave nothing to choose.
        AppHarness.waitUntil(() -> !edit.mWorksTypeModers.isEmpty());
        ((TextView) edit.findViewById(R.id.remarkEditext)).setText("新标题");
        edit.findViewById(R.id.selectTypeLayout).performClick();
        choose("生活");
        ((Switch) edit.findViewById(R.id.isPublicSwitch)).setChecked(false);
        edit.findViewById(R.id.releaseButton).performClick();
        AppHarness.waitUntil(() -> dialog() != null && "修改成功".equals(dialog().getContentView().getText().toString()));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog finishes the editor.
        assertTrue(edit.isFinishing());
        assertEquals("新标题", work.title);
        assertEquals(2, work.categoryId);
        assertFalse(work.overt);

        RecyclerView grid = grid(main);
        // A one-element array so the anonymous observer can report back to the test.
        boolean[] redrawn = {false};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // Hands the editor's result back to main; the grid's adapter then signals onChanged.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHarness.waitUntil(() -> redrawn[0]);
        // Reopening the editor shows the change as reloaded, not as typed.
        EditextWorks again = openEditor(main);
        assertEquals("新标题", text(again, R.id.remarkEditext));
        assertEquals("生活", text(again, R.id.typeText));
        assertFalse(((Switch) again.findViewById(R.id.isPublicSwitch)).isChecked());
    }

    @Test
    public void deletesAWorkFromTheListAndTheCounts() throws Exception {
        harness = new AppHarness();
        ContentStore.User me = harness.signIn("13900000202", "123456", "作者");
        harness.store.addWork(me, 1, "留下", harness.store.save("a.png", PNG));
        ContentStore.Work gone = harness.store.addWork(me, 2, "删掉", harness.store.save("b.png", PNG));
        MainActivity main = harness.startMain();
        main.findViewById(R.id.account_layout).performClick();
        RecyclerView grid = grid(main);
        // Both the count and the grid's children must reach 2 before the long press.
        AppHarness.waitUntil(() -> "2".equals(text(main, R.id.worksNum)) && grid.getChildCount() == 2);

        // Newest first, so position 0 is 删掉. Real touch events are used so the check below can see
        // the press did not also open the work.
        longPress(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.worksImage));   // newest first
        // No activity started, so the press did not also count as a tap.
        assertNull(shadowOf(main).getNextStartedActivity());   // the press opened the menu, not the work
        choose("删除");
        AppHarness.waitUntil(() -> "1".equals(text(main, R.id.worksNum)) && grid.getChildCount() == 1);
        assertFalse(harness.store.works.containsKey(gone.id));
    }

    @Test
    public void deletingAfterTheScreenIsMadeAgainStillUpdatesTheCounts() throws Exception {
        harness = new AppHarness();
        ContentStore.User me = harness.signIn("13900000204", "123456", "作者");
        harness.store.addWork(me, 1, "留下", harness.store.save("a.png", PNG));
        harness.store.addWork(me, 2, "删掉", harness.store.save("b.png", PNG));
        // Built through an ActivityController so recreate() can destroy and remake the same
        // screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.account_layout).performClick();
        // Waits for the works page to exist before the screen is remade.
        grid(screen.get());
        screen.recreate();   // e.g. the phone was turned
        MainActivity main = screen.get();
        // The Me tab is opened again on the remade activity, whose fragments are new instances.
        main.findViewById(R.id.account_layout).performClick();
        RecyclerView grid = grid(main);
        AppHarness.waitUntil(() -> "2".equals(text(main, R.id.worksNum)));

        AppHarness.firstWorkImage(grid).performLongClick();
        choose("删除");
        AppHarness.waitUntil(() -> "1".equals(text(main, R.id.worksNum)));
    }

    @Test
    public void deletingAfterLoadingMoreShowsTheListFromItsFirstPage() throws Exception {
        harness = new AppHarness();
        ContentStore.User me = harness.signIn("13900000203", "123456", "作者");
        // Eleven works fill more than one page.
        for (int i = 0; i < 11; i++) harness.store.addWork(me, 1, "作品" + i, harness.store.save(i + ".png", PNG));
        MainActivity main = harness.startMain();
        main.findViewById(R.id.account_layout).performClick();
        RecyclerView grid = grid(main);
        // Nine items on the first page plus one footer gives 10.
        AppHarness.waitUntil(() -> grid.getAdapter().getItemCount() == 9 + 1);   // a page of nine and the load-more footer
        // The second page adds the remaining two: 11 + 1.
        AppHarness.loadMore(grid);
        assertEquals(11 + 1, grid.getAdapter().getItemCount());

        grid.scrollToPosition(0);
        AppHarness.firstWorkImage(grid).performLongClick();
        choose("删除");
        // After the delete the count is 10 and the grid shows only the first page again: 9 + 1.
        AppHarness.waitUntil(() -> "10".equals(text(main, R.id.worksNum)) && grid.getAdapter().getItemCount() == 9 + 1);
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View view) {
        // The same down time is used for both events so they form one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper twice the long-press timeout, so the pending long-press
        // callback runs while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Long press on the first work of My works, then 编辑. */
    private static EditextWorks openEditor(MainActivity main) {
        RecyclerView grid = grid(main);
        AppHarness.firstWorkImage(grid).performLongClick();
        choose("编辑");
        return AppHarness.follow(main, EditextWorks.class);
    }

    private static RecyclerView grid(MainActivity main) {
        AppHarness.waitUntil(() -> works(main) != null);
        return works(main).getView().findViewById(R.id.worksRecycler);
    }

    /** The My works page, held by the Me tab. */
    private static Fragment works(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, and
            // position 0 is My works; null means the Me tab is not added yet.
            if (f instanceof MyFrame) return f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":0");
        }
        return null;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
