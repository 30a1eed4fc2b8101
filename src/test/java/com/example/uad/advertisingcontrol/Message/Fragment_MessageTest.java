/*
 * Tests the Messages tab, whose fans, likes and comments feeds are filled from actions the stub
 * store logs between two users, "me" (signed in) and "fan". The store can toggle follows and likes
 * directly, and act() sends a comment over HTTP through the server's own API. openMessages()
 * starts MainActivity, switches to the tab and keeps the swipe list, and row() reads list rows.
 * The tests check follow-back buttons, opening a profile or a work from a row, paging (15 rows
 * plus one extra row), refreshing, and the empty-feed tip.
 */
package com.example.uad.advertisingcontrol.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.UserData.UserDetails;
import com.example.uad.advertisingcontrol.my.MyWorks.WorksDataActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubs.server.ContentStore.User;
import stubs.server.ContentStore.Work;

/** The Messages tab: new fans, likes and comments of my works, as the server logs what other users do. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_MessageTest {
    private AppHarness harness;
    /**
     * me is the signed-in account; fan is a second user whose actions fill my feeds.
     */
    private User me, fan;
    private MainActivity main;
    /**
     * The swipe list that shows every feed; it is looked up again on each openMessages().
     */
    private SwipeMenuRecyclerView list;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        me = harness.signIn("13900000121", "123456", "我");
        fan = harness.store.addUser("13900000122", "123456", "粉丝甲");
    }

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void newFanIsFollowedBackAndUnfollowedFromTheRowWhichOpensTheirProfile() {
        // Toggling with no work is a follow of me by fan, shown as a new-fan row.
        harness.store.toggle(fan, me, null);
        openMessages();
        AppHarness.waitUntil(() -> AppHarness.texts(list).contains("粉丝甲"));
        assertTrue(AppHarness.texts(list).contains("关注了你"));
        View row = row(0);
        // Following back from the row swaps the follow button for a mutual-follow label.
        row.findViewById(R.id.notFocusLayout).performClick();
        AppHarness.waitUntil(() -> row.findViewById(R.id.focusLayout).getVisibility() == View.VISIBLE);
        assertEquals("互相关注", ((TextView) row.findViewById(R.id.focusTipText)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.notFocusLayout).getVisibility());
        list.getAdapter().notifyDataSetChanged(); // the row is bound again, as when it scrolls back into view
        ShadowLooper.idleMainLooper();
        // The follow state survives a rebind, so the adapter kept it rather than only changing the
        // row's views.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.focusLayout).getVisibility());
        // Clicking the mutual label unfollows, and the follow button shows again.
        row.findViewById(R.id.focusLayout).performClick();
        AppHarness.waitUntil(() -> row.findViewById(R.id.notFocusLayout).getVisibility() == View.VISIBLE);

        // The rest of the row opens the fan's profile, which loads the fan's name.
        row.findViewById(R.id.focusLinearLayout).performClick();
        UserDetails profile = AppHarness.follow(main, UserDetails.class);
        AppHarness.waitUntil(() -> AppHarness.texts(profile.getWindow().getDecorView()).contains("粉丝甲"));
    }

    @Test
    public void likesAndCommentsOfMyWorksOpenTheWork() throws Exception {
        Work work = harness.store.addWork(me, 1, "我的作品", harness.store.ads.get(0)[0]);
        // Toggling with a work is a like of that work.
        harness.store.toggle(fan, me, work);
        // The comment goes through the server's action as the fan, the same path the app uses.
        act(fan, "comment/commentWords", "words_id=" + work.id + "&content=" + URLEncoder.encode("真好看", "UTF-8"));
        openMessages();
        // Switches the list to the likes feed; the comments feed is switched later through
        // commentLayout.
        main.findViewById(R.id.zanLayout).performClick();
        AppHarness.waitUntil(() -> AppHarness.texts(list).contains("赞了你的作品：我的作品"));
        // Both a like row and a comment row open the work viewer on the liked work.
        row(0).findViewById(R.id.zanRelativeLayout).performClick();
        assertOpens(work);

        main.findViewById(R.id.commentLayout).performClick();
        AppHarness.waitUntil(() -> AppHarness.texts(list).contains("评论了你的作品：真好看"));
        assertTrue(AppHarness.texts(list).contains("粉丝甲"));
        row(0).findViewById(R.id.commentLinearLayout).performClick();
        assertOpens(work);
    }

    @Test
    public void feedsLoadMorePagesRefreshAndTellUndoneActs() {
        // Sixteen new followers, one more than a page holds.
        for (int i = 0; i < 16; i++) harness.store.toggle(harness.store.addUser("1380000" + (1000 + i), "1", "粉丝" + i), me, null);
        openMessages();
        // The first page shows 15 rows plus one extra row at the end; scrolling to that row loads
        // the sixteenth follower.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 15 + 1);
        list.smoothScrollToPosition(list.getLayoutManager().getItemCount() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 16 + 1);

        // Fan follows and then unfollows, so the newest entry is an unfollow.
        harness.store.toggle(fan, me, null);
        harness.store.toggle(fan, me, null);
        // onRefresh is called directly on the tab's fragment, which reloads only the first page,
        // so the count drops back to 15 + 1.
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof Fragment_Message) ((Fragment_Message) f).onRefresh();
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 15 + 1);
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // After the refresh the newest entry, fan's unfollow, is at the top.
        assertEquals("粉丝甲", AppHarness.texts(row(0)).get(0));
        assertTrue(AppHarness.texts(row(0)).contains("取消了对你的关注"));

        main.findViewById(R.id.commentLayout).performClick();
        // No one has commented in this test, so the comments feed shows the empty tip.
        AppHarness.waitUntil(() -> main.findViewById(R.id.notDataTip).getVisibility() == View.VISIBLE);
    }

    private void openMessages() {
        main = harness.startMain();
        main.findViewById(R.id.programmes_layout).performClick();
        // The list exists only once the fragment's view has been created, so it is waited for
        // before being read.
        AppHarness.waitUntil(() -> main.findViewById(R.id.messageRecyclerView) != null);
        list = main.findViewById(R.id.messageRecyclerView);
    }

    private View row(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // If the row is not bound yet, this returns the list itself, whose text and view lookups
        // cover every row that is bound.
        return holder == null ? list : holder.itemView;
    }

    private void assertOpens(Work work) {
        // Waits until the click has started an activity, then builds it.
        AppHarness.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        WorksDataActivity viewer = AppHarness.follow(main, WorksDataActivity.class);
        ArrayList<?> works = (ArrayList<?>) viewer.getIntent().getSerializableExtra(RecommendPage.WORKSDATAS);
        // The viewer receives a list of works, and its first entry carries the work's id as text.
        assertEquals("" + work.id, ((WorksModer) works.get(0)).getId());
    }

    /** What another user does through the server's own action. */
    private void act(User user, String action, String query) throws Exception {
        // Signs the user in through the store to get a token and calls the server's API directly
        // with it, skipping the app.
        URL url = new URL("http://m1.sample-host.example//api/v1." + action + "?token=" + harness.store.login(user) + "&" + query);
        // Any status other than 200 fails the test at the point where the action is set up.
        assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
    }
}
