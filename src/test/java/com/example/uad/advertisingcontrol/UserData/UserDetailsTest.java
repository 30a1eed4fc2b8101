/*
 * Robolectric tests of the user profile screen and its following and fans lists, run against the
 * AppHarness stub server. setUp builds one fixed fixture: a fan with a remark and two works, a
 * like given by another user, and follow links among the users. openProfile reaches that fan's
 * profile from the main screen's messages list. The tests then check the profile's counters and
 * its follow button, the works and likes pages that feed the work viewer, follow state that
 * survives row reuse in the lists, and how failed paging or refresh requests are handled.
 */
package com.example.uad.advertisingcontrol.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ContentHost;
import stubs.server.ContentStore;
import stubs.server.ContentStore.User;
import stubs.server.Reply;

/** A user's profile, reached from the Messages tab, with their works, likes, following and fans. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {
    /**
     * A new harness is built in setUp for each test, and tearDown stops its server.
     */
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        ContentStore store = harness.store;
        User me = harness.signIn("13900000221", "123456", "我");
        // Two extra accounts: the fan whose profile is opened, and one other user.
        User fan = store.addUser("13900000222", "123456", "粉丝甲"), other = store.addUser("13900000223", "123456", "乙");
        // The seed account already in the store; the following list shows it as 示例用户.
        User seed = store.account("13800000000");
        fan.remark = "爱拍照";
        // As the profile counters show, toggle(a, b, work) with a work makes a like, here other
        // liking the fan's work 一; without a work it makes a follow of b by a.
        store.toggle(other, fan, store.addWork(fan, 1, "一", store.ads.get(0)[0]));
        store.addWork(fan, 2, "二", store.ads.get(0)[0]);
        // Makes the fan like the first work in the store's iteration order; the likes page shows
        // it as 示例作品一.
        store.toggle(fan, seed, store.works.values().iterator().next());
        // The other user follows the fan, giving one fan.
        store.toggle(other, fan, null);
        store.toggle(fan, seed, null);
        // With the line above, the fan follows two users, and the follow of this test's user puts
        // the fan in the messages list.
        store.toggle(fan, me, null);
    }

    @After
    public void tearDown() {
        // Stops the stub server started by the harness from setUp.
        harness.server.stop();
    }

    @Test
    public void profileShowsTheUserIsFollowedAndUnfollowedAndListsTheirWorksAndLikes() {
        UserDetails profile = openProfile();
        // From the fixture: remark 爱拍照, following 2 (seed and me), fans 1 (other), likes received
        // 1 (other's like on 一), works 2, likes given 1.
        assertEquals(Arrays.asList("爱拍照", "2", "1", "1", "2", "1"), Arrays.asList(text(profile, R.id.remarkText),
                text(profile, R.id.focusText), text(profile, R.id.fansNumText), text(profile, R.id.getLikeText),
                text(profile, R.id.worksNum), text(profile, R.id.collectionNumText)));
        // Following the fan raises the fan count from 1 to 2 once the server answers, and swaps
        // the follow button for the followed layout.
        profile.findViewById(R.id.focusButton).performClick();
        AppHarness.waitUntil(() -> text(profile, R.id.fansNumText).equals("2"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.focus_show_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.focusButton).getVisibility());
        // Unfollowing lowers the count back to 1 and brings the follow button back.
        profile.findViewById(R.id.can_focus_button).performClick();
        AppHarness.waitUntil(() -> text(profile, R.id.fansNumText).equals("1"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.focusButton).getVisibility());

        // The works page passes titles newest first to the viewer, so 二, added second, comes
        // before 一.
        assertEquals(Arrays.asList("二", "一"), tapFirstWork(profile, 0));
        profile.findViewById(R.id.collectionLayout).performClick();
        // Page 1 is the likes page; it holds only the work the fan liked.
        assertEquals(Arrays.asList("示例作品一"), tapFirstWork(profile, 1));
    }

    @Test
    public void followingAndFansListsFollowFromTheRowsAndOnesOwnRowAndProfileHideIt() {
        UserDetails profile = openProfile();
        profile.findViewById(R.id.focusLayout).performClick();
        UserFocusActivity following = AppHarness.follow(profile, UserFocusActivity.class);
        RecyclerView rows = following.findViewById(R.id.focusRecyclerView);
        // Rows load asynchronously; both followed users must be bound before rows 0 and 1 are
        // read.
        AppHarness.waitUntil(() -> AppHarness.texts(rows).containsAll(Arrays.asList("@我", "@示例用户")));
        View mine = row(rows, 0), seeds = row(rows, 1);
        // The user's own row shows only the name and the default remark, with no follow control.
        assertEquals(Arrays.asList("@我", "这个人很懒，什么都没有写"), AppHarness.texts(mine));
        // Following from the seed's row changes its label to 已关注 once the server answers.
        seeds.findViewById(R.id.notFocusLayout).performClick();
        AppHarness.waitUntil(() -> AppHarness.texts(seeds).contains("已关注"));
        // Tapping the followed layout unfollows, which brings the not-followed layout back.
        seeds.findViewById(R.id.focusLayout).performClick();
        AppHarness.waitUntil(() -> seeds.findViewById(R.id.notFocusLayout).getVisibility() == View.VISIBLE);

        // Opening one's own row leads to one's own profile, where the follow controls are hidden.
        mine.performClick();
        UserDetails own = AppHarness.follow(following, UserDetails.class);
        AppHarness.waitUntil(() -> text(own, R.id.userName).equals("我"));
        assertEquals(View.GONE, own.findViewById(R.id.focusEditextLayout).getVisibility());

        ContentStore store = harness.store;
        User fan = store.account("13900000222");
        // This test's user now follows the fan, so that user appears in the fans list.
        store.toggle(store.account("13900000221"), fan, null);
        // Twelve more users, 粉10 to 粉21, follow the fan, for 14 fans in all.
        for (int i = 10; i < 22; i++) store.toggle(store.addUser("139000003" + i, "123456", "粉" + i), fan, null);
        profile.findViewById(R.id.fansLayout).performClick();
        UserFansActivity fans = AppHarness.follow(profile, UserFansActivity.class);
        RecyclerView fanRows = fans.findViewById(R.id.focusRecyclerView);
        // Fans are listed newest first: 粉21 at row 0 down to 粉10 at row 11, then this test's user
        // at row 12 and the other user at row 13.
        AppHarness.waitUntil(() -> AppHarness.texts(fanRows).contains("@粉21"));
        assertEquals(View.VISIBLE, row(fanRows, 0).findViewById(R.id.notFocusLayout).getVisibility());
        row(fanRows, 0).findViewById(R.id.notFocusLayout).performClick();
        AppHarness.waitUntil(() -> AppHarness.texts(row(fanRows, 0)).contains("已关注"));
        AppHarness.waitUntil(() -> {   // scrolled down to my row, which reuses a row scrolled off
            // Scrolls 40 pixels per check until position 12 has a bound view holder.
            fanRows.scrollBy(0, 40);
            return fanRows.findViewHolderForAdapterPosition(12) != null;
        });
        // The reused row must not keep the followed state of the row it came from.
        assertEquals(Arrays.asList("@我", "这个人很懒，什么都没有写"), AppHarness.texts(row(fanRows, 12)));
        fanRows.scrollBy(0, -100000);   // and back up: the followed row is bound again
        // Rebinding row 0 must show the follow made earlier, which only holds if that state is
        // kept per list position rather than in the view.
        assertTrue(AppHarness.texts(row(fanRows, 0)).contains("已关注"));
    }

    @Test
    public void aFailedPageOrRefreshOfFollowingAndFansIsAskedForAgainAndStopsTheSpinner() throws Exception {
        ContentStore store = harness.store;
        User fan = store.account("13900000222");
        // Sixteen users who follow the fan and are followed back: fans become 1 + 16 = 17 and
        // following becomes 2 + 16 = 18.
        for (int i = 30; i < 46; i++) {
            User each = store.addUser("139000003" + i, "123456", "粉" + i);
            store.toggle(each, fan, null);
            store.toggle(fan, each, null);
        }
        String[] failing = {"-"};   // the action whose next request the server answers with an error
        ContentHost content = new ContentHost(store);
        harness.server.addHost(ContentHost.NAME, r -> {
            // Requests that do not end with the armed action go through to the normal content
            // host.
            if (!r.path.endsWith(failing[0])) return content.handle(r);
            // Disarms before replying, so exactly one request fails each time an action is armed.
            failing[0] = "-";
            // Code 1 with a message is the error envelope the lists have to handle.
            return Reply.envelope(1, "服务器繁忙", "");
        });
        for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(UserFocusActivity.class, UserFansActivity.class)) {
            // The server action each list screen uses for its pages.
            String action = type == UserFansActivity.class ? "getFans" : "getLikesUsers";
            int all = type == UserFansActivity.class ? 17 : 18;   // on two pages
            // Both list screens read the user id from the same extra key.
            Activity list = Robolectric.buildActivity(type, new Intent().putExtra(UserFansActivity.USERID, fan.id)).setup().get();
            RecyclerView rows = list.findViewById(R.id.focusRecyclerView);
            AppHarness.waitUntil(() -> rows.getAdapter().getItemCount() == 15 + 1);   // a page and the load-more footer
            // The first load-more fails; the second must ask again and bring the remaining 2 or 3
            // rows.
            failing[0] = action;
            AppHarness.loadMore(rows);
            AppHarness.loadMore(rows);
            // All rows plus the footer: 17 + 1 for fans, 18 + 1 for following.
            assertEquals(all + 1, rows.getAdapter().getItemCount());

            SwipeRefreshLayout spinner = list.findViewById(R.id.layout_swipe_refresh);
            // The refresh request fails; the spinner must stop anyway and the rows already shown
            // must stay.
            failing[0] = action;
            spinner.setRefreshing(true);   // pulled down
            ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
            AppHarness.waitUntil(() -> !spinner.isRefreshing());
            assertEquals(all + 1, rows.getAdapter().getItemCount());
        }
    }

    /** Messages tab → the new fan's row → their profile. */
    private UserDetails openProfile() {
        // Starts the main screen and taps programmes_layout, whose list fills asynchronously.
        MainActivity main = harness.startMain();
        main.findViewById(R.id.programmes_layout).performClick();
        AppHarness.waitUntil(() -> main.findViewById(R.id.messageRecyclerView) != null);
        RecyclerView messages = main.findViewById(R.id.messageRecyclerView);
        AppHarness.waitUntil(() -> AppHarness.texts(messages).contains("粉丝甲"));
        // Row 0 is the fan, whose follow of this test's user appears in the list; its
        // focusLinearLayout opens that user's profile.
        row(messages, 0).findViewById(R.id.focusLinearLayout).performClick();
        UserDetails profile = AppHarness.follow(main, UserDetails.class);
        // The profile loads its data asynchronously, so it is returned only after the name is
        // shown.
        AppHarness.waitUntil(() -> text(profile, R.id.userName).equals("粉丝甲"));
        return profile;
    }

    private static View row(RecyclerView rows, int position) {
        // Works only for bound positions; an unbound position has no view holder and throws
        // NullPointerException.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first work of the profile's page and answers the titles the work viewer was given. */
    private static List<String> tapFirstWork(UserDetails profile, int page) {
        // The index selects the page: 0 is the works page and 1 is the likes page.
        Fragment fragment = profile.getSupportFragmentManager().getFragments().get(page);
        RecyclerView grid = fragment.getView().findViewById(R.id.worksRecycler);
        AppHarness.firstWorkImage(grid).performClick();
        // The viewer receives the whole list of works as a serializable extra, and the titles are
        // read from it in order.
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        List<String> titles = new ArrayList<>();
        for (Object work : (ArrayList<?>) viewer.getSerializableExtra(RecommendPage.WORKSDATAS)) titles.add(((WorksModer) work).getTitle());
        return titles;
    }
}
