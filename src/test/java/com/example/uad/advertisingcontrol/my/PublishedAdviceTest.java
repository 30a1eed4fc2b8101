/*
 * Tests the feedback screen PublishedAdvice: reaching it from Discover and from Me, picking a
 * video and a photo, and sending text, contact and the uploaded files, which end up as one
 * feedback record in ContentStore. File creation and picking go through PublishedWorksTest
 * helpers, with the picked files kept in a temporary folder. One test holds uploads on a latch to
 * check that sending is refused while a picture is still uploading. Another checks that a video
 * with no readable frame is sent without a cover.
 */
package com.example.uad.advertisingcontrol.my;

import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.MP4;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.PNG;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.dialog;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.file;
import static com.example.uad.advertisingcontrol.PublishedWorks.PublishedWorksTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.example.uad.advertisingcontrol.AppHarness;
import com.example.uad.advertisingcontrol.MainActivity;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.my.Advice.PublishedAdvice;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.server.ContentHost;
import stubs.server.ContentStore;

@RunWith(RobolectricTestRunner.class)
public class PublishedAdviceTest {
    /**
     * A fresh folder for each test, holding the files handed to the picker; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.server.stop();
    }

    @Test
    public void sendsAVideoAPhotoContactAndTextFromDiscoverOrMe() throws Exception {
        harness = new AppHarness();
        ContentStore.User me = harness.signIn("13900000301", "123456", "用户");
        MainActivity main = harness.startMain();
        // Discover's views are inflated asynchronously, so the test waits for the feedback entry
        // to exist.
        AppHarness.waitUntil(() -> main.findViewById(R.id.companyText) != null);
        main.findViewById(R.id.companyText).performClick();   // Discover's 意见反馈
        // Consumes the intent started from Discover and checks only its target; the editor opened
        // from Me is the one the test then uses.
        assertEquals(PublishedAdvice.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.account_layout).performClick();
        AppHarness.waitUntil(() -> main.findViewById(R.id.adviceLayout) != null);
        main.findViewById(R.id.adviceLayout).performClick();
        PublishedAdvice advice = AppHarness.follow(main, PublishedAdvice.class);

        ImageItem video = file(tmp.getRoot(), "v.mp4", MP4, 1, 0);
        // Gives Robolectric a frame at time 1 for this path, so a cover image can be made from the
        // video.
        ShadowMediaMetadataRetriever.addFrame(video.path, 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        pick(advice, video);
        pick(advice, file(tmp.getRoot(), "a.png", PNG, 0, 0));
        RecyclerView grid = advice.findViewById(R.id.showSelectRecyclerView);
        // The video was picked first, so the photo sits at position 1.
        AppHarness.waitUntil(() -> AppHarness.texts(grid).isEmpty() && grid.findViewHolderForAdapterPosition(1) != null   // the photo goes last
                && grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_check).getVisibility() == View.VISIBLE);
        ((TextView) advice.findViewById(R.id.remarkEditext)).setText("视频播放卡顿");
        ((TextView) advice.findViewById(R.id.contactInformation)).setText("qq 10001");
        advice.findViewById(R.id.releaseButton).performClick();
        AppHarness.waitUntil(() -> dialog() != null && "提交成功，感谢您的反馈".equals(dialog().getContentView().getText().toString()));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(advice.isFinishing());

        Map<String, String> kept = harness.store.feedbacks.get(0);
        assertEquals("视频播放卡顿", kept.get("content"));
        assertEquals("qq 10001", kept.get("contact"));
        // The user id is stored as text.
        assertEquals("" + me.id, kept.get("user_id"));
        // Stored links start with ContentStore.FILES; removing that prefix gives the key whose
        // bytes must equal the uploaded MP4.
        assertArrayEquals(MP4, harness.store.files.get(kept.get("video").substring(ContentStore.FILES.length())));
        // The frame registered above produced a cover, also stored under ContentStore.FILES.
        assertTrue(kept.get("video_img").startsWith(ContentStore.FILES));
        assertArrayEquals(PNG, harness.store.files.get(kept.get("imgs").substring(ContentStore.FILES.length())));
    }

    @Test
    public void sendsOnlyOnceThePictureInFlightIsUp() throws Exception {
        harness = new AppHarness();
        harness.signIn("13900000302", "123456", "用户");
        CountDownLatch held = new CountDownLatch(1);   // the server keeps the upload until the test let it go
        ContentHost content = new ContentHost(harness.store);
        harness.server.addHost(ContentHost.NAME, r -> {
            // Only uploads wait; await blocks the server's handling of that request until the
            // latch opens.
            if (r.path.contains("/upload")) held.await();
            return content.handle(r);
        });
        // Launched on its own, without MainActivity.
        PublishedAdvice advice = Robolectric.buildActivity(PublishedAdvice.class).setup().get();
        ((TextView) advice.findViewById(R.id.remarkEditext)).setText("截图");
        pick(advice, file(tmp.getRoot(), "a.png", PNG, 0, 0));
        // Runs queued main-thread work, so the upload has started and is held on the latch.
        ShadowLooper.idleMainLooper();   // the upload is under way and the queue is empty
        View release = advice.findViewById(R.id.releaseButton);
        release.performClick();
        // Sending while the upload is held is refused with this message.
        assertEquals("当前还有图片正在上传!", dialog().getContentView().getText().toString());

        // Lets the held upload finish.
        held.countDown();
        // The release button becomes clickable again once the upload is done.
        AppHarness.waitUntil(release::isEnabled);
        release.performClick();
        AppHarness.waitUntil(() -> harness.store.feedbacks.size() == 1);
        // The record is sent only after the upload and carries the PNG's stored link.
        assertArrayEquals(PNG, harness.store.files.get(harness.store.feedbacks.get(0).get("imgs").substring(ContentStore.FILES.length())));
    }

    @Test
    public void aVideoWithoutAFrameForItsCoverGoesWithoutOne() throws Exception {
        harness = new AppHarness();
        harness.signIn("13900000303", "123456", "用户");
        PublishedAdvice advice = Robolectric.buildActivity(PublishedAdvice.class).setup().get();
        // No frame is registered for this path, unlike in the first test.
        pick(advice, file(tmp.getRoot(), "v.mp4", MP4, 1, 0));   // no frame can be read from it
        RecyclerView grid = advice.findViewById(R.id.showSelectRecyclerView);
        AppHarness.waitUntil(() -> AppHarness.texts(grid).isEmpty() && grid.findViewHolderForAdapterPosition(0) != null
                && grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_check).getVisibility() == View.VISIBLE);
        ((TextView) advice.findViewById(R.id.remarkEditext)).setText("视频打不开");
        advice.findViewById(R.id.releaseButton).performClick();
        AppHarness.waitUntil(() -> harness.store.feedbacks.size() == 1);
        assertArrayEquals(MP4, harness.store.files.get(harness.store.feedbacks.get(0).get("video").substring(ContentStore.FILES.length())));
        // With no frame to read, the record has no video_img entry.
        assertFalse(harness.store.feedbacks.get(0).containsKey("video_img"));
    }
}
