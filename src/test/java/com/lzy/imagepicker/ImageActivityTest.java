/*
 * Drives the image picker, its camera page and the two dispose screens from start to finish under
 * Robolectric, as a host activity would. setUp sets up three things: an image loader that does
 * nothing, the Media provider under the "media" authority, and a plain host activity. Each test
 * seeds rows with add and opens the picker through startPicker or startCamera. It then taps views
 * and passes results back explicitly with receiveResult in returned. idle runs the main looper
 * after steps that post work, so RecyclerView layout and posted callbacks finish before assertions
 * read views.
 */
package com.lzy.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.ImageDemo;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The picker driven as the app drives it: a host starts imageActivity for a result and gets
 * 1004 with "extra_result_items".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageActivityTest {

    /**
     * Each test gets a fresh directory for the media files written by add, so paths from one test
     * never collide with another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can close the provider's in-memory database.
     */
    private Media media;
    /**
     * Plain activity that starts the picker for a result, so the whole chain from host to picker
     * to dispose screen and back can be checked.
     */
    private Activity host;
    /**
     * Captured by startPicker; returned needs it to deliver the picker's result to the host
     * against the request the host made.
     */
    private Intent pickerIntent;

    @Before
    public void setUp() {
        // The lambda ignores every load request, so binding grid cells draws nothing; it is set on
        // the instance getInstance returns, which the picker reads too.
        ImagePicker.getInstance().setImageLoader((activity, path, imageView, width, height) -> { });
        // Registers Media under "media", the MediaStore authority, so rows inserted by add are
        // exactly what the picker's media queries read.
        media = Robolectric.setupContentProvider(Media.class, "media");
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        // Each test gets a new provider from setUp, so its in-memory database is closed here.
        media.db.close();
    }

    @Test
    public void picksImagesFromTwoFoldersUpToTheLimitAndDeletesOneThroughImageDispose() throws Exception {
        // The dateAdded values set the order, newest first: in Pictures b2 (1003) is position 0
        // and b1 (1002) position 1; in DCIM a2 (1001) is 0 and a1 (1000) is 1.
        String a1 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a1.jpg", 100, 1000);
        String a2 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a2.jpg", 100, 1001);
        String b1 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/b1.jpg", 100, 1002);
        String b2 = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/b2.jpg", 100, 1003);
        // With a limit of 3, a2 becomes the third pick and a1 would be the fourth.
        ImagePicker.getInstance().setSelectLimit(3);
        imageActivity picker = startPicker();

        // Before any folder is chosen, the grid holds rows from both folders: four cells.
        assertEquals(4, grid(picker).getAdapter().getItemCount());  // 全部
        pickFolder(picker, "Pictures");
        check(picker, 0);   // b2, newest first
        check(picker, 1);   // b1
        pickFolder(picker, "DCIM");
        check(picker, 0);   // a2: the third
        // The refused checkbox is expected to stay unchecked and the latest toast to carry the
        // limit.
        View refused = check(picker, 1);   // a1: one more than the limit
        assertFalse(((android.widget.CheckBox) refused).isChecked());
        assertEquals("最多选择3个", ShadowToast.getTextOfLatestToast());
        TextView ok = picker.findViewById(R.id.btn_ok);
        // The done button is expected to show 3 picked out of a limit of 3.
        assertEquals("完成(3/3)", ok.getText().toString());

        ok.performClick();
        // Robolectric records the launch instead of running it; the recorded intent then builds
        // the dispose screen by hand.
        ShadowActivity.IntentForResult dispose = shadowOf(picker).getNextStartedActivityForResult();
        ImageDisposeActivity disposeActivity = Robolectric.buildActivity(ImageDisposeActivity.class, dispose.intent).setup().get();
        TextView count = disposeActivity.findViewById(R.id.editNumText);
        // Pages follow pick order b2, b1, a2, so page index 1 is b1. Deleting it leaves [b2, a2]
        // with index 1 now on a2, hence "2/2".
        assertEquals("1/3", count.getText().toString());
        ((ViewPager) disposeActivity.findViewById(R.id.imageViewPager)).setCurrentItem(1);
        assertEquals("2/3", count.getText().toString());
        disposeActivity.findViewById(R.id.detePageImage).performClick();   // b1 goes with its page
        assertEquals("2/2", count.getText().toString());
        // Called with a null view; the screen is expected to finish with its result, which
        // returned then checks.
        disposeActivity.nextImageClick(null);

        // Pick order minus the deleted b1.
        assertEquals(paths(b2, a2), paths(returned(picker, dispose, disposeActivity)));
    }

    @Test
    public void picksAVideoUnder20MbWithACoverTime() throws Exception {
        // small is 5 MB and big exactly 20 MB. Since big is newer it sits at position 0, and the
        // test expects a file of exactly 20 MB to be refused.
        String small = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/small.mp4", 5 * 1024 * 1024, 1000);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/big.mp4", 20 * 1024 * 1024, 1001);
        // Any MediaPlayer given small's path reports a 25000 ms duration, so the video screen sees
        // a 25 s clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(small), new ShadowMediaPlayer.MediaInfo(25000, 0));
        imageActivity picker = startPicker();

        cell(picker, 0).performClick();   // big.mp4, newest
        // Null means no screen was started for the oversized video.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        assertEquals("视频太大不能上传！", ShadowToast.getTextOfLatestToast());
        // Position 1 is small.mp4, the older row.
        cell(picker, 1).performClick();
        ShadowActivity.IntentForResult video = shadowOf(picker).getNextStartedActivityForResult();
        VideoDisposeActivity videoActivity = Robolectric.buildActivity(VideoDisposeActivity.class, video.intent).setup().get();
        videoActivity.findViewById(R.id.coverLayout).performClick();
        SeekBar seekBar = videoActivity.findViewById(R.id.videoSeekBar);
        assertEquals(10000, seekBar.getMax());   // covers only from the first 10 s of 25 s
        // The chosen cover time in ms; the returned item is expected to keep it as coverTime.
        seekBar.setProgress(4000);
        videoActivity.findViewById(R.id.coverConfirm).performClick();
        videoActivity.nextImage(null);

        ArrayList<ImageItem> items = returned(picker, video, videoActivity);
        assertEquals(paths(small), paths(items));
        // The test expects type 1 for a video, and type 0 for a photo in
        // takesAPhotoThatIsSavedShownAndReturned.
        assertEquals(1, items.get(0).type);
        assertEquals(4000, items.get(0).coverTime);
    }

    @Test
    public void takesAPhotoThatIsSavedShownAndReturned() {
        // With a limit of 4, one shot leaves 3, the count shootNumText is expected to show.
        ImagePicker.getInstance().setSelectLimit(4);
        imageActivity picker = startCamera();

        // A plain tap on the progress bar takes one photo; idle lets the posted work finish.
        picker.findViewById(R.id.mProgressbar).performClick();
        idle();
        // The test takes the second fragment as the camera page, matching pager item 1 chosen in
        // startCamera.
        View camera = picker.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_preview).getVisibility());
        assertEquals(1, ((RecyclerView) camera.findViewById(R.id.preview_recycler)).getAdapter().getItemCount());
        assertEquals("3", ((TextView) camera.findViewById(R.id.shootNumText)).getText().toString());

        // Sends the shots to ImageDispose, whose recorded launch is picked up on the next line.
        picker.findViewById(R.id.iv_choice).performClick();
        ShadowActivity.IntentForResult dispose = shadowOf(picker).getNextStartedActivityForResult();
        ImageDisposeActivity disposeActivity = Robolectric.buildActivity(ImageDisposeActivity.class, dispose.intent).setup().get();
        disposeActivity.nextImageClick(null);

        ArrayList<ImageItem> items = returned(picker, dispose, disposeActivity);
        assertEquals(1, items.size());
        assertEquals(0, items.get(0).type);
        // The returned path must name a real file, so the shot was written to disk.
        assertTrue(new File(items.get(0).path).isFile());
    }

    /** Two shots, one deleted in ImageDispose, then back: the camera's strip and counter show the one left. */
    @Test
    public void aShotDeletedInImageDisposeLeavesTheCamerasStrip() {
        // Two shots against a limit of 4 leave 2; deleting one in ImageDispose is expected to
        // bring the counter back to 3 and the strip to one child.
        ImagePicker.getInstance().setSelectLimit(4);
        imageActivity picker = startCamera();
        picker.findViewById(R.id.mProgressbar).performClick();
        picker.findViewById(R.id.mProgressbar).performClick();
        idle();
        picker.findViewById(R.id.iv_choice).performClick();
        ShadowActivity.IntentForResult dispose = shadowOf(picker).getNextStartedActivityForResult();
        ImageDisposeActivity disposeActivity = Robolectric.buildActivity(ImageDisposeActivity.class, dispose.intent).setup().get();
        disposeActivity.findViewById(R.id.detePageImage).performClick();
        // Leaves ImageDispose by its back action, and the cancel is delivered to the picker with
        // no data.
        disposeActivity.back(null);
        shadowOf(picker).receiveResult(dispose.intent, Activity.RESULT_CANCELED, null);
        // Lets the picker's result handling and the strip's relayout run before the views are
        // read.
        idle();

        View camera = picker.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("3", ((TextView) camera.findViewById(R.id.shootNumText)).getText().toString());
        assertEquals(1, ((RecyclerView) camera.findViewById(R.id.preview_recycler)).getChildCount());
    }

    /** A long press records a clip; letting go hands it to VideoDispose. */
    @Test
    @Config(shadows = Recorder.class)
    public void recordsAVideoByLongPressAndHandsItToVideoDispose() {
        // Gives camera 0 a 480P profile so a CamcorderProfile lookup for that quality finds one
        // when recording starts.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        imageActivity picker = startCamera();
        View bar = picker.findViewById(R.id.mProgressbar);
        // A long press starts recording; the Recorder shadow writes the clip file at start.
        bar.performLongClick();
        // A synthetic ACTION_UP ends the press, which is expected to stop recording and open
        // VideoDispose.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        Intent video = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(VideoDisposeActivity.class.getName(), video.getComponent().getClassName());
        // The clip arrives as a serializable ImageItem under VIDEOSTRDATA.
        ImageItem clip = (ImageItem) video.getSerializableExtra(VideoDisposeActivity.VIDEOSTRDATA);
        assertEquals(1, clip.type);
        assertTrue(new File(clip.path).isFile());
    }

    /** Rotation or a restore builds the picker's pages anew; with no media its folder button shows nothing and back closes it. */
    @Test
    public void aRecreatedPickerWithNoMediaStillTakesTaps() {
        // ISVIDEO false, as in startPicker; recreate then destroys and rebuilds the activity as a
        // rotation would.
        ActivityController<imageActivity> controller = Robolectric.buildActivity(imageActivity.class, new Intent().putExtra("ISVIDEO", false)).setup();
        controller.recreate();
        idle();
        imageActivity picker = controller.get();
        picker.findViewById(R.id.ll_dir).performClick();
        // No popup means nothing was shown for an empty folder list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(picker.isFinishing());
    }

    /** ImageDispose with no pages and VideoDispose with no video close when there is nothing to work on. */
    @Test
    public void disposeScreensCloseWithNothingToShow() {
        // The list is static, so it is set to null here rather than relying on whatever another
        // test left in it.
        ImageDisposeActivity.mImageItems = null;
        ImageDisposeActivity images = Robolectric.buildActivity(ImageDisposeActivity.class).setup().get();
        images.findViewById(R.id.detePageImage).performClick();
        assertTrue(images.isFinishing());
        // Built with no intent extras, VideoDispose is expected to finish during setup.
        assertTrue(Robolectric.buildActivity(VideoDisposeActivity.class).setup().get().isFinishing());
    }

    /** ImageDemo, the upload try-out screen, opens the picker at once; its views take taps, and its title goes back. */
    @Test
    public void imageDemoOpensThePickerAndItsTitleGoesBack() {
        // Built with no extras, ImageDemo is expected to launch the picker during setup.
        ImageDemo demo = Robolectric.buildActivity(ImageDemo.class).setup().get();
        assertEquals(imageActivity.class.getName(), shadowOf(demo).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Taps every view with a click listener under the content root; one of them, the title, is
        // expected to finish the screen.
        tapAll(demo.findViewById(android.R.id.content));
        assertTrue(demo.isFinishing());
    }

    /**
     * Depth-first, each parent before its children; the child count is read again on each pass, so
     * children added by a click are still visited.
     */
    private static void tapAll(View view) {
        if (view.hasOnClickListeners()) view.performClick();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tapAll(((ViewGroup) view).getChildAt(i));
    }

    /**
     * Registers back camera 0 turned 90 degrees, moves the pager to the camera page and idles. The
     * page's texture listener is then called directly with a 480 by 800 surface, so the page gets
     * its callback without a real surface.
     */
    private imageActivity startCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        imageActivity picker = startPicker();
        ((ViewPager) picker.findViewById(R.id.imageViewPager)).setCurrentItem(1);
        idle();
        TextureView texture = picker.findViewById(R.id.mTextureView);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
        return picker;
    }

    /**
     * Request code 100; the shadow records the launch, the picker is built from the recorded
     * intent, and that intent is kept for returned.
     */
    private imageActivity startPicker() {
        host.startActivityForResult(new Intent(host, imageActivity.class).putExtra("ISVIDEO", false), 100);
        pickerIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        imageActivity picker = Robolectric.buildActivity(imageActivity.class, pickerIntent).setup().get();
        idle();
        return picker;
    }

    /** Hands the inner screen's result to the picker, then the picker's to the host. */
    @SuppressWarnings("unchecked")
    private ArrayList<ImageItem> returned(imageActivity picker, ShadowActivity.IntentForResult started, Activity inner) {
        // The inner screen must already have finished itself before its result is read.
        assertTrue(inner.isFinishing());
        // Delivers the inner screen's code and data to the picker as its activity result.
        shadowOf(picker).receiveResult(started.intent, shadowOf(inner).getResultCode(), shadowOf(inner).getResultIntent());
        assertTrue(picker.isFinishing());
        // The picker is expected to finish at once with RESULT_CODE_ITEMS.
        assertEquals(ImagePicker.RESULT_CODE_ITEMS, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // Completes the chain by handing the picker's result to the host, as the app would receive
        // it.
        shadowOf(host).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), data);
        return (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
    }

    /**
     * Writes a 16-byte file and inserts its row; the size column is set from the argument, not the
     * file length, so the size rules can be tested. With the images URI, Media stores the row in
     * "images"; with the video URI, in "video".
     */
    private String add(Uri uri, String name, long size, long dateAdded) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[16]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        return file.getPath();
    }

    /**
     * Opens the folder popup and clicks every folder whose name matches, passing the position as
     * the id. It takes the list to be the popup's second child, then checks that the folder label
     * shows the name.
     */
    private void pickFolder(imageActivity picker, String name) {
        picker.findViewById(R.id.ll_dir).performClick();
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) content.getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ImageFolder) list.getAdapter().getItem(i)).name.equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals(name, ((TextView) picker.findViewById(R.id.tv_dir)).getText().toString());
    }

    private RecyclerView grid(imageActivity picker) {
        return picker.findViewById(R.id.recycler);
    }

    /**
     * Idles first so the grid is laid out; findViewHolderForAdapterPosition gives null for
     * positions not bound, so only visible cells can be fetched.
     */
    private View cell(imageActivity picker, int position) {
        idle();
        return grid(picker).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the tapped checkbox so the caller can read its checked state afterward.
     */
    private View check(imageActivity picker, int position) {
        View cb = cell(picker, position).findViewById(R.id.cb_check);
        cb.performClick();
        return cb;
    }

    /**
     * Turns expected paths into a list comparable with the result of the ImageItem overload below.
     */
    private static ArrayList<String> paths(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) list.add(p);
        return list;
    }

    private static ArrayList<String> paths(ArrayList<ImageItem> items) {
        ArrayList<String> list = new ArrayList<>();
        for (ImageItem item : items) list.add(item.path);
        return list;
    }

    /**
     * Runs every task queued on the main looper up to now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A recorder that, as on a phone, leaves the clip at its output path. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            super.start();
            try {
                Files.write(new File(getOutputPath()).toPath(), new byte[16]);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The phone's media store: the rows a test inserts, as MediaStore serves them. */
    public static class Media extends ContentProvider {
        /**
         * In-memory database made in onCreate and closed by the test's tearDown.
         */
        private SQLiteDatabase db;

        /**
         * Column names match the MediaColumns keys add uses. The table names are path segment 1 of
         * the images and video content URIs.
         */
        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, date_added INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended; a failed insert returns -1, which is
            // appended as is.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates nothing and reports zero rows.
            return 0;
        }
    }
}
