/*
 * Lets the user pick images or a video, uploads each one in turn, and then posts a feedback entry
 * with the returned file URLs, the remark text and the contact field. Each picked item becomes a
 * display row in mImageItems and an upload task in mUpImageTaskList; the task carries the index of
 * its row. The upFielTask handler drains that queue one task at a time. Each message starts one
 * upload, and the upload callback sends the next message after a success or after the failure
 * dialog is answered. A video row gets two uploads: the file first, then a saved frame as its
 * cover, queued at the head so it runs next. checkReleaseStartChange enables the release button
 * when remark text is present and the queue and chain are idle.
 */
package com.example.uad.advertisingcontrol.my.Advice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.PublishedWorks.ImageDemoAdapter;
import com.example.uad.advertisingcontrol.PublishedWorks.ImageItemShowModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UpFile.UpFile;
import com.example.uad.advertisingcontrol.Util.UpFile.UpFileModel;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's add and delete callback and as the click listener for the release
 * button.
 */
public class PublishedAdvice extends AppCompatActivity implements ImageDemoAdapter.OnItemClick, View.OnClickListener {
    /**
     * Result code handed to setResult when a post succeeds and the user confirms the result
     * dialog.
     */
    public static int RESULTNUM = 10;

    /**
     * Upper bound on rows in the grid; addItem derives each pick's limit from it.
     */
    private int maxSelect = 9;
    private MaterialEditText mRemarkEditext;
    private RecyclerView showSelectRecyclerView;
    private Button mReleaseButton;
    private ImageDemoAdapter mImageDemoAdapter;
    /**
     * Display rows. The index of a row in this list is the position stored in its upload tasks.
     */
    private ArrayList<ImageItemShowModer> mImageItems;
    private ImagePicker imagePicker;
    private MaterialEditText contactInformation;
    /**
     * FIFO queue of uploads not yet started. The handler removes the head before uploading it, so
     * the upload in flight is no longer in this list.
     */
    private ArrayList<ImageItemTaskModer> mUpImageTaskList;

    /**
     * Set false at the start of every chain message and true only when a message finds the queue
     * empty. It therefore stays false during the upload in flight and while a failure dialog is
     * open.
     */
    private boolean isTaskFinish = true; //当前是否把图片全部上传完成


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published_advice);

        UltimateBar.newColorBuilder()
                .statusColor(ContextCompat.getColor(this, R.color.white))
                .build(this).apply();

        // Views must be found before initData attaches the adapter and initClick attaches
        // listeners.
        initView();
        initData();
        initClick();

    }

    public void initView() {
        showSelectRecyclerView = findViewById(R.id.showSelectRecyclerView);
        mReleaseButton = findViewById(R.id.releaseButton);
        mRemarkEditext = findViewById(R.id.remarkEditext);
        contactInformation = findViewById(R.id.contactInformation);
    }

    public void initData() {
        mImageItems = new ArrayList<>();
        mImageDemoAdapter = new ImageDemoAdapter(mImageItems, this);
        mImageDemoAdapter.setOnItemClick(this);
        mImageDemoAdapter.isShowAdd = true; //显示添加按钮
        mImageDemoAdapter.maxSelectNum = maxSelect;
        showSelectRecyclerView.setAdapter(mImageDemoAdapter);
        // Four cells per grid row.
        showSelectRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // ImagePicker is a shared instance, so addItem overwrites the limit set here before each
        // pick.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(GlideImageLoader.getInstance());
        imagePicker.setShowCamera(false);
        imagePicker.setSelectLimit(maxSelect);
        mUpImageTaskList = new ArrayList<>();
    }

    public void initClick() {
        mReleaseButton.setOnClickListener(this);

        // Every edit of the remark re-evaluates whether release is allowed; the other two
        // callbacks do nothing.
        mRemarkEditext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkReleaseStartChange();
            }
        });
    }

    /**
     * Called after remark edits, after a row is deleted, and when the upload chain ends.
     */
    private void checkReleaseStartChange() {
        boolean isCanRelease = true;
        // Release requires non-empty trimmed remark text. It also requires that no task is queued
        // and no chain is running.
        if (mRemarkEditext.getText().toString().trim().length() <= 0) {
            isCanRelease = false;
        }
        if (mUpImageTaskList.size() > 0 || !isTaskFinish) {
            isCanRelease = false;
        }

        if (isCanRelease) {
            mReleaseButton.setEnabled(true);
        } else {
            mReleaseButton.setEnabled(false);
        }
    }

    //图片控件--添加图片按钮点击
    @Override
    public void addItem() {
        // Example: with 3 rows shown and maxSelect 9, at most 6 more items can be picked.
        imagePicker.setSelectLimit(maxSelect - mImageItems.size());
        //打开选择,本次允许选择的数量
        Intent intent = new Intent(this, imageActivity.class);
        // Passes whether a video row already exists, as computed by checkHastVideo.
        intent.putExtra("ISVIDEO", this.checkHastVideo());
        // Request code 100 is the only one onActivityResult acts on.
        startActivityForResult(intent, 100);
    }

    //图片控件--删除按钮点击
    @Override
    public void delectItem(int possion) {
        // Queued tasks address rows by index, and a removal shifts the later rows. The check
        // allows removal only while no chain is running.
        if (isTaskFinish) {
            mImageItems.remove(possion);
            mImageDemoAdapter.notifyDataSetChanged();
            checkReleaseStartChange();
        } else {
            new MaterialDialog.Builder(this).content("当前还有任务在上传不能删除").show();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> iamgeItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                for (int i = 0; i < iamgeItems.size(); i++) {
                    ImageItem mImageItem = iamgeItems.get(i);
                    // The position is the index the new row gets a few lines below. With 2 rows
                    // present, three picked items get positions 2, 3 and 4.
                    mUpImageTaskList.add(new ImageItemTaskModer(mImageItems.size(), mImageItem));

                    ImageItemShowModer imageItemShowModer = new ImageItemShowModer();
                    imageItemShowModer.setImageItem(mImageItem);
                    // New rows start as not uploaded with progress 0 until the upload callback
                    // updates them.
                    imageItemShowModer.setUpFielSuccessful(false);
                    imageItemShowModer.setUpFielProgress(0);
                    mImageItems.add(imageItemShowModer);
                }
                mImageDemoAdapter.notifyDataSetChanged();
                // If a chain is already running, nothing new is sent; the new tasks are picked up
                // as the running chain reaches them.
                startTaskList(1);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the first chain message only when no chain is running, so a second chain is not
     * started alongside one in progress.
     */
    private void startTaskList(int upThreadNum) {
        if (isTaskFinish) {
            upFielTask.obtainMessage().sendToTarget();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.releaseButton:
                releaseWorks();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler upFielTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            isTaskFinish = false;
            // An empty queue ends the chain, marks it finished and lets the release button be
            // re-enabled.
            if (mUpImageTaskList.size() == 0) {
                isTaskFinish = true;
                checkReleaseStartChange();
                Log.i("nate", "全部任务已经执行完了");
                return;
            }

            final ImageItemTaskModer imageItemTaskModer = mUpImageTaskList.get(0);
            // The task is removed before uploading, so a retry can re-add it at the tail.
            mUpImageTaskList.remove(0);

            ImageItem imageItem = imageItemTaskModer.mImageItem;
            final int upItmePossion = imageItemTaskModer.possion;

            File file = new File(imageItem.path);


            UpFile upFile = new UpFile(PublishedAdvice.this);
            Map<String, String> map = new HashMap<String, String>();
            // The session token from ShareManager goes with every upload.
            map.put("token", ShareManager.getInstance().getToken());

            UpFileModel upFileModel = new UpFileModel();
            upFileModel.setFile(file);


            String url = "";
            // Type 0 goes to the feedback image endpoint with field id img; any other type goes to
            // the video endpoint with field id video. Cover tasks are built with type 0, so covers
            // use the image endpoint.
            if (imageItem.type == 0) {
                url = UrlDate.UPLOADFEEDBACKIMG;
                upFileModel.setId("img");
                upFileModel.setFileType(0);
            } else {
                url = UrlDate.UPLOADFEEDBACKVIDEO;
                upFileModel.setId("video");
                upFileModel.setFileType(1);
            }
            // Callback message codes: what 1 is a failure with a message string, 2 is a success
            // with the JSON response string, and 3 is progress in arg1.
            upFile.upFileWithProgress(PublishedAdvice.this, url, map, upFileModel, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            Log.i("nate", "上传失败:" + upItmePossion + " result" + msg.obj);
                            // The dialog cannot be cancelled, so the chain waits until a button is
                            // pressed. The next message is sent whichever button is chosen.
                            new MaterialDialog.Builder(PublishedAdvice.this).title("上传失败").content((String) msg.obj).positiveText("重试").negativeText("取消").cancelable(false).onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Retry appends the same task at the tail, behind everything
                                    // already queued. Cancel drops it, and the row stays marked
                                    // not uploaded.
                                    if (which == DialogAction.POSITIVE) {
                                        //重试
                                        mUpImageTaskList.add(imageItemTaskModer);
                                    } else if (which == DialogAction.NEGATIVE) {
                                        //取消
                                    }
                                    mImageItems.get(upItmePossion).setUpFielSuccessful(false);
                                    upFielTask.obtainMessage().sendToTarget();
                                }
                            }).show();
                            break;
                        case 2:
                            Log.i("nate", "上传成功:" + upItmePossion);
                            // The row at the task's position receives the result; for a cover task
                            // this is the video's row.
                            ImageItemShowModer imageItemShowModer = mImageItems.get(upItmePossion);
                            imageItemShowModer.setUpFielSuccessful(true);
                            imageItemShowModer.setUpState(false);
                            try {
                                JSONObject dataJson = new JSONObject((String) msg.obj);
                                // A video row sees two successes. The first finds no URL yet and
                                // stores the video path in upImageUrl. The second comes from the
                                // cover task and stores its path as coverUrl. Image rows always
                                // take the else branch.
                                if (imageItemShowModer.getUpImageUrl() != null && imageItemShowModer.getImageItem().type == 1) {
                                    //如果 视频播放地址上传地址 不能为空,且是 视频上传 返回的地址为 封面地址
                                    imageItemShowModer.setCoverUrl(dataJson.getJSONObject("resultData").getString("path"));
                                } else {
                                    imageItemShowModer.setUpImageUrl(dataJson.getJSONObject("resultData").getString("path"));
                                }
                            } catch (JSONException e) {
                                // If the response cannot be parsed, the URL stays unset.
                                // releaseWorks then skips the row even though it is marked
                                // successful.
                                e.printStackTrace();
                            }

                            // Checked after both the video upload and its cover upload. Once the
                            // cover URL is stored, the condition fails and no further cover task
                            // is queued.
                            if (imageItemShowModer.getImageItem().type == 1 && imageItemShowModer.getCoverUrl() == null) {
                                // 如果是视频,且没有视频封面地址 添加视频封面上传任务
                                upVideoCover(upItmePossion);
                            }

                            mImageDemoAdapter.notifyItemChanged(upItmePossion, "upItem");
                            // Sent only after the result is stored and any cover task is at the
                            // head of the queue, so the cover upload runs next.
                            upFielTask.obtainMessage().sendToTarget();

                            break;
                        case 3:
                            // Progress updates change the row but do not advance the chain.
                            mImageItems.get(upItmePossion).setUpFielProgress(msg.arg1);
                            mImageDemoAdapter.notifyItemChanged(upItmePossion, "upItem");
                            break;
                    }
                }
            });
        }
    };


    /**
     * Queues the cover at index 0 so it runs before other pending tasks. It reuses the video row's
     * position so the success branch stores the result on that row as coverUrl.
     */
    public void upVideoCover(int possion) {
        ImageItemShowModer imageItemShowModer = mImageItems.get(possion);
        File file = getVideoImgae(imageItemShowModer.getImageItem().path);
        // Without a saved frame no cover task is queued, and the feedback goes without a cover.
        if (file == null) {
            return;
        }
        ImageItem imageItem = new ImageItem();
        // Type 0 routes the cover to the image endpoint.
        imageItem.type = 0;
        imageItem.path = file.getPath();
        ImageItemTaskModer imageItemTaskModer = new ImageItemTaskModer(possion, imageItem);
        mUpImageTaskList.add(0, imageItemTaskModer);
    }

    //发表按钮点击
    public void releaseWorks() {
        // Disabled at once. It is enabled again when the post response arrives, or by
        // checkReleaseStartChange when a chain ends.
        mReleaseButton.setEnabled(false);
        Map<String, String> map = new HashMap<>();

        // The upload currently in flight has already been removed from the queue, so a running
        // chain is checked as well.
        if (mUpImageTaskList.size() > 0 || !isTaskFinish) {
            new MaterialDialog.Builder(this)
                    .content("当前还有图片正在上传!")
                    .positiveText("确定")
                    .show();
        } else {

            String imgs = "";
            String video = "";
            String videoCover = "";
            // Only rows marked successful and holding a URL are posted. Example: images a and b
            // plus a video v with cover c give imgs "a,b", video "v" and video_img "c". If more
            // than one video row qualifies, the last one is used.
            for (ImageItemShowModer imageItemShowModer : mImageItems) {
                if (imageItemShowModer.isUpFielSuccessful() && imageItemShowModer.getUpImageUrl() != null) {
                    if (imageItemShowModer.getImageItem().type == 0) {
                        // The comma goes before every image but the first, so no trailing comma
                        // remains when the last row is a video or was skipped.
                        if (!imgs.equals("")) {
                            imgs += ",";
                        }
                        imgs += imageItemShowModer.getUpImageUrl();
                    } else if (imageItemShowModer.getImageItem().type == 1) {
                        video = imageItemShowModer.getUpImageUrl();
                        videoCover = imageItemShowModer.getCoverUrl();

                    }
                }
            }

            map.put("type", "andoid");


            // video_img is added only when a cover URL exists. Otherwise a dialog reports the
            // missing cover and the request is still sent.
            if (!video.equals("")) {
                map.put("video", video);
                if (videoCover != null) {
                    map.put("video_img", videoCover);
                } else {
                    new MaterialDialog.Builder(this)
                            .content("缺少视频封面图片")
                            .show();
                }
            }

            if (!imgs.equals("")) {
                map.put("imgs", imgs);
            }

            String remarkStr = mRemarkEditext.getText().toString().trim();
            // An empty trimmed remark shows a dialog and leaves content out of the map.
            if (!remarkStr.equals("")) {
                map.put("content", remarkStr);
            } else {
                new MaterialDialog.Builder(this)
                        .content("请输入反馈信息")
                        .show();
            }

            // Contact is sent untrimmed, even when empty.
            map.put("contact", contactInformation.getText().toString());


            // The handler first re-enables the button, then acts on the response code.
            OkHttpRequest.getInstance().postRequest(UrlDate.ADDFEEDBACK, map, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mReleaseButton.setEnabled(true);
                    // msg.obj is read as a ResponseModer for every code.
                    ResponseModer responseModer = (ResponseModer) msg.obj;
                    switch (msg.what) {
                        // Code 0 shows the result message; once it is confirmed, RESULTNUM is
                        // returned to the caller and the screen closes. Any other code only shows
                        // the message.
                        case 0:
                            new MaterialDialog.Builder(PublishedAdvice.this)
                                    .content(responseModer.getResultMsg())
                                    .positiveText("确定")
                                    .cancelable(false)
                                    .onAny(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            if (which == DialogAction.POSITIVE) {
                                                setResult(PublishedAdvice.RESULTNUM, new Intent());
                                                finish();
                                            }
                                        }
                                    })
                                    .show();
                            break;
                        default:
                            new MaterialDialog.Builder(PublishedAdvice.this)
                                    .content(responseModer.getResultMsg())
                                    .show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * The first frame returned by getFrameAtTime is saved as a PNG to be used as the video cover.
     * If no frame is read or saving throws, null is returned.
     */
    public File getVideoImgae(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        //根据文件路径获取缩略图
        mmr.setDataSource(path);
        //获取视频帧图片
        Bitmap bitmap = mmr.getFrameAtTime();
        File file = null;
        try {
            // Every cover is passed to saveFile under the same name, "videoCover.png".
            file = UpFile.saveFile(bitmap, "videoCover.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }


    /**
     * Returns true as soon as any row holds a video (type 1); addItem passes the result to the
     * picker as ISVIDEO.
     */
    public boolean checkHastVideo() {
        boolean has = false;
        for (ImageItemShowModer imageItemShowModer : mImageItems) {
            if (imageItemShowModer.getImageItem().type == 1) {
                has = true;
                break;
            }
        }
        return has;
    }


    /**
     * 上传图片任务
     */
    class ImageItemTaskModer {
        /**
         * Index in mImageItems of the row that receives this task's result; a cover task carries
         * its video row's index.
         */
        public int possion;
        /**
         * The file to upload; its type selects the upload endpoint.
         */
        public ImageItem mImageItem;

        public ImageItemTaskModer(int possion, ImageItem imageItem) {
            this.possion = possion;
            this.mImageItem = imageItem;
        }
    }


}
