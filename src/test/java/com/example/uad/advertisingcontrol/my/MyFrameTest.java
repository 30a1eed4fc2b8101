/*
 * Drives the Me tab of MainActivity under Robolectric against the harness's stub server and its
 * in-memory ContentStore. setUp signs in a user with a remark and two own works, has that user
 * like and follow a seeded account, and adds a fan who likes the older work and follows back. Each
 * test opens the tab through openMe, which finds the MyFrame fragment and waits for the user name
 * to load. Results arrive asynchronously, so every check waits with AppHarness.waitUntil. Some
 * tests replace the ContentHost handler on the server so one path fails or answers with something
 * other than JSON. tearDown stops the server.
 */
package com.example.uad.advertisingcontrol.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.Home.CheckWork.RecommendPage;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.Model.WorksModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.UserData.UserFansActivity;
import com.example.uad.advertisingcontrol.UserData.UserFocusActivity;
import com.example.uad.advertisingcontrol.my.MyLike.MyLikeWorksFragment;
import com.example.uad.advertisingcontrol.my.MyWorks.MyWorksFragment;
import com.example.uad.advertisingcontrol.my.UpData.UpUserDataActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ContentHost;
import stubs.server.ContentStore;
import stubs.server.ContentStore.User;
import stubs.server.Reply;

/** The Me tab: my info and counts, my works and likes, following and fans, editing my profile, the update check. */
@RunWith(RobolectricTestRunner.class)
public class MyFrameTest {
    /**
     * Created fresh in setUp for each test; tearDown stops its server.
     */
    private AppHarness harness;
    private User me;
    private MainActivity main;
    private MyFrame frame;
    private View tab;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        ContentStore store = harness.store;
        // The signed-in account whose Me tab every test opens; openMe waits for its nickname 我 as
        // the sign that the tab has loaded.
        me = harness.signIn("13900000321", "123456", "我");
        me.remark = "我的签名";
        // seed is looked up by number and fan is added here, so each test starts with exactly one
        // follower of me.
        User seed = store.account("13800000000"), fan = store.addUser("13900000322", "123456", "粉丝甲");
        // The first work in the store is the one the likes page must show, titled 示例作品一 in the
        // first test.
        store.toggle(me, seed, store.works.values().iterator().next());
        // fan likes me's older work, which gives the likes-received count of 1.
        store.toggle(fan, me, store.addWork(me, 1, "旧作", store.ads.get(0)[0]));
        // Added after 旧作, so 新作 comes first in the newest-first works list.
        store.addWork(me, 2, "新作", store.ads.get(0)[0]);
        // With a null work the toggle acts between users; the asserted counts show following 1 and
        // fans 1.
        store.toggle(me, seed, null);
        store.toggle(fan, me, null);
    }

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void showsMyInfoCountsWorksLikesFollowingAndFans() {
        openMe();
        // Expected values, in order: remark, following, fans, likes received, works and liked
        // works.
        assertEquals(Arrays.asList("我的签名", "1", "1", "1", "2", "1"), Arrays.asList(text(R.id.remarkText),
                text(R.id.focusText), text(R.id.fansNumText), text(R.id.getLikeText), text(R.id.worksNum), text(R.id.collectionNumText)));
        // Newest first, so the viewer receives 新作 before 旧作.
        assertEquals(Arrays.asList("新作", "旧作"), tapFirstWork(MyWorksFragment.class));
        // Switches the tab's pager to the liked-works page.
        tab.findViewById(R.id.collectionLayout).performClick();
        assertEquals(Arrays.asList("示例作品一"), tapFirstWork(MyLikeWorksFragment.class));

        tab.findViewById(R.id.focusLayout).performClick();
        // Peeked rather than taken, so the same request intent can be handed back to main in
        // receiveResult below.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        UserFocusActivity following = AppHarness.follow(main, UserFocusActivity.class);
        RecyclerView rows = following.findViewById(R.id.focusRecyclerView);
        // Rows load asynchronously; the seeded account's @ name appears once the following list
        // arrives.
        AppHarness.waitUntil(() -> AppHarness.texts(rows).contains("@示例用户"));
        // Tapping the first row's follow control unfollows it, and the label turns back to + 关注.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.focusLayout).performClick();
        AppHarness.waitUntil(() -> AppHarness.texts(rows).contains("+ 关注"));
        following.finish();
        // Delivers the finished list's result to main as the platform would; the tab then reloads
        // its counts, and following drops from 1 to 0.
        shadowOf(main).receiveResult(asked, shadowOf(following).getResultCode(), null);
        AppHarness.waitUntil(() -> text(R.id.focusText).equals("0"));
        tab.findViewById(R.id.fansLayout).performClick();
        UserFansActivity fans = AppHarness.follow(main, UserFansActivity.class);
        AppHarness.waitUntil(() -> AppHarness.texts(fans.findViewById(R.id.focusRecyclerView)).contains("@粉丝甲"));
    }

    /**
     * Native graphics gives real bitmap pixels, so the final getPixel check can see the green of
     * the uploaded picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarOpensTheEditorWhoseSavedNameRemarkAndPhotoTheHeaderShows() throws Exception {
        // Resets Glide's singleton so this test's image loads start from a fresh instance.
        Glide.tearDown();
        openMe();
        tab.findViewById(R.id.photo).performClick();
        Intent asked = shadowOf(main).peekNextStartedActivity();
        UpUserDataActivity editor = AppHarness.follow(main, UpUserDataActivity.class);
        // The editor opens prefilled with the current remark set in setUp.
        assertEquals("我的签名", ((EditText) editor.findViewById(R.id.remarkEdit)).getText().toString());
        ((EditText) editor.findViewById(R.id.nicknameEdit)).setText("新名字");
        ((EditText) editor.findViewById(R.id.remarkEdit)).setText("新签名");
        TextView sex = editor.findViewById(R.id.sexText);
        // No sex was stored for the user, so the field starts empty.
        assertEquals("", sex.getText().toString());   // none chosen yet
        sex.performClick();
        // Clicking the sex field opens a list dialog; the item at position 1 is what saves as 女,
        // as asserted below.
        RecyclerView sexes = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's rows are laid out after it shows, so the test waits for the holder before
        // clicking.
        AppHarness.waitUntil(() -> sexes.findViewHolderForAdapterPosition(1) != null);
        sexes.findViewHolderForAdapterPosition(1).itemView.performClick();

        editor.findViewById(R.id.upUserPhoto).performClick();
        // Taken, not peeked, so it is consumed while its target is checked.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(imageActivity.class.getName(), picker.getComponent().getClassName());
        ImageItem picked = new ImageItem();
        // png writes a 16×16 green image into the app's cache directory.
        picked.path = png(Color.GREEN).getPath();
        ArrayList<ImageItem> items = new ArrayList<>(Arrays.asList(picked));
        // Stands in for the picker's answer: a single picked item under the result-items extra.
        shadowOf(editor).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        String oldHead = me.headImg;
        // The avatar uploads as soon as it is picked, before saving; the stored headImg changing
        // marks the end of the upload.
        AppHarness.waitUntil(() -> !me.headImg.equals(oldHead));
        // Calls the save handler directly instead of going through a view click.
        editor.saveClick(null);
        AppHarness.waitUntil(editor::isFinishing);
        assertEquals("女", me.sex);

        // Returning the editor's result under the original request makes the Me tab reload name,
        // remark and photo.
        shadowOf(main).receiveResult(asked, shadowOf(editor).getResultCode(), null);
        AppHarness.waitUntil(() -> text(R.id.userName).equals("新名字") && text(R.id.remarkText).equals("新签名"));
        ImageView photo = tab.findViewById(R.id.photo);
        // A green pixel at (1, 1) shows the header holds the uploaded picture, not the old one.
        AppHarness.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == Color.GREEN);
    }

    @Test
    public void anAvatarAnswerThatIsNotJsonShowsTheFailure() throws Exception {
        // Wraps the same store, so every path except the avatar upload keeps its normal answers.
        ContentHost content = new ContentHost(harness.store);
        // Only updateHeadImg gets an HTML page with status 200, so the reply parses as neither
        // success nor failure JSON.
        harness.server.addHost(ContentHost.NAME, r -> r.path.endsWith("updateHeadImg")
                ? new Reply(200, "text/html", "<html>维护中</html>".getBytes(StandardCharsets.UTF_8)) : content.handle(r));
        openMe();
        tab.findViewById(R.id.photo).performClick();
        UpUserDataActivity editor = AppHarness.follow(main, UpUserDataActivity.class);
        editor.findViewById(R.id.upUserPhoto).performClick();
        ImageItem picked = new ImageItem();
        picked.path = png(Color.GREEN).getPath();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(picked))));
        // The editor reports the bad answer in a dialog with this message.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("网络请求错误失败"));
    }

    @Test
    public void menusUpdateCheckShowsTheServersAnswer() throws Exception {
        // With only 1.0.0 published, the check reports 当前是最新版本; once 1.1.0 with notes 新功能 is
        // added, the dialog lists both versions and the notes.
        harness.server.update.addVersion(ClientApp.APPNAME, "1.0.0", new byte[]{1}, false, "");
        openMe();
        checkForUpdate();
        AppHarness.waitUntil(() -> dialogTexts().contains("当前是最新版本"));
        harness.server.update.addVersion(ClientApp.APPNAME, "1.1.0", new byte[]{2}, false, "新功能");
        checkForUpdate();
        AppHarness.waitUntil(() -> dialogTexts().containsAll(Arrays.asList("1.0.0", "1.1.0", "新功能")));
    }

    @Test
    public void aFailedRefreshOfMyLikesKeepsThemShown() throws Exception {
        // An array so the host lambda can read a value the test changes later.
        boolean[] failing = {false};
        ContentHost content = new ContentHost(harness.store);
        // Once failing is set, only getMyLikeWords answers with envelope code 1; everything else
        // still goes to the normal host.
        harness.server.addHost(ContentHost.NAME, r -> failing[0] && r.path.endsWith("getMyLikeWords")
                ? Reply.envelope(1, "服务器繁忙", "") : content.handle(r));
        openMe();
        tab.findViewById(R.id.collectionLayout).performClick();
        MyLikeWorksFragment likes = (MyLikeWorksFragment) page(MyLikeWorksFragment.class);
        RecyclerView grid = likes.getView().findViewById(R.id.worksRecycler);
        // Reaches the liked work while the host still answers normally, so the first load has
        // succeeded before failure is switched on.
        AppHarness.firstWorkImage(grid);

        failing[0] = true;
        SwipeRefreshLayout spinner = likes.getView().findViewById(R.id.layout_swipe_refresh);
        // Calling onRefresh directly does not start the spinner, so it is set by hand as a
        // pull-down would.
        spinner.setRefreshing(true);   // pulled down
        likes.onRefresh();
        // The spinner must stop even though the refresh failed.
        AppHarness.waitUntil(() -> !spinner.isRefreshing());
        assertEquals(1 + 1, grid.getAdapter().getItemCount());   // the liked work and the load-more footer
    }

    /**
     * Starts MainActivity, switches to the Me tab and keeps its fragment and root view in frame
     * and tab.
     */
    private void openMe() {
        main = harness.startMain();
        main.findViewById(R.id.account_layout).performClick();
        // Runs the tab switch's fragment transaction now, so MyFrame is in the manager's list for
        // the loop below.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFrame) frame = (MyFrame) f;
        tab = frame.getView();
        AppHarness.waitUntil(() -> text(R.id.userName).equals("我"));
    }

    /**
     * The text of a TextView in the Me tab, found by id.
     */
    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private void checkForUpdate() {
        // The view with the logout id opens a three-item menu dialog rather than signing out
        // directly.
        tab.findViewById(R.id.logout).performClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("编辑资料", "检查更新", "退出登录"), Arrays.asList(menu.getItems().toArray()));
        // Item 1 is 检查更新; its row is tapped only once the dialog's recycler has laid it out.
        AppHarness.waitUntil(() -> menu.getRecyclerView().findViewHolderForAdapterPosition(1) != null);
        menu.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    /**
     * All texts anywhere in the latest dialog's window, so message and list contents can be
     * matched.
     */
    private static List<String> dialogTexts() {
        return AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the first work of the page's grid and answers the titles the work viewer was given. */
    private List<String> tapFirstWork(Class<? extends Fragment> type) {
        RecyclerView works = page(type).getView().findViewById(R.id.worksRecycler);
        AppHarness.firstWorkImage(works).performClick();
        List<String> titles = new ArrayList<>();
        // The viewer gets its works as a serializable list under RecommendPage.WORKSDATAS; taking
        // the next started activity also consumes it.
        for (Object work : (ArrayList<?>) shadowOf(main).getNextStartedActivity().getSerializableExtra(RecommendPage.WORKSDATAS)) {
            titles.add(((WorksModer) work).getTitle());
        }
        return titles;
    }

    /** The Me tab's page of the given type. */
    private Fragment page(Class<? extends Fragment> type) {
        // Returns null when the tab's child fragment manager holds no page of that type yet.
        for (Fragment f : frame.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    /**
     * Writes a 16×16 solid-colour PNG, always to the same head.png in the cache, replacing any
     * earlier one.
     */
    private File png(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(harness.app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
