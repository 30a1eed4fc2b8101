/*
 * Runs the discover screens of MainActivity against the harness's server, whose store already
 * holds the account 13800000000 with two works, ids 2 and 3. Each test signs in a fresh phone
 * number through signIn, which also makes a new AppHarness. It then adds data to the store, starts
 * MainActivity or a screen it opens, and waits on visible texts, since loading runs on HTTP
 * threads. Screens opened by taps are followed through their intents, and refreshes call the
 * pull-to-refresh listener directly. The helpers below find views by text, pick dialog items, type
 * into the input dialog, count grid works and drag with touch events.
 */
package com.example.uad.advertisingcontrol.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.Dialog.InputDialog;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.Home.PlayRankingList.PlayRankingActivity;
import com.example.uad.advertisingcontrol.Home.ShareRankingList.ShareRankingActivity;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.PublicActivity.ImageScaleImageActivity;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.UserData.UserDetails;
import com.example.uad.advertisingcontrol.activity.BaseWebActivity;
import com.example.uad.advertisingcontrol.equipment.EquipmentFrame;
import com.example.uad.advertisingcontrol.my.MyWorks.WorksDataActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.ContentStore;
import stubs.server.ContentStore.User;
import stubs.server.ContentStore.Work;

/** Discover: the public feed, the work viewer and its comments, the rankings and the private page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * Made anew by each test through signIn; tearDown stops its server.
     */
    private AppHarness harness;
    private ContentStore store;
    /**
     * The account 13800000000 read from the store; works that the tests add go under it.
     */
    private User seed;

    @After
    public void tearDown() {
        harness.server.stop();
        Glide.tearDown(); // its singleton keeps this test's application, which later tests don't share
    }

    private User signIn(String phone) throws Exception {
        harness = new AppHarness();
        store = harness.store;
        seed = store.account("13800000000");
        return harness.signIn(phone, "123456", "我");
    }

    private MainActivity start(String phone) throws Exception {
        signIn(phone);
        return harness.startMain();
    }

    @Test
    public void feedShowsBannerAndEveryCategoryWithItsWorksRefreshesAndBannerOpensItsLink() throws Exception {
        signIn("13900000101");
        // Five more works in category 2, which are expected in the row titled 生活.
        for (int i = 0; i < 5; i++) store.addWork(seed, 2, "生活作品" + i, store.save("w.png", new byte[]{1}));
        MainActivity main = harness.startMain();
        // The feed counts as loaded once the title 风景 shows.
        AppHarness.waitUntil(() -> texts(main).contains("风景"));
        List<String> shown = texts(main);
        // The shown texts are the failure message, so a missing title is easy to spot.
        assertTrue(shown.toString(), shown.containsAll(List.of("示例作品一", "生活", "生活作品0", "生活作品4", "示例作品二")));

        store.addWork(seed, 1, "刚发布的作品", store.save("n.png", new byte[]{1}));
        // The refresh reloads the feed with the work just added.
        pull(main.findViewById(R.id.scroll));
        AppHarness.waitUntil(() -> texts(main).contains("刚发布的作品"));

        // The banner's first child holds one view per page. Tapping the first page opens its ad's
        // link, the second field of the store's first ad, in a WebView.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_main_zoom)).getChildAt(0);
        pages.getChildAt(0).performClick();
        BaseWebActivity web = AppHarness.follow(main, BaseWebActivity.class);
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(store.ads.get(0)[1], shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aCategoryRowTheFeedCannotReadLeavesOnlyTheRowsBeforeIt() throws Exception {
        MainActivity main = start("13900000108");
        AppHarness.waitUntil(() -> texts(main).contains("示例作品二"));
        // A work with a null title makes its category row unreadable. After the refresh, the row
        // with 示例作品二 is gone while the earlier row with 示例作品一 stays.
        store.addWork(seed, 2, "无题", store.save("u.png", new byte[]{1})).title = null;
        pull(main.findViewById(R.id.scroll));
        AppHarness.waitUntil(() -> !texts(main).contains("示例作品二"));
        assertTrue(texts(main).contains("示例作品一"));
    }

    @Test
    public void aNewViewOfTheFeedFillsItsBannerAgain() throws Exception {
        MainActivity main = start("13900000109");
        AppHarness.waitUntil(() -> texts(main).contains("风景"));
        // Detaching and attaching each oneFrame page rebuilds its view, which must then load its
        // banner again.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (!(page instanceof oneFrame)) continue;
                f.getChildFragmentManager().beginTransaction().detach(page).commitNow();
                f.getChildFragmentManager().beginTransaction().attach(page).commitNow();
            }
        }
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_main_zoom)).getChildAt(0);
        // The banner counts as refilled once its adapter again has one page.
        AppHarness.waitUntil(() -> texts(main).contains("风景") && banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
    }

    @Test
    public void workCardOpensViewerThatLikesShowsImageFullSizeSharesAndOpensAuthor() throws Exception {
        MainActivity main = start("13900000102");
        // Once 示例作品一 shows, the card holding it, the title's parent, is tapped.
        AppHarness.waitUntil(() -> texts(main).contains("示例作品一"));
        ((View) withText(main.getWindow().getDecorView(), "示例作品一").getParent()).performClick();
        WorksDataActivity viewer = AppHarness.follow(main, WorksDataActivity.class);
        AppHarness.waitUntil(() -> texts(viewer).contains("示例作品一"));
        // A work that nobody has liked or commented on shows its author, 赞 0 and 评论 0.
        assertTrue(texts(viewer).containsAll(List.of("@示例用户", "赞 0", "评论 0")));

        // Liking turns 赞 0 into 已赞 1, and a second tap brings it back to 赞 0.
        viewer.findViewById(R.id.worksLikeText).performClick();
        AppHarness.waitUntil(() -> texts(viewer).contains("已赞 1"));
        viewer.findViewById(R.id.worksLikeText).performClick();
        AppHarness.waitUntil(() -> texts(viewer).contains("赞 0"));

        ((ViewGroup) viewer.findViewById(R.id.worksImageLayout)).getChildAt(0).performClick();
        ImageScaleImageActivity image = AppHarness.follow(viewer, ImageScaleImageActivity.class);
        // The work has one image, so the full-size pager has one page.
        assertEquals(1, ((ViewPager) image.findViewById(R.id.imageViewPager)).getAdapter().getCount());

        // Work id 2 is 示例作品一, the work open in the viewer.
        Work work = store.works.get(2);
        viewer.findViewById(R.id.worksShareText).performClick();
        // Picks the first share target and confirms; the host then counts one share.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> work.shares == 1);

        // The author area opens UserDetails, which shows the author's name 示例用户.
        viewer.findViewById(R.id.worksAuthorLayout).performClick();
        UserDetails author = AppHarness.follow(viewer, UserDetails.class);
        AppHarness.waitUntil(() -> texts(author).contains("示例用户"));
    }

    @Test
    public void commentsListPostReplyLikeAndDeleteOnlyOwn() throws Exception {
        MainActivity main = start("13900000103");
        User other = store.addUser("13900000113", "123456", "老王");
        // Another user's comment, made before the viewer loads, so the viewer opens with 评论 1.
        store.comment(other, store.works.get(2), null, "好看");
        AppHarness.waitUntil(() -> texts(main).contains("示例作品一"));
        ((View) withText(main.getWindow().getDecorView(), "示例作品一").getParent()).performClick();
        WorksDataActivity viewer = AppHarness.follow(main, WorksDataActivity.class);
        AppHarness.waitUntil(() -> texts(viewer).contains("评论 1"));
        viewer.findViewById(R.id.worksCommentText).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        AppHarness.waitUntil(() -> texts(comments).containsAll(List.of("1条评论", "老王", "好看")));

        // The hint opens the input dialog that send types into.
        comments.findViewById(R.id.pinlunHint).performClick();
        send("我来评论");
        AppHarness.waitUntil(() -> texts(comments).contains("2条评论"));

        // On another user's comment, liking makes its count 1, and its menu holds only 回复.
        View his = row(comments, "好看");
        his.findViewById(R.id.commentLikeImage).performClick();
        his.findViewById(R.id.commentLayout).performClick();
        assertEquals("[回复]", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString());
        choose("回复");
        send("谢谢");
        AppHarness.waitUntil(() -> texts(comments).contains("3条评论"));
        // A reply names the author of the comment it answers.
        View reply = row(comments, "谢谢");
        assertEquals("@老王", ((TextView) reply.findViewById(R.id.secondaryUsername)).getText().toString());
        assertEquals("1", ((TextView) row(comments, "好看").findViewById(R.id.commentLikeNum)).getText().toString());

        // The user's own comment offers 删除, and deleting it takes the count from 3 to 2.
        row(comments, "我来评论").findViewById(R.id.commentLayout).performClick();
        choose("删除");
        AppHarness.waitUntil(() -> texts(comments).contains("2条评论"));
        assertFalse(texts(comments).contains("我来评论"));
    }

    @Test
    public void moreOpensTheCategoryWorksOfTheChosenType() throws Exception {
        signIn("13900000104");
        // A video work in category 1, with a video file and a cover image, expected in the 风景 row.
        Work video = store.addWork(seed, 1, "视频作品甲");
        video.video = store.save("v.mp4", new byte[]{0});
        video.videoImg = store.save("c.png", new byte[]{1});
        MainActivity main = harness.startMain();
        AppHarness.waitUntil(() -> texts(main).contains("视频作品甲"));
        // The row is the parent of its title, and its more button asks which kind of works to
        // list.
        View category = (View) withText(main.getWindow().getDecorView(), "风景").getParent();
        category.findViewById(R.id.getMoreImageView).performClick();
        choose("视频作品");
        // Choosing 视频作品 opens the viewer with only the video work, and choosing 图文作品 opens it with
        // only 示例作品一.
        showsOnly(AppHarness.follow(main, WorksDataActivity.class), "视频作品甲");
        category.findViewById(R.id.getMoreImageView).performClick();
        choose("图文作品");
        showsOnly(AppHarness.follow(main, WorksDataActivity.class), "示例作品一");
    }

    @Test
    public void rankingsListWorksByViewsAndBySharesAndOpenTheViewer() throws Exception {
        MainActivity main = start("13900000105");
        // the seed's two works (ids 2 and 3) and a third
        Work one = store.works.get(2), two = store.works.get(3), three = store.addWork(seed, 1, "示例作品三", store.save("t.png", new byte[]{1}));
        // Worked order: by clicks 9, 5, 1 gives 二, 一, 三; by shares 7 and 2 gives 三 then 一, and
        // 示例作品二, left untouched, comes last.
        one.clicks = 5;
        two.clicks = 9;
        three.clicks = 1;
        one.shares = 2;
        three.shares = 7;
        AppHarness.waitUntil(() -> texts(main).contains("示例作品一"));

        main.findViewById(R.id.playRankingLayout).performClick();
        assertEquals(List.of("示例作品二", "示例作品一", "示例作品三"), openFirstRanked(AppHarness.follow(main, PlayRankingActivity.class), "点击排行榜"));
        main.findViewById(R.id.shareRankingLayout).performClick();
        // ShareRankingActivity is passed where a PlayRankingActivity is taken, so it extends
        // PlayRankingActivity.
        assertEquals(List.of("示例作品三", "示例作品一", "示例作品二"), openFirstRanked(AppHarness.follow(main, ShareRankingActivity.class), "分享排行榜"));
    }

    /** Taps the first work of the ranking: the viewer opens at it with the ranking's works, whose titles are answered. */
    private static List<String> openFirstRanked(PlayRankingActivity ranking, String title) {
        RecyclerView list = ranking.findViewById(R.id.rankingRecycler);
        // All three works are laid out before their order is read.
        AppHarness.waitUntil(() -> list.getChildCount() == 3);
        assertTrue(texts(ranking).contains(title));
        list.getChildAt(0).findViewById(R.id.worksImage).performClick();
        // Peeked first, because follow takes the intent off the queue.
        Intent open = shadowOf(ranking).peekNextStartedActivity();
        WorksDataActivity viewer = AppHarness.follow(ranking, WorksDataActivity.class);
        // The viewer opens at position 0 with the ranking's works passed as a serializable list,
        // in ranking order.
        assertEquals(0, open.getIntExtra(RecommendPage.CURRENTNUM, -1));
        List<String> titles = new ArrayList<>();
        for (WorksModer work : (ArrayList<WorksModer>) open.getSerializableExtra(RecommendPage.WORKSDATAS)) titles.add(work.getTitle());
        assertTrue(texts(viewer).contains(titles.get(0)));
        return titles;
    }

    @Test
    public void privatePageShowsTheWorksSharedToBoundDevicesPageByPage() throws Exception {
        MainActivity main = start("13900000106");
        ContentStore.Device box = store.addDevice("box-106", "大厅");
        box.user = store.account("13900000106");
        // Twenty works shared to the box the user owns.
        for (int i = 0; i < 20; i++) store.shareTo(box, store.addWork(seed, 2, "私享" + i, store.save("p.png", new byte[]{1})));
        AppHarness.waitUntil(() -> texts(main).contains("风景"));
        main.findViewById(R.id.discovery_tab_2).performClick();
        RecyclerView grid = main.findViewById(R.id.privaWorksRecyclerView);
        RecyclerView.Adapter works = ((SwipeMenuRecyclerView) grid).getOriginAdapter();
        // The first page holds 18 works. Upward drags, toward the end of the list, are repeated up
        // to 10 times until all 20 are in the adapter.
        AppHarness.waitUntil(() -> works.getItemCount() == 18 && shown(grid) > 0);
        for (int i = 0; i < 10 && works.getItemCount() < 20; i++) drag(grid, -400);
        assertEquals(20, works.getItemCount());
    }

    @Test
    public void withoutBoundDeviceThePrivatePageOffersBindingOrGoingBack() throws Exception {
        MainActivity main = start("13900000107");
        ContentStore.Device box = store.addDevice("box-107", "大厅");
        box.user = store.account("13900000107");
        store.shareTo(box, store.works.get(2));
        AppHarness.waitUntil(() -> texts(main).contains("风景"));
        ViewPager pager = main.findViewById(R.id.discovery_viewpager);
        RecyclerView grid = main.findViewById(R.id.privaWorksRecyclerView);
        main.findViewById(R.id.discovery_tab_2).performClick();
        AppHarness.waitUntil(() -> shown(grid) == 1);

        // With the device unbound, the refresh brings a dialog asking to bind a device, and the
        // grid is emptied.
        box.user = null;
        pull(grid);
        AppHarness.waitUntil(() -> texts(ShadowDialog.getLatestDialog()).contains("您还没有绑定设备，绑定设备后才能查看私房作品"));
        // Runs pending main-thread work before the grid is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shown(grid));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button brings the pager back to its first page.
        assertEquals(0, pager.getCurrentItem());

        // Tapping the private tab again shows a new binding dialog, not the old one.
        Dialog first = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.discovery_tab_2).performClick();
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != first);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the pending fragment switch so the shown fragments can be checked.
        main.getSupportFragmentManager().executePendingTransactions();
        boolean devicesShown = false;
        // The positive button shows the EquipmentFrame, while the discover pager stays on its
        // first page.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) devicesShown |= f instanceof EquipmentFrame && !f.isHidden();
        assertTrue(devicesShown);
        assertEquals(0, pager.getCurrentItem());
    }

    // ---- helpers

    private static List<String> texts(Activity activity) {
        // Texts of the activity's own window; dialogs have their own windows and are not included.
        return AppHarness.texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(Dialog dialog) {
        return AppHarness.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order: the first TextView whose text equals the given one, or null.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The comment row whose own text is the content, scrolled into view. */
    private static View row(Dialog comments, String content) {
        // Starts at the top and checks the laid-out rows at scroll offsets 0, h/2, h, 3h/2 and 2h
        // for a list h pixels high, then gives up.
        RecyclerView list = comments.findViewById(R.id.commentRecyclerView);
        list.scrollToPosition(0);
        for (int tries = 0; tries < 5; tries++, list.scrollBy(0, list.getHeight() / 2)) {
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.commentData)).getText().toString().equals(content)) return row;
            }
        }
        throw new AssertionError("no comment " + content + " in " + texts(comments));
    }

    /** Picks an item of the MaterialDialog list shown last, as a tap on it does. */
    private static void choose(String item) {
        // The tap waits until the row at the item's index is laid out, since rows appear after the
        // dialog shows.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        int index = dialog.getItems().indexOf(item);
        assertTrue(item + " not in " + dialog.getItems(), index >= 0);
        AppHarness.waitUntil(() -> dialog.getRecyclerView().getChildCount() > index);
        dialog.getRecyclerView().getChildAt(index).performClick();
    }

    /** Types the text into the input dialog shown last and sends it. */
    private static void send(String text) {
        // The latest dialog must be an InputDialog, or the cast fails.
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.pinlunEdit)).setText(text);
        input.findViewById(R.id.sendData).performClick();
    }

    private static void showsOnly(WorksDataActivity viewer, String title) {
        AppHarness.waitUntil(() -> texts(viewer).contains(title));
        // The viewer's pager has exactly one page, the work with the given title.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.worksViewPager)).getAdapter().getCount());
    }

    /** The works laid out in a grid of MyWorksAdapter items. */
    private static int shown(RecyclerView grid) {
        // Rows without a worksImage, such as a load-more footer, are not counted.
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.worksImage) != null) count++;
        return count;
    }

    /** A finger drag over the view by dy pixels (negative: upwards). */
    private static void drag(View view, int dy) {
        // Starts at 80% of the height when dragging up (20% when dragging down) so the whole move
        // stays inside the view. For example, dy -400 in an 800-pixel view moves y from 640 to 240
        // in ten steps of 40, 30 ms apart, and lifts at 400 ms.
        float x = view.getWidth() / 3f, y = view.getHeight() * (dy < 0 ? 0.8f : 0.2f);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Advances the looper a second so the scrolling that follows the lift can run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Pull to refresh over the page: the refresh listener the layout was given, as it calls it when the pull's
     * spinner animation ends (Robolectric draws no frames, so that animation never ends by itself).
     */
    private static void pull(View page) throws Exception {
        // The listener is read from the page's parent, so the page must sit directly inside the
        // SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getParent())).onRefresh();
    }
}
