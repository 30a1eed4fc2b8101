/*
 * Plays the video described by the ImageItem passed in the intent, looping it, and lets the user
 * pick a cover frame from the first 10 seconds with a seek bar. Tapping the cover layout enters
 * pick mode: the video pauses and the seek bar and confirm button appear. Confirming stores the
 * chosen millisecond offset in the item's coverTime, refreshes the cover preview and restarts
 * playback. nextImage returns the item, wrapped in a one-element list, under the same extra key
 * and result code that ImageDisposeActivity uses.
 */
package com.lzy.imagepicker;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoDisposeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key for the ImageItem this screen shows.
     */
    public static String VIDEOSTRDATA = "VIDEOSTRDATA";
    private VideoView mVideoView;
    private ImageItem mImageItem;

    //封面
    private ImageView coverImage;

    private LinearLayout coverLayout;
    private ImageView coverConfirm;//确定选取封面

    //拖动条
    private SeekBar videoSeekBar;

    /**
     * In milliseconds, so 10 seconds; the seek bar's range never goes past this.
     */
    private int coverMaxSelectTime = 10*1000;//封面可选择时长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_dispose);

        // May be null; the screen then closes, as it has no video to show.
        mImageItem = (ImageItem) getIntent().getSerializableExtra(VideoDisposeActivity.VIDEOSTRDATA);
        if (mImageItem == null) {
            finish();
            return;
        }

        // Every later step uses views that initView finds, so it must run first.
        initView();
        initClick();
        initVideoPath();
        initVideoSeekBar();

    }

    public void initView() {
        mVideoView = findViewById(R.id.vdvwFilm);
        coverImage = findViewById(R.id.coverImage);

        videoSeekBar = findViewById(R.id.videoSeekBar);

        coverConfirm = findViewById(R.id.coverConfirm);
        coverLayout = findViewById(R.id.coverLayout);
    }

    public void initClick(){

        coverLayout.setOnClickListener(this);
        coverConfirm.setOnClickListener(this);

    }

    public void initVideoPath() {
        if (mImageItem != null) {
            File file = new File(mImageItem.path);
            // If the file is missing, nothing plays and no cover is set, but initVideoSeekBar
            // still runs.
            if (file.exists()) {
                // Initial cover preview requested at offset 0; onClick asks for it again at the
                // offset the user confirms.
                coverImage.setImageBitmap(Utils.getVideoImgae(mImageItem.path,0));

                mVideoView.setVideoPath(file.getPath());
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Looping is set only once the player is prepared, which is why it is done
                        // in this listener.
                        player.setLooping(true);
                    }
                });
                mVideoView.requestFocus();
                mVideoView.start();
            }
        }
    }


    public void initVideoSeekBar(){

        // A separate player, used only to read the duration; prepare() runs synchronously on the
        // main thread.
        MediaPlayer player=new MediaPlayer();
        try {
            player.setDataSource(mImageItem.path);
            player.prepare();
            long maxTime = player.getDuration();
            Log.i("alex","maxTime:"+maxTime);

            // Example: a 25000 ms video gives a max of 10000, and a 6000 ms video gives a max of
            // 6000, so seek bar progress is always a valid millisecond offset.
            if (maxTime>=coverMaxSelectTime){
                videoSeekBar.setMax(coverMaxSelectTime);
            }else{
                // The cast is lossless here, because maxTime is below 10000.
                videoSeekBar.setMax((int)maxTime);
            }

            videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Progress is used directly as milliseconds. fromUser is ignored, so changes
                    // made in code also seek.
                    mVideoView.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (IOException e) {
            // On a read failure, the seek bar gets neither the duration-based max nor the
            // listener.
            e.printStackTrace();
        } finally {
            // only needed to read the duration
            player.release();
        }

    }


    public void back(View view) {
        finish();
    }

    /**
     * The item carries whatever coverTime was last confirmed.
     */
    public void nextImage(View view) {
        ArrayList<ImageItem> mImageItems = new ArrayList<ImageItem>();
        mImageItems.add(mImageItem);

        Intent mIntent = new Intent();
        mIntent.putExtra("extra_result_items", mImageItems);
        setResult(ImagePicker.RESULT_CODE_ITEMS, mIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate may finish before initView runs, and then mVideoView is still null.
        if (this.mVideoView != null) {
            this.mVideoView.suspend();
        }
    }

    @Override
    public void onClick(View view) {
        if (view==coverLayout){
            // Enters cover-pick mode: the seek bar and confirm button appear and playback pauses
            // at the bar's current offset.
            coverLayout.setVisibility(View.GONE);
            videoSeekBar.setVisibility(View.VISIBLE);
            coverConfirm.setVisibility(View.VISIBLE);

            mVideoView.seekTo(videoSeekBar.getProgress());
            mVideoView.pause();

        }else if (view==coverConfirm){
            // The seek bar's progress in milliseconds becomes the cover time; the preview is then
            // fetched at that same offset and the video replays from the start.
            int progressCover = videoSeekBar.getProgress();
            setCoverTime(progressCover);

            videoSeekBar.setVisibility(View.GONE);
            coverLayout.setVisibility(View.VISIBLE);

            coverImage.setImageBitmap(Utils.getVideoImgae(mImageItem.path,progressCover));

            mVideoView.seekTo(0);
            mVideoView.start();

            coverConfirm.setVisibility(View.GONE);

        }
    }

    public void setCoverTime(int coverCaptureTime){
        mImageItem.coverTime = coverCaptureTime;
    }
}
