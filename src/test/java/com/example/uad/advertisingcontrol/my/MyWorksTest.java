package com.example.uad.advertisingcontrol.my;

import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.PNG;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.choose;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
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
import org.robolectric.RobolectricTestRunner;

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
        ContentStore.Work work = harness.store.addWork(me, 1, "旧标题", harness.store.save("w.png", PNG));
        MainActivity main = harness.startMain();
        main.findViewById(R.id.account_layout).performClick();

        EditextWorks edit = openEditor(main);
        assertEquals("旧标题", text(edit, R.id.remarkEditext));
        assertEquals("风景", text(edit, R.id.typeText));
        AppHarness.waitUntil(() -> !edit.mWorksTypeModers.isEmpty());
        ((TextView) edit.findViewById(R.id.remarkEditext)).setText("新标题");
        edit.findViewById(R.id.selectTypeLayout).performClick();
        choose("生活");
        ((Switch) edit.findViewById(R.id.isPublicSwitch)).setChecked(false);
        edit.findViewById(R.id.releaseButton).performClick();
        AppHarness.waitUntil(() -> dialog() != null && "修改成功".equals(dialog().getContentView().getText().toString()));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("新标题", work.title);
        assertEquals(2, work.categoryId);
        assertFalse(work.overt);

        RecyclerView grid = grid(main);
        boolean[] redrawn = {false};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHarness.waitUntil(() -> redrawn[0]);
        EditextWorks again = openEditor(main);
        assertEquals("新标题", text(again, R.id.remarkEditext));
        assertEquals("生活", text(again, R.id.typeText));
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
        AppHarness.waitUntil(() -> "2".equals(text(main, R.id.worksNum)) && grid.getChildCount() == 2);

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.worksImage).performLongClick();   // newest first
        choose("删除");
        AppHarness.waitUntil(() -> "1".equals(text(main, R.id.worksNum)) && grid.getChildCount() == 1);
        assertFalse(harness.store.works.containsKey(gone.id));
    }

    /** Long press on the first work of My works, then 编辑. */
    private static EditextWorks openEditor(MainActivity main) {
        RecyclerView grid = grid(main);
        AppHarness.firstWorkImage(grid).performLongClick();
        choose("编辑");
        return AppHarness.follow(main, EditextWorks.class);
    }

    private static RecyclerView grid(MainActivity main) {
        AppHarness.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":0") != null);
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":0")
                .getView().findViewById(R.id.worksRecycler);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
