/*
 * Lets the user pick up to nine images or videos, uploads each one to the server, then posts a
 * work with a description, a category and a public flag. Picked files are held in two lists.
 * mImageItems drives the grid adapter and keeps each file's upload state and returned URLs.
 * mUpImageTaskList queues pending uploads by their index in mImageItems. The upFielTask handler
 * drains that queue one file at a time, re-posting itself after each success or failure dialog,
 * and queues a cover frame right after each video; releaseWorks submits only once the queue is
 * idle and every required field is set.
 */
package com.example.uad.advertisingcontrol.PublishedWorks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.SpacesItemDecoration;
import com.example.uad.advertisingcontrol.Util.UpFile.UpFile;
import com.example.uad.advertisingcontrol.Util.UpFile.UpFileModel;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;
import com.lzy.imagepicker.util.Utils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发布作品页面
public class PublishedWorks extends AppCompatActivity implements ImageDemoAdapter.OnItemClick, View.OnClickListener {
    /**
     * Caps both the grid and the picker; addItem lowers the picker limit to the slots still free.
     */
    private int maxSelect = 9;//最多选择图片个数
    private RecyclerView showSelectRecyclerView;
    /**
     * Entries are taken from the front; a retried failure goes to the back and a video cover goes
     * to the front.
     */
    private ArrayList<ImageItemTaskModer> mUpImageTaskList;//等待上传的图片队列
    /**
     * Display list for the adapter; queued tasks and running upload callbacks point at its
     * indexes, so items must keep their positions while uploads are pending.
     */
    private ArrayList<ImageItemShowModer> mImageItems;
    private ImageDemoAdapter mImageDemoAdapter;
    private ImagePicker imagePicker;
    private Button mReleaseButton;
    private Switch mIsPublicSwitch;
    private MaterialEditText mRemarkEditext;
    /**
     * True while no upload loop is running; the first queue message sets it false, and it becomes
     * true again only when the loop finds the queue empty.
     */
    private boolean isTaskFinish = true;
    private TextView typeText;
    public RelativeLayout typeLayout;
    /**
     * Server id of the chosen category, or -1 while none is chosen; both the button check and
     * releaseWorks treat -1 as missing.
     */
    public int selectType = -1;
    /**
     * Result code handed back to the caller after a work is published successfully.
     */
    public static int RESULTNUM = 10;
    public ArrayList<WorksTypeModer> mWorksTypeModers;//作品类型列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_demo);

        UltimateBar.newTransparentBuilder()
                .statusAlpha(100)
                .navAlpha(100)
                .applyNav(true)
                .build(this)
                .apply();

        // initView must run first because initData and initClick use the views it looks up; the
        // category list loads last and asynchronously, so the type dialog stays empty until the
        // reply arrives.
        initView();
        initData();
        initClick();
        loadWorksType();
    }

    public void initView() {
        showSelectRecyclerView = findViewById(R.id.showSelectRecyclerView);
        mReleaseButton = findViewById(R.id.releaseButton);
        mIsPublicSwitch = findViewById(R.id.isPublicSwitch);
        mRemarkEditext = findViewById(R.id.remarkEditext);
        typeLayout = findViewById(R.id.selectTypeLayout);
        typeText = findViewById(R.id.typeText);
    }

    public void initData() {
        mImageItems = new ArrayList<>();
        mImageDemoAdapter = new ImageDemoAdapter(mImageItems, this);
        mImageDemoAdapter.setOnItemClick(this);
        // Shows the add cell and allows up to maxSelect items, matching the picker limit set
        // below.
        mImageDemoAdapter.isShowAdd = true;
        mImageDemoAdapter.maxSelectNum = maxSelect;
        showSelectRecyclerView.setAdapter(mImageDemoAdapter);

        showSelectRecyclerView.addItemDecoration(new SpacesItemDecoration(3));
        showSelectRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(GlideImageLoader.getInstance());
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setSelectLimit(maxSelect);    //最多选择图片个数
        imagePicker.setMultiMode(true);     //设置多选模式

        mUpImageTaskList = new ArrayList<>();
        mWorksTypeModers = new ArrayList<>();
    }

    public void initClick() {
        mReleaseButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        // Every edit re-evaluates the release button, since a non-blank description is one of its
        // conditions.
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

    //检查当前发布按钮的状态
    private void checkReleaseStartChange() {
        // Starts from true and clears it for any unmet condition: a non-blank description, at
        // least one item, an empty and idle upload queue, and a chosen category. Only the
        // background changes; the button stays clickable, so releaseWorks checks the same things
        // again.
        boolean isCanRelease = true;

        if (!(mRemarkEditext.getText()
                .toString()
                .trim().length() > 0)) {
            isCanRelease = false;
        }

        if (!(mImageItems.size() > 0)) {
            isCanRelease = false;
        }

        if (!(mUpImageTaskList.size() <= 0) || !isTaskFinish) {
            isCanRelease = false;
        }

        if (selectType == -1) {
            isCanRelease = false;
        }

        if (isCanRelease) {
            setReleaseButtonBack(true);
        } else {
            setReleaseButtonBack(false);
        }
    }

    //添加图片回调
    @Override
    public void addItem() {
        // Limits this pick to the free slots; with 4 items already shown, the picker allows 9 - 4
        // = 5.
        imagePicker.setSelectLimit(maxSelect - mImageItems.size());
        Intent intent = new Intent(this, imageActivity.class);
        //判断是否有视频选项
        intent.putExtra("ISVIDEO", checkHastVideo());
        // Request code 100 is the only one onActivityResult accepts.
        startActivityForResult(intent, 100);
    }

    @Override
    public void delectItem(int possion) {
        // Removal is refused while an upload loop runs, because queued tasks and in-flight
        // callbacks address items by index, and removing one would shift those indexes.
        if (isTaskFinish) {
            mImageItems.remove(possion);
            mImageDemoAdapter.notifyDataSetChanged();

            //设置按钮是否触发
            checkReleaseStartChange();
        } else {
            new MaterialDialog.Builder(this)
                    .content("当前还有任务在上传不能删除")
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results are handled; any other result code is ignored without a message.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> iamgeItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                for (int i = 0; i < iamgeItems.size(); i++) {
                    ImageItem mImageItem = iamgeItems.get(i);
                    // The task takes the index the display item is about to get. With 3 items
                    // already shown, the first picked file maps to 3 and the next to 4.
                    mUpImageTaskList.add(new ImageItemTaskModer(mImageItems.size(), mImageItem));

                    ImageItemShowModer imageItemShowModer = new ImageItemShowModer();
                    imageItemShowModer.setImageItem(mImageItem);
                    imageItemShowModer.setUpFielSuccessful(false);
                    imageItemShowModer.setUpFielProgress(0);
                    mImageItems.add(imageItemShowModer);
                }
                mImageDemoAdapter.notifyDataSetChanged();
                // Starts draining the queue unless a loop is already running, in which case that
                // loop picks up the new tasks.
                startTaskList(1);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //启动上传图片队列
    private void startTaskList(int upThreadNum) {
        //防止重复启动上传队列
        if (isTaskFinish) {
            // One message starts the loop; each finished upload or dismissed failure dialog posts
            // the next one.
            upFielTask.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.releaseButton:
                releaseWorks();
                break;
            case R.id.selectTypeLayout:
                if (mWorksTypeModers != null) {
                    // Titles are copied in list order, so the dialog position indexes straight
                    // back into mWorksTypeModers.
                    String[] typeStringArray = new String[mWorksTypeModers.size()];
                    int num = 0;
                    for (WorksTypeModer worksTypeModer : mWorksTypeModers) {
                        typeStringArray[num] = worksTypeModer.getTitle();
                        num++;
                    }

                    new MaterialDialog.Builder(this)
                            .items(typeStringArray)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // Stores the server id rather than the position, because that
                                    // id is what releaseWorks sends as cate_id.
                                    selectType = mWorksTypeModers.get(position).getId();
                                    typeText.setText(text);
                                    checkReleaseStartChange();
                                }
                            })
                            .show();
                }
                break;

        }
    }

    //上传队列
    @SuppressLint("HandlerLeak")
    private Handler upFielTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Marked busy first, so startTaskList, delectItem and the button check see the loop as
            // running.
            isTaskFinish = false;
            if (mUpImageTaskList.size() != 0) {
                // Takes the head of the queue and removes it; the task object is kept in the
                // closure so a retry can requeue it.
                final ImageItemTaskModer imageItemTaskModer = mUpImageTaskList.get(0);
                mUpImageTaskList.remove(0);
                final ImageItem imageItem = imageItemTaskModer.mImageItem;
                final int upItmePossion = imageItemTaskModer.possion;
                File file = new File(imageItem.path);
                UpFile upFile = new UpFile(PublishedWorks.this);
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", ShareManager.getInstance().getToken());
                UpFileModel upFileModel = new UpFileModel();
                upFileModel.setFile(file);
                String url;
                // Type 0 goes to the image endpoint and any other type to the video endpoint, with
                // the form id and file type set to match.
                if (imageItem.type == 0) {
                    url = UrlDate.UPLOADWORDSIMG;
                    upFileModel.setId("img");
                    upFileModel.setFileType(0);
                } else {
                    url = UrlDate.UPLOADWORDSVIDEO;
                    upFileModel.setId("video");
                    upFileModel.setFileType(1);
                }
                // Upload results arrive on this inner handler. what 1 is a failure with a message
                // in obj, 2 is a success with the response JSON in obj, and 3 is progress in arg1.
                upFile.upFileWithProgress(PublishedWorks.this, url, map, upFileModel, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                //数据上传失败
                                Log.i("nate", "上传失败:" + upItmePossion + " result" + msg.obj);
                                mImageItems.get(upItmePossion).setUpFielSuccessful(false);
                                mImageItems.get(upItmePossion).setUpState(false);

                                // The dialog cannot be dismissed by tapping outside, so the queue
                                // pauses here until the user picks retry or cancel.
                                new MaterialDialog.Builder(PublishedWorks.this)
                                        .title("上传失败")
                                        .content((String) msg.obj)
                                        .positiveText("重试")
                                        .negativeText("取消")
                                        .cancelable(false)
                                        .onAny(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                if (which == DialogAction.POSITIVE) {
                                                    mImageItems.get(upItmePossion).setUpState(true);
                                                    // Retry puts the task at the back of the queue, so
                                                    // other pending files upload first.
                                                    mUpImageTaskList.add(imageItemTaskModer);
                                                } else if (which == DialogAction.NEGATIVE) {
                                                    mImageDemoAdapter.notifyDataSetChanged();
                                                }
                                                // Either choice resumes the loop. After cancel, the
                                                // failed item stays marked unsuccessful and
                                                // releaseWorks leaves it out.
                                                upFielTask.obtainMessage().sendToTarget();
                                            }
                                        })
                                        .show();
                                break;
                            case 2:
                                //数据上传成功
                                Log.i("nate", "上传成功:" + upItmePossion);
                                ImageItemShowModer imageItemShowModer = mImageItems.get(upItmePossion);
                                imageItemShowModer.setUpFielSuccessful(true);
                                mImageItems.get(upItmePossion).setUpState(false);
                                //取出图片url
                                try {
                                    JSONObject dataJson = new JSONObject((String) msg.obj);
                                    // The first path stored for an item becomes its upload URL; a
                                    // later path for a video item becomes its cover. For a video,
                                    // the video file's path is stored first. The cover task queued
                                    // below reuses the same index, so its path lands in the cover
                                    // URL.
                                    if (imageItemShowModer.getUpImageUrl() == null || imageItemShowModer.getImageItem().type != 1) {
                                        imageItemShowModer.setUpImageUrl(dataJson.getJSONObject("resultData").getString("path"));
                                    } else {
                                        imageItemShowModer.setCoverUrl(dataJson.getJSONObject("resultData").getString("path"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                //判断是否是视频,判断是否需要上传封面
                                if (imageItemShowModer.getImageItem().type == 1) {
                                    // Only a video with no cover yet queues a cover upload, so the
                                    // cover's own success does not queue another.
                                    if (imageItemShowModer.getCoverUrl() == null) {
                                        upVideoCover(upItmePossion);
                                    }
                                }


                                mImageDemoAdapter.notifyDataSetChanged();

                                //再次执行任务队列
                                upFielTask.obtainMessage().sendToTarget();
                                break;
                            case 3:
                                // Refreshes only this cell, passing a payload so RecyclerView can
                                // rebind it partially instead of fully.
                                mImageItems.get(upItmePossion).setUpFielProgress(msg.arg1);
                                mImageDemoAdapter.notifyItemChanged(upItmePossion, "upItem");
                                break;
                        }
                    }
                });

            } else {
                // An empty queue ends the loop; the next startTaskList call starts a new one.
                isTaskFinish = true;
                //设置按钮是否触发
                checkReleaseStartChange();
                Log.i("nate", "全部任务已经执行完了");
            }
        }
    };

    /**
     * Pairs a file to upload with the mImageItems index whose state and URLs its callbacks update;
     * a cover task points at its video's index.
     */
    class ImageItemTaskModer {
        public ImageItem mImageItem;
        public int possion;

        public ImageItemTaskModer(int possion, ImageItem imageItem) {
            this.possion = possion;
            mImageItem = imageItem;
        }
    }

    //上传封面
    public void upVideoCover(int possion) {
        ImageItemShowModer imageItemShowModer = mImageItems.get(possion);
        // Grabs the frame at the item's coverTime, saves it as a PNG and queues it as a type 0
        // image upload.
        Bitmap videoImgae = Utils.getVideoImgae(imageItemShowModer.getImageItem().path, imageItemShowModer.getImageItem().coverTime);
        try {
            File file = UpFile.saveFile(videoImgae, "videoCover.png");
            ImageItem imageItem = new ImageItem();
            imageItem.type = 0;
            imageItem.path = file.getPath();
            ImageItemTaskModer imageItemTaskModer = new ImageItemTaskModer(possion, imageItem);
            // Inserted at the head, so the cover uploads right after its video and before other
            // pending files.
            mUpImageTaskList.add(0, imageItemTaskModer);
        } catch (IOException e) {
            // If saving fails, no cover task is queued and the cover URL stays null, so
            // releaseWorks refuses to publish with that video.
            e.printStackTrace();
        }
    }

    //发布作品
    public void releaseWorks() {
        // Disabled to block double submission; every branch below enables it again after showing
        // its message or receiving the server reply.
        mReleaseButton.setEnabled(false);
        Map<String, String> map = new HashMap<>();

        //首先检查是否全部图片上传成功
        if (mUpImageTaskList.size() > 0 || !isTaskFinish) {
            new MaterialDialog.Builder(this)
                    .content("当前还有图片正在上传!")
                    .positiveText("确定")
                    .show();

            mReleaseButton.setEnabled(true);
        } else {
            //检查描述是否为空
            String remarkStr = mRemarkEditext.getText().toString().trim();
            // A blank description stops here; the same text is also sent as the title.
            if (!remarkStr.equals("")) {
                map.put("remark", remarkStr);
                //循环图片列表
                String imgs = "";
                String video = "";
                String videoCover = "";
                // Only items marked successful and holding an upload URL count. Images are joined
                // by commas, and the video and its cover come from the last video item. For
                // example, image A, video V, image B gives imgs "A,B" and video V.
                for (ImageItemShowModer imageItemShowModer : mImageItems) {
                    if (imageItemShowModer.isUpFielSuccessful() && imageItemShowModer.getUpImageUrl() != null) {
                        if (imageItemShowModer.getImageItem().type == 0) {
                            // The comma goes before every image but the first, so the list
                            // neither starts nor ends with one, whatever items are skipped or follow.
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
                map.put("imgs", imgs);

                //验证数据是否为空
                if (!(imgs.equals("") && video.equals(""))) {
                    if (!video.equals("")) {
                        map.put("video", video);
                        // A video with no uploaded cover URL is rejected with a dialog.
                        if (videoCover != null) {
                            map.put("video_img", videoCover);
                        } else {
                            new MaterialDialog.Builder(this).content("缺少视频封面图片").show();
                            mReleaseButton.setEnabled(true);
                            return;
                        }
                    }

                    //发表作品
                    if (selectType != -1) {
                        map.put("cate_id", selectType + "");

                        //设置是否公开
                        if (mIsPublicSwitch.isChecked()) {
                            map.put("is_overt", "1");
                        } else {
                            map.put("is_overt", "0");
                        }

                        map.put("title", remarkStr);
                        // The reply handler reads a ResponseModer from obj. what 0 shows its
                        // message and, on confirm, returns RESULTNUM to the caller and closes the
                        // page; any other value only shows the message.
                        OkHttpRequest.getInstance().postRequest(UrlDate.ADDWORDS, map, this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                mReleaseButton.setEnabled(true);
                                ResponseModer responseModer = (ResponseModer) msg.obj;
                                switch (msg.what) {
                                    case 0:
                                        //正常
                                        new MaterialDialog.Builder(PublishedWorks.this)
                                                .content(responseModer.getResultMsg())
                                                .positiveText("确定")
                                                .cancelable(false)
                                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        if (which == DialogAction.POSITIVE) {
                                                            setResult(RESULTNUM, new Intent());
                                                            finish();
                                                        }
                                                    }
                                                })
                                                .show();
                                        mReleaseButton.setEnabled(true);
                                        break;
                                    default:
                                        //不正常
                                        new MaterialDialog.Builder(PublishedWorks.this)
                                                .content(responseModer.getResultMsg())
                                                .show();
                                        mReleaseButton.setEnabled(true);
                                        break;
                                }
                            }
                        });
                    } else {
                        new MaterialDialog.Builder(this)
                                .content("请选择作品类型")
                                .positiveText("")
                                .show();

                        mReleaseButton.setEnabled(true);
                    }

                } else {
                    new MaterialDialog.Builder(this)
                            .content("你还没选择图片或视频呢!")
                            .positiveText("确定")
                            .show();

                    mReleaseButton.setEnabled(true);
                }
            } else {
                new MaterialDialog.Builder(this)
                        .content("请输入作品描述")
                        .show();

                mReleaseButton.setEnabled(true);
            }
        }
    }

    /**
     * Closes the page without setting a result.
     */
    public void back(View view) {
        finish();
    }

    //判断当前选择的列表中否是包含视频
    public boolean checkHastVideo() {
        // Returns true at the first type 1 item; an empty list gives false.
        for (ImageItemShowModer imageItemShowModer : mImageItems) {
            if (imageItemShowModer.getImageItem().type == 1) {
                return true;
            }
        }
        return false;
    }

    //加载当前所有作品类型
    @SuppressLint("HandlerLeak")
    public void loadWorksType() {
        // Fills mWorksTypeModers from the category endpoint, appending to it. An entry that fails
        // to parse is skipped on its own, and a non-zero result code leaves the list unchanged.
        OkHttpRequest.getInstance().getRequest(UrlDate.GETWORDSCATEGORY, null, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        //访问正常
                        JSONArray jsonArray = responseModer.getJsonArrayResultData();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                WorksTypeModer worksTypeModer = new WorksTypeModer();
                                worksTypeModer.setId(jsonObject.getInt("id"));
                                worksTypeModer.setTitle(jsonObject.getString("title"));
                                mWorksTypeModers.add(worksTypeModer);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        //不正常
                        break;
                }
            }
        });
    }

    //更改发布按钮的背景
    public void setReleaseButtonBack(boolean isCheck) {
        // Colour resources are set as the background drawable, one for the ready state and one for
        // not ready.
        if (isCheck) {
            mReleaseButton.setBackground(ContextCompat.getDrawable(this, R.color.equipment_bc));
        } else {
            mReleaseButton.setBackground(ContextCompat.getDrawable(this, R.color.alertdialog_line));
        }
    }
}
