/*
 * Runs a camera screen inside imageActivity: tapping the CameraProgressBar takes photos up to
 * maxShootNum, and long-pressing it records one video of at most 30 seconds, but only while no
 * photo has been taken yet. Preview, capture, flash, facing and zoom go through the CameraManager
 * singleton, and a recorded clip plays back on the same TextureView through MediaPlayerManager.
 * Photos collect in mShootPhotoData, which is shown as a horizontal strip; refresh keeps the
 * strip, the remaining-count text and the confirm button in step with that list. The camera is
 * opened in onResume, either directly or through the SurfaceTexture listener, and is closed in
 * onPause, which also stops any recording. Results are then handled in ImageDisposeActivity or
 * VideoDisposeActivity, or returned straight to the host activity.
 */
package com.lzy.imagepicker.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImageDisposeActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.VideoDisposeActivity;
import com.lzy.imagepicker.adapter.CaneraShootAdapter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.camera.CameraManager;
import com.lzy.imagepicker.camera.CameraProgressBar;
import com.lzy.imagepicker.camera.CameraView;
import com.lzy.imagepicker.camera.MediaPlayerManager;
import com.lzy.imagepicker.frame.utils.FileUtils;
import com.lzy.imagepicker.imageActivity;
import com.lzy.imagepicker.util.Utils;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 描    述：可选张数拍照和拍视频
 */

@SuppressLint("ValidFragment")
public class CameraFragment extends Fragment implements View.OnClickListener, CaneraShootAdapter.CaneraAdapterCallBack {

    public static final int REQUEST_PHOTO = 1;
    public static final int REQUEST_VIDEO = 2;
    /**
     * The recording length is driven by a 100 ms tick: 30000 / PLUSH_PROGRESS gives 300 ticks,
     * which is also the progress bar's maximum.
     */
    private final static int MAX_RECORD_TIME = 30 * 1000;//拍摄最大时间
    private final static int MIN_RECORD_TIME = 3 * 1000;//拍摄最小时间
    /**
     * Timer period in milliseconds; one tick adds one progress unit and one tenth of a second to
     * the on-screen time.
     */
    private final static int PLUSH_PROGRESS = 100;

    //设置拍照最大张数
    private int maxShootNum = 10;

    private View mView;

    private Context mContext;
    private FragmentActivity mActivity;
    private TextureView mTextureView;
    private CameraView mCameraView;
    private CameraProgressBar mProgressbar;
    private RelativeLayout rl_camera;
    private ImageView iv_facing, iv_close, iv_choice;
    private TextView tv_flash;
    private TextView mProgressbar_text;
    private TextView mRecordTiemText, mShootNumText;//倒计时；
    private LinearLayout mRecordingLayout;//录制中布局
    private RelativeLayout mLayout_preview;

    private RecyclerView mPreview_recycler;
    private CaneraShootAdapter mCaneraShootAdapter;

    //拍摄照片显示列表
    private ArrayList<ImageItem> mShootPhotoData;

    //相机管理类
    private CameraManager cameraManager;
    /**
     * Set when a long press starts recording and cleared only by the close button; while it is
     * non-null, showing the surface plays this file instead of opening the camera.
     */
    private String recorderPath;
    private MediaPlayerManager playerManager;
    //拍照状态
    private boolean isPhotoTakingState;    // 是否是拍摄照片状态

    //是否开始拍摄视频
    private boolean isSupportRecord;
    /**
     * True from startMediaRecord until stopRecorder; onPause checks it to stop a recording that is
     * still running.
     */
    private boolean isRecording;

    private Subscription progressSubscription;
    private Subscription takePhotoSubscription;

    /**
     * Recorded length in milliseconds, computed as progress units times 100 in stopRecorder just
     * before the bar is reset.
     */
    private int recordSecond;

    //拍摄的视频文件
    private File mVecordFile = null;

    //是否可以拍摄
    private boolean isCanVideo = true;

    /**
     * Takes the host directly and casts it to imageActivity, so any other host type throws
     * ClassCastException. maxShootNum keeps its default of 10 here unless setMaxShootNum is
     * called.
     */
    @SuppressLint("ValidFragment")
    public CameraFragment(FragmentActivity activity) {
        mActivity = activity;
        isCanVideo = !((imageActivity) mActivity).isHaveViedo();
    }

    /**
     * The system restores the fragment through this constructor, with the limit imageActivity sets.
     */
    public CameraFragment() {
        maxShootNum = ImagePicker.getInstance().getSelectLimit();
    }

    /**
     * Repeats the host setup from the one-argument constructor, so a fragment created through the
     * no-argument constructor also gets mActivity and isCanVideo before its views are built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        isCanVideo = !((imageActivity) mActivity).isHaveViedo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView finds the views that initData configures, and initData
        // creates the adapter that initClick registers with.
        mView = inflater.inflate(R.layout.fragment_camera, container, false);
        mContext = getContext();
        initView();
        initData();
        initClick();
        return mView;
    }

    private void initView() {
        mTextureView = mView.findViewById(R.id.mTextureView);
        mCameraView = mView.findViewById(R.id.mCameraView);
        mProgressbar = mView.findViewById(R.id.mProgressbar);
        mProgressbar_text = mView.findViewById(R.id.mProgressbar_text);
        rl_camera = mView.findViewById(R.id.rl_camera);
        iv_close = mView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        iv_choice = mView.findViewById(R.id.iv_choice);
        iv_choice.setOnClickListener(this);
        iv_facing = mView.findViewById(R.id.iv_facing);
        iv_facing.setOnClickListener(this);
        tv_flash = mView.findViewById(R.id.tv_flash);
        tv_flash.setOnClickListener(this);
        mRecordTiemText = mView.findViewById(R.id.recordTiemText);
        mRecordingLayout = mView.findViewById(R.id.recordLayout);
        mShootNumText = mView.findViewById(R.id.shootNumText);
        mLayout_preview = mView.findViewById(R.id.layout_preview);

        mPreview_recycler = mView.findViewById(R.id.preview_recycler);
    }


    /**
     * Wires the singleton managers, shows the flash and facing controls only when the camera
     * supports them, and builds the empty photo strip.
     */
    protected void initData() {
        cameraManager = CameraManager.getInstance(mActivity.getApplication());
        playerManager = MediaPlayerManager.getInstance(mActivity.getApplication());

        // On a fresh fragment no long press has happened yet, so isSupportRecord is still false
        // and type 0 is passed.
        cameraManager.setCameraType(isSupportRecord ? 1 : 0);
        tv_flash.setVisibility(cameraManager.isSupportFlashCamera() ? View.VISIBLE : View.GONE);
        setCameraFlashState();
        iv_facing.setVisibility(cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
        // The whole top control row is hidden when neither flash nor a front camera is available.
        rl_camera.setVisibility(cameraManager.isSupportFlashCamera() || cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
        // 30000 / 100 = 300, so the bar fills after exactly the 300 timer ticks scheduled in
        // onLongClick.
        mProgressbar.setMaxProgress(MAX_RECORD_TIME / PLUSH_PROGRESS);
        mProgressbar.setOnProgressTouchListener(progressTouchListener);
        //预览相片
        mShootPhotoData = new ArrayList<ImageItem>();
        mCaneraShootAdapter = new CaneraShootAdapter(getContext(), mShootPhotoData);
        mPreview_recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mPreview_recycler.addItemDecoration(new GridSpacingItemDecoration(Utils.dp2px(mContext, 5), Utils.dp2px(mContext, 5), true));
        mPreview_recycler.setAdapter(mCaneraShootAdapter);
        ((SimpleItemAnimator) mPreview_recycler.getItemAnimator()).setSupportsChangeAnimations(false);


        //设置提示文输出
        if (isCanVideo) {
            mProgressbar_text.setText(R.string.canVideoTip);
        } else {
            mProgressbar_text.setText(R.string.notCanVideoTip);

        }

    }

    public void initClick() {
        mCaneraShootAdapter.setCaneraCallBack(this);
    }

    /**
     * progressbar的点击事件
     */
    private CameraProgressBar.OnProgressTouchListener progressTouchListener = new CameraProgressBar.OnProgressTouchListener() {
        // A tap takes a photo only while a slot is left; with maxShootNum 10 and 10 photos, 10 -
        // 10 is not above 0, so nothing happens.
        @Override
        public void onClick(CameraProgressBar mProgressBar) {
            //拍照
            if (maxShootNum-mShootPhotoData.size()>0) {
                cameraManager.takePhoto(callback);
            }

        }

        // Starts a video only if no photo has been taken and the host allows video. The file path
        // is kept in both recorderPath and mVecordFile so that stopRecorder and the surface
        // listener can find the clip later.
        @Override
        public void onLongClick(CameraProgressBar mProgressBar) {
            //长按，启动定时器，开始刷新进度条
            if (mShootPhotoData.size() <= 0 && isCanVideo) {
                mProgressbar_text.setVisibility(View.GONE);
                isSupportRecord = true;
                rl_camera.setVisibility(View.GONE);
                recorderPath = FileUtils.getUploadVideoFile(mContext);
                mVecordFile = new File(recorderPath);
                cameraManager.startMediaRecord(recorderPath);
                isRecording = true;
                int times = MAX_RECORD_TIME / PLUSH_PROGRESS;
                mRecordingLayout.setVisibility(View.VISIBLE);
                mRecordTiemText.setText(R.string.initRecord);
                mProgressbar_text.setVisibility(View.GONE);
                // Emits every 100 ms on the main thread and stops after 300 values; onCompleted
                // then ends the recording automatically at 30 seconds if the user is still
                // pressing.
                progressSubscription = Observable.interval(PLUSH_PROGRESS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).take(times).subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        stopRecorder(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long value) {
                        int progress = mProgressbar.getProgress();
                        mProgressbar.setProgress(++progress);

                        // The tick index is shown in seconds: value 0 shows "0.0" and value 155
                        // shows "15.5", while the last tick, 299, shows "29.9".
                        mRecordTiemText.setText((value + 0.0f) / 10 + "");

                    }
                });
            }

        }

        @Override
        public void onZoom(boolean isZoomIn) {
            //缩放
            cameraManager.handleZoom(isZoomIn);
        }

        // Runs on release whether or not a recording was started. stopRecorder is called before
        // the timer is cancelled, so it reads the progress reached at release.
        @Override
        public void onLongClickUp(CameraProgressBar mProgressBar) {
            //结束长按
            isSupportRecord = false;
            mRecordingLayout.setVisibility(View.GONE);
            mRecordTiemText.setText(R.string.initRecord);
            mProgressbar_text.setVisibility(View.VISIBLE);
            stopRecorder(true);
            if (progressSubscription != null) {
                progressSubscription.unsubscribe();
            }

        }

        @Override
        public void onPointerDown(float pointX, float pointY) {
            if (mTextureView != null) {
                // Only forwards the touch position to the CameraView overlay as the focus point;
                // it does not itself call CameraManager.
                mCameraView.setFoucsPoint(new PointF(pointX, pointY));
            }
        }
    };

    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        // Fires once the TextureView has a surface. If a clip was recorded, the shooting controls
        // are hidden and the clip plays; otherwise the camera opens at the view's size.
        public void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int width, int height) {
            if (recorderPath != null) {
                iv_choice.setVisibility(View.VISIBLE);
                setTakeButtonShow(false);
                playerManager.playMedia(new Surface(surfacetexture), recorderPath);
            } else {
                setTakeButtonShow(true);
                cameraManager.openCamera(surfacetexture, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surftexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself once it is
            // destroyed.
            return true;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surftexture) {
        }
    };

    //拍照回调
    private Camera.PictureCallback callback = new Camera.PictureCallback() {
        // Saves the shot and adds it to the strip, or disables the shutter when the list is
        // already full; itemBack turns the shutter back on after a deletion.
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {

            // With android.hardware.Camera the preview stops after a picture is taken, so it is
            // restarted first to keep the viewfinder live.
            cameraManager.restartPreview();

            final String fileTempPath = FileUtils.getUploadPhotoFile(mContext);
            if (mShootPhotoData.size() < maxShootNum) {
                FileUtils.savePhoto(fileTempPath, data, cameraManager.isCameraFrontFacing());
                ImageItem imageItem = new ImageItem();
                imageItem.type = 0;
                imageItem.path = fileTempPath;
                imageItem.addTime = System.currentTimeMillis();
                // Stores the length of the JPEG bytes delivered by the callback, not the length of
                // the file written by savePhoto.
                imageItem.size = data.length;
                mShootPhotoData.add(imageItem);
                refresh();
            } else {
                mProgressbar.setEnabled(false);
            }

        }
    };


    /**
     * Mirrors the CameraManager flash mode onto the button: 1 selects it, 2 deselects it, and any
     * other value leaves the previous look unchanged.
     */
    private void setCameraFlashState() {
        int flashState = cameraManager.getCameraFlash();
        switch (flashState) {
            case 1:
                tv_flash.setSelected(true);
                break;
            case 2:
                tv_flash.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * true restores the shooting controls (the top row again only if flash or facing is
     * supported), and false hides them all, including the remaining-count text, while a clip is
     * played back.
     */
    private void setTakeButtonShow(boolean isShow) {
        if (isShow) {
            mProgressbar.setVisibility(View.VISIBLE);
            mProgressbar_text.setVisibility(View.VISIBLE);
            rl_camera.setVisibility(cameraManager.isSupportFlashCamera() || cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
        } else {
            mProgressbar_text.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            rl_camera.setVisibility(View.GONE);
            mShootNumText.setVisibility(View.GONE);
        }
    }

    /**
     * 结束录屏
     */
    private void stopRecorder(boolean isPlayer) {
        // Clears the flag first so that a second stop from onPause is skipped. When isPlayer is
        // true and the clip file exists, it is wrapped as a type 1 ImageItem and sent to
        // VideoDisposeActivity with request 1004.
        isRecording = false;
        cameraManager.stopMediaRecord();
        if (isPlayer && mVecordFile != null && mVecordFile.exists()) {
            //对录制的视频进行裁剪
            ImageItem mImageItem = new ImageItem();
            mImageItem.path = mVecordFile.getPath();
            mImageItem.type = 1;
            mImageItem.size = mVecordFile.length();
            mImageItem.name = mVecordFile.getName();
            final Intent videoItem = new Intent(getContext(), VideoDisposeActivity.class);
            videoItem.putExtra(VideoDisposeActivity.VIDEOSTRDATA, mImageItem);
            startActivityForResult(videoItem, 1004);
        }
        // Must be read before reset: for example, releasing after 150 ticks gives 150 * 100 =
        // 15000 ms.
        recordSecond = mProgressbar.getProgress() * PLUSH_PROGRESS;
        mProgressbar.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When coming back from onPause the surface usually still exists and
        // onSurfaceTextureAvailable will not fire again, so the camera or the playback is started
        // directly. On first show the listener is registered and does the same work later.
        if (mTextureView.isAvailable()) {
            if (recorderPath != null) {
                setTakeButtonShow(false);
                playerManager.playMedia(new Surface(mTextureView.getSurfaceTexture()), recorderPath);
            } else {
                setTakeButtonShow(true);
                cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            }
        } else {
            mTextureView.setSurfaceTextureListener(listener);
        }
    }

    @Override
    public void onPause() {
        // Cancelling the timer first keeps its onCompleted from calling stopRecorder(true).
        // Recording is stopped with false, so no editing screen opens while pausing.
        if (progressSubscription != null) progressSubscription.unsubscribe();
        if (takePhotoSubscription != null) takePhotoSubscription.unsubscribe();
        if (isRecording) {
            stopRecorder(false);
        }
        // The camera and the player are released on every pause and reopened in onResume or in the
        // surface listener.
        cameraManager.closeCamera();
        playerManager.stopMedia();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageDisposeActivity deletes from the shared shot list, so the strip and counter follow it.
        refresh();
    }

    @Override
    public void onDestroy() {
        // Detaches the zoom listener from the CameraView when the fragment is destroyed.
        mCameraView.removeOnZoomListener();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close works in three steps: with a recorded clip it deletes the file and goes back to
        // live preview; with isPhotoTakingState set it restores the controls and preview;
        // otherwise it finishes the host.
        if (id == R.id.iv_close) {
            if (recorderPath != null) {
                FileUtils.delteFiles(new File(recorderPath));
                recorderPath = null;
                recordSecond = 0;
                playerManager.stopMedia();
                setTakeButtonShow(true);
                cameraManager.openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            } else if (isPhotoTakingState) {
                isPhotoTakingState = false;
                setTakeButtonShow(true);
                cameraManager.restartPreview();
            } else {
                mActivity.finish();
            }
        } else if (id == R.id.iv_choice) {
            //选择拍摄的视频
            if (mShootPhotoData.size() > 0) {
                // Hands over the same list object, not a copy, so anything ImageDisposeActivity
                // removes is gone from mShootPhotoData as well.
                ImageDisposeActivity.mImageItems = mShootPhotoData;
                final Intent intent = new Intent(getContext(), ImageDisposeActivity.class);
                startActivityForResult(intent, 1004);
            } else if (recorderPath != null) {
                // A recorded clip skips the editing screen: a one-item list is returned under
                // "extra_result_items" with ImagePicker.RESULT_CODE_ITEMS, and the host is
                // finished.
                File file = new File(recorderPath);
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                ImageItem imageItem = new ImageItem();
                imageItem.path = file.getPath();
                imageItem.addTime = System.currentTimeMillis();
                imageItem.type = 1;
                imageItem.size = file.length();
                imageItems.add(imageItem);
                if (imageItems != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_result_items", imageItems);
                    ((Activity) mContext).setResult(ImagePicker.RESULT_CODE_ITEMS, resultIntent);
                    ((Activity) mContext).finish();
                }
            }
        } else if (id == R.id.tv_flash) {

            // Passes the current surface and size because CameraManager takes them in its flash
            // toggle; the button state is then read back from the manager.
            cameraManager.changeCameraFlash(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            setCameraFlashState();
        } else if (id == R.id.iv_facing) {
            // Also receives the surface and size in order to switch between front and back camera.
            cameraManager.changeCameraFacing(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    /**
     * 更改拍摄的照片列表
     */
    public void refresh() {

        // An empty list makes the strip INVISIBLE, which keeps its space in the layout, and hides
        // the counter and confirm button. Any photo shows all three.
        if (mShootPhotoData.size() <= 0) {
            mLayout_preview.setVisibility(View.INVISIBLE);
            mShootNumText.setVisibility(View.GONE);
            mShootNumText.setVisibility(View.GONE);
            iv_choice.setVisibility(View.GONE);
        } else {
            mLayout_preview.setVisibility(View.VISIBLE);
            iv_choice.setVisibility(View.VISIBLE);
            mShootNumText.setVisibility(View.VISIBLE);
        }
        // Shows the slots left: with maxShootNum 10 and 3 photos the text is "7".
        mShootNumText.setText((maxShootNum - mShootPhotoData.size()) + "");
        mCaneraShootAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemBack(View view, int possion) {
        // Only taps on the delete area remove an item. Removing one always frees a slot, so the
        // shutter that onPictureTaken may have disabled is enabled again.
        if (view.getId() == R.id.deleLayout) {
            mShootPhotoData.remove(possion);
            mProgressbar.setEnabled(true);
            refresh();
        }

    }

    /**
     * 设置最大拍摄张数
     *
     * @param maxShootNum
     */
    public void setMaxShootNum(int maxShootNum) {
        // Takes effect at the next tap and in the next refresh; the counter text is not updated
        // here.
        this.maxShootNum = maxShootNum;
    }
}
