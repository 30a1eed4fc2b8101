/*
 * Robolectric tests drive the publishing screen against a stub content server set up through
 * AppHarness. Each test picks a category from a list dialog, types a description and feeds files
 * in through a simulated image-picker result. The first test holds every upload reply on a latch
 * so the grid's progress text can be seen, then checks the stored work and that the main screen
 * lists it once the result comes back. The second fails the first upload with status 500 and
 * retries it from the error dialog. The third checks that release is refused without a description
 * or a category.
 */
package com.example.uad.advertisingcontrol.PublishedWorks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ContentHost;
import stubs.server.ContentStore;
import stubs.server.Reply;

@RunWith(RobolectricTestRunner.class)
public class PublishedWorksTest {
    /**
     * Bytes written as the content of each picked photo file.
     */
    public static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'};
    /**
     * Bytes written as the picked video's content; the first test compares the uploaded video file
     * against them byte for byte.
     */
    public static final byte[] MP4 = {0, 0, 0, 8, 'f', 't', 'y', 'p'};

    /**
     * Holds the picked files; JUnit creates a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Each test assigns this first, because tearDown dereferences it unconditionally.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        // Stops this test's stub server; if a test failed before assigning harness, this line
        // throws NullPointerException instead.
        harness.server.stop();
    }

    @Test
    public void publishesPhotosAndAVideoWithItsCoverThenDiscoverShowsTheWork() throws Exception {
        harness = new AppHarness();
        // The returned user is used at the end to find the work this user published.
        ContentStore.User me = harness.signIn("13900000101", "123456", "发布者");
        CountDownLatch held = new CountDownLatch(1);   // the server keeps the first upload until the test saw its progress
        String[] imgs = {null};   // the image list as posted
        ContentHost content = new ContentHost(harness.store);
        // Wraps the stock ContentHost so the test can stall uploads and record the posted image
        // list before replying normally.
        harness.server.addHost(ContentHost.NAME, r -> {
            // Runs on the server's thread, so each upload reply waits for the countDown further
            // down; the grid must still reach 100% before any reply, which the wait for 100%
            // relies on.
            if (r.path.contains("/upload")) held.await();
            // Saves the raw imgs parameter of the addWords request so it can be compared with the
            // stored list afterwards.
            if (r.path.endsWith("addWords")) imgs[0] = r.param("imgs");
            return content.handle(r);
        });
        MainActivity main = harness.startMain();
        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose text contains the publish label; the first match is tapped to
        // open the publishing screen.
        main.getWindow().getDecorView().findViewsWithText(found, "发布", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        PublishedWorks publish = AppHarness.follow(main, PublishedWorks.class);
        RecyclerView grid = publish.findViewById(R.id.showSelectRecyclerView);
        TextView remark = publish.findViewById(R.id.remarkEditext);

        // The category list arrives asynchronously; tapping before it is filled would open a
        // dialog without the wanted row.
        AppHarness.waitUntil(() -> !publish.mWorksTypeModers.isEmpty());
        publish.findViewById(R.id.selectTypeLayout).performClick();
        choose("风景");
        // Selecting 风景 shows it in the type field; the stored work later has category id 1.
        assertEquals("风景", ((TextView) publish.findViewById(R.id.typeText)).getText().toString());
        remark.setText("海边日落");
        // Two photos, each with type 0 and a cover time of 0, are handed to the screen at once.
        pick(publish, file(tmp.getRoot(), "a.png", PNG, 0, 0), file(tmp.getRoot(), "b.png", PNG, 0, 0));
        AppHarness.waitUntil(() -> AppHarness.texts(grid).contains("100%"));
        // Type 1 marks a video, and coverTime 3000 is the cover's time in milliseconds.
        ImageItem video = file(tmp.getRoot(), "v.mp4", MP4, 1, 3000);
        // MediaMetadataRetriever frame times are in microseconds, so the 3000 ms cover time
        // becomes 3000 × 1000 = 3,000,000 µs; a 4×4 bitmap registered there lets the screen
        // extract a cover.
        ShadowMediaMetadataRetriever.addFrame(video.path, 3000 * 1000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        pick(publish, video);
        // Releases every held upload at once, including the video's.
        held.countDown();
        View release = publish.findViewById(R.id.releaseButton);
        int ready = ContextCompat.getColor(publish, R.color.equipment_bc);
        // The release button switches to the equipment_bc colour once every upload has finished;
        // its background is read as a ColorDrawable.
        AppHarness.waitUntil(() -> ((ColorDrawable) release.getBackground()).getColor() == ready);
        assertEquals("[]", AppHarness.texts(grid).toString());   // no progress and no failure left

        release.performClick();
        // The success dialog appears only after the addWords request has been answered.
        AppHarness.waitUntil(() -> "发布成功".equals(dialog().getContentView().getText().toString()));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog finishes the screen.
        assertTrue(publish.isFinishing());
        ContentStore.Work work = null;
        // Keeps the last work in the store's iteration order whose owner is this test's user.
        for (ContentStore.Work each : harness.store.works.values()) if (each.user == me) work = each;
        assertEquals("海边日落", work.title);
        assertEquals(1, work.categoryId);
        assertEquals(2, work.imgs.size());
        assertEquals(String.join(",", work.imgs), imgs[0]);   // no empty entry after the photos, though the video came last
        // work.video is the ContentStore.FILES prefix followed by a key; cutting off the prefix
        // gives the key under which the store saved the uploaded bytes.
        assertArrayEquals(MP4, harness.store.files.get(work.video.substring(ContentStore.FILES.length())));
        assertTrue(work.videoImg.startsWith(ContentStore.FILES));

        // Robolectric does not deliver activity results on its own, so the publisher's result is
        // handed to the main screen by hand; the main screen then refreshes and lists the new
        // title.
        shadowOf(main).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        AppHarness.waitUntil(() -> AppHarness.texts(main.getWindow().getDecorView()).contains("海边日落"));
    }

    @Test
    public void aFailedUploadIsRetriedOnRequest() throws Exception {
        harness = new AppHarness();
        harness.signIn("13900000102", "123456", "发布者");
        AtomicInteger uploads = new AtomicInteger();
        ContentHost content = new ContentHost(harness.store);
        // getAndIncrement returns 0 only for the first upload, so that upload alone gets status
        // 500 and every later request goes to ContentHost.
        harness.server.addHost(ContentHost.NAME, r -> r.path.contains("/upload") && uploads.getAndIncrement() == 0
                ? Reply.status(500, "busy") : content.handle(r));
        PublishedWorks publish = Robolectric.buildActivity(PublishedWorks.class).setup().get();
        AppHarness.waitUntil(() -> !publish.mWorksTypeModers.isEmpty());
        publish.findViewById(R.id.selectTypeLayout).performClick();
        choose("风景");
        ((TextView) publish.findViewById(R.id.remarkEditext)).setText("海边日落");
        pick(publish, file(tmp.getRoot(), "a.png", PNG, 0, 0));
        // A null check comes first because no dialog exists until the failed upload has been
        // reported.
        AppHarness.waitUntil(() -> dialog() != null && "服务器错误：500".equals(dialog().getContentView().getText().toString()));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();   // 重试
        View release = publish.findViewById(R.id.releaseButton);
        int ready = ContextCompat.getColor(publish, R.color.equipment_bc);
        AppHarness.waitUntil(() -> ((ColorDrawable) release.getBackground()).getColor() == ready);
        // Two uploads: the failed one and its retry.
        assertEquals(2, uploads.get());
        // An empty text list shows that no progress or failure label is left after the retry.
        assertEquals("[]", AppHarness.texts(publish.findViewById(R.id.showSelectRecyclerView)).toString());
    }

    @Test
    public void postsNothingWithoutTextOrCategory() throws Exception {
        harness = new AppHarness();
        harness.signIn("13900000103", "123456", "发布者");
        PublishedWorks publish = Robolectric.buildActivity(PublishedWorks.class).setup().get();
        RecyclerView grid = publish.findViewById(R.id.showSelectRecyclerView);
        pick(publish, file(tmp.getRoot(), "a.png", PNG, 0, 0));
        // The upload is done when the grid shows no text and the first tile's checkbox is visible.
        AppHarness.waitUntil(() -> AppHarness.texts(grid).isEmpty() && grid.findViewHolderForAdapterPosition(0) != null
                && grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_check).getVisibility() == View.VISIBLE);
        // Number of works before either release attempt, compared at the end.
        int works = harness.store.works.size();

        publish.findViewById(R.id.releaseButton).performClick();
        // The description is checked first, so with both fields empty only its message appears.
        assertEquals("请输入作品描述", dialog().getContentView().getText().toString());
        ((TextView) publish.findViewById(R.id.remarkEditext)).setText("海边日落");
        publish.findViewById(R.id.releaseButton).performClick();
        // With a description but no category, the category message appears instead.
        assertEquals("请选择作品类型", dialog().getContentView().getText().toString());
        // Runs any queued main-thread work, so a post sent late would be seen by the count check.
        ShadowLooper.idleMainLooper();
        assertEquals(works, harness.store.works.size());
    }

    /** Taps the add tile of the screen's grid and answers it as the picker does: 1004 with the picked items. */
    public static void pick(Activity publish, ImageItem... items) {
        ShadowLooper.idleMainLooper();
        RecyclerView grid = publish.findViewById(R.id.showSelectRecyclerView);
        // The tap goes to the last adapter position; with two photos already in the grid, the
        // count is 3 and the add tile is at position 2.
        int add = grid.getAdapter().getItemCount() - 1;
        grid.findViewHolderForAdapterPosition(add).itemView.findViewById(R.id.addImageView).performClick();
        // Takes the recorded start-for-result request and confirms it targets the picker activity.
        ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(imageActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The items go in as an ArrayList extra under the picker's result key with its items
        // result code, as the picker itself returns them.
        shadowOf(publish).receiveResult(asked.intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(items))));
    }

    /** A tiny file of the given bytes, as the picker hands it: an image (type 0) or a video (1) with its cover time. */
    public static ImageItem file(File dir, String name, byte[] data, int type, long coverTime) throws Exception {
        // Creates the file under dir with exactly the given bytes.
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        ImageItem item = new ImageItem();
        // The screen reads the file through item.path, so it must point at the file just written.
        item.path = file.getPath();
        item.type = type;
        item.coverTime = coverTime;
        return item;
    }

    /**
     * Returns the most recent dialog shown in this test, or null if none; a dialog of another
     * class would throw ClassCastException here.
     */
    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the latest list dialog, as a tap on its row. */
    public static void choose(String item) {
        // Lets a just-opened dialog show its list before the rows are looked up.
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = dialog();
        // The item's index in the dialog's items is also its adapter position; a missing item
        // gives -1 and no view holder.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(dialog.getItems().indexOf(item)).itemView.performClick();
    }
}
