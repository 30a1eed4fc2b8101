/*
 * Lets the user edit their profile: nickname, sex, signature and head photo. onCreate fills the
 * fields from a Data_User passed under "DATAUSER", or rebuilds one from the message stored in
 * ShareManager. Tapping the photo opens the image picker for one item; its result comes back to
 * onActivityResult and is uploaded by upHeadImg. Tapping the sex text opens a list dialog that
 * writes the chosen text back. Both upHeadImg and saveClick write their changes into the same
 * mDataUser and store its toString in ShareManager, so a photo upload and a later text save build
 * on each other.
 */
package com.example.uad.advertisingcontrol.my.UpData;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.Data_User;
import com.example.uad.advertisingcontrol.Model.ResponseModer;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.CircleImageView;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.example.uad.advertisingcontrol.Util.OkHttpRequest;
import com.example.uad.advertisingcontrol.Util.UpFile.UpFile;
import com.example.uad.advertisingcontrol.Util.UpFile.UpFileModel;
import com.example.uad.advertisingcontrol.Util.UrlDate;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料：昵称、性别、签名（UPDATEMYINFO）和头像（选图后上传到 UPDATEHEADIMG）。
 * 保存成功后以结果码 0 返回，MyFrame 据此重新加载。
 */
public class UpUserDataActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Working copy of the profile; after a successful upload or save it is changed in place and
     * written back to ShareManager.
     */
    private Data_User mDataUser;
    private CircleImageView mPhoto;
    private EditText mNicknameEdit;
    private TextView mSexText;
    private EditText mRemarkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_user_data);
        mDataUser = (Data_User) getIntent().getSerializableExtra("DATAUSER");
        // With no extra, the profile is rebuilt from ShareManager's stored user message.
        if (mDataUser == null) {
            mDataUser = new Data_User(ShareManager.getInstance().getUserMessage());
        }
        mPhoto = findViewById(R.id.upUserPhoto);
        mNicknameEdit = findViewById(R.id.nicknameEdit);
        mSexText = findViewById(R.id.sexText);
        mRemarkEdit = findViewById(R.id.remarkEdit);

        GlideImageLoader.getInstance().loadHearPhoto(this, mDataUser.getPhoto(), mPhoto);
        mNicknameEdit.setText(mDataUser.getName());
        mSexText.setText(mDataUser.getSex());
        mRemarkEdit.setText(mDataUser.getRemark());
        mPhoto.setOnClickListener(this);
        mSexText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upUserPhoto:
                // ImagePicker is a shared singleton, so the limit of 1 set here stays on it after
                // this screen; clear() does not reset it.
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setImageLoader(GlideImageLoader.getInstance());
                imagePicker.setSelectLimit(1);
                Intent intent = new Intent(this, imageActivity.class);
                // 只要图片，不拍视频
                intent.putExtra("ISVIDEO", true);
                // Request code 100 must match the check in onActivityResult, or the picked image
                // is ignored.
                startActivityForResult(intent, 100);
                break;
            case R.id.sexText:
                new MaterialDialog.Builder(this)
                        .items(R.array.sexItems)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                mSexText.setText(text);
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result carrying items is handled; a back press or any other result code
        // does nothing.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == 100 && data != null) {
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only an image (type 0) is uploaded; a video item (type 1) or an empty list is
            // dropped.
            if (imageItems != null && imageItems.size() > 0 && imageItems.get(0).type == 0) {
                upHeadImg(new File(imageItems.get(0).path));
            }
        }
    }

    /** 上传头像，成功后显示新头像 */
    private void upHeadImg(File file) {
        Map<String, String> map = new HashMap<>();
        // The token goes with the file as a form field.
        map.put("token", ShareManager.getInstance().getToken());
        UpFileModel upFileModel = new UpFileModel();
        upFileModel.setFile(file);
        upFileModel.setId("img");
        upFileModel.setFileType(0);
        new UpFile(this).upFileWithProgress(this, UrlDate.UPDATEHEADIMG, map, upFileModel, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 carries an error string and what 2 the raw response body; any other what
                // value is ignored.
                switch (msg.what) {
                    case 1:
                        new MaterialDialog.Builder(UpUserDataActivity.this)
                                .title("上传失败")
                                .content((String) msg.obj)
                                .positiveText("确定")
                                .show();
                        break;
                    case 2:
                        ResponseModer responseModer = new ResponseModer((String) msg.obj);
                        try {
                            if (responseModer.getResultCode() == 0) {
                                // getString throws JSONException when "path" is missing; the catch
                                // below then skips the save and the reload, and the old photo
                                // stays.
                                mDataUser.setPhoto(responseModer.getJsonResultData().getString("path"));
                                // Stored before the reload, so anything that reads ShareManager
                                // afterwards sees the new photo path.
                                ShareManager.getInstance().setUserMessage(mDataUser.toString());
                                GlideImageLoader.getInstance().loadHearPhoto(UpUserDataActivity.this, mDataUser.getPhoto(), mPhoto);
                            } else {
                                new MaterialDialog.Builder(UpUserDataActivity.this)
                                        .content(responseModer.getResultMsg())
                                        .positiveText("确定")
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /** 保存昵称、性别和签名 */
    public void saveClick(View view) {
        final Map<String, String> map = new HashMap<>();
        // Nickname and signature are trimmed; sex is sent as shown, because it only comes from the
        // dialog list.
        map.put("nickname", mNicknameEdit.getText().toString().trim());
        map.put("sex", mSexText.getText().toString());
        map.put("remark", mRemarkEdit.getText().toString().trim());
        OkHttpRequest.getInstance().postRequest(UrlDate.UPDATEMYINFO, map, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Unlike the upload handler, this handler receives a parsed ResponseModer and not
                // a string.
                ResponseModer responseModer = (ResponseModer) msg.obj;
                switch (responseModer.getResultCode()) {
                    case 0:
                        // The values come from the map that was sent, not from the edit fields, so
                        // edits made while the request ran are not saved.
                        mDataUser.setName(map.get("nickname"));
                        mDataUser.setSex(map.get("sex"));
                        mDataUser.setRemark(map.get("remark"));
                        ShareManager.getInstance().setUserMessage(mDataUser.toString());
                        // Result 0 has the same value as Activity.RESULT_CANCELED, so the caller
                        // must test for 0 and not for RESULT_OK.
                        setResult(0);
                        finish();
                        break;
                    // Result code -105 shows no dialog and leaves the screen open.
                    case -105:
                        break;
                    default:
                        new MaterialDialog.Builder(UpUserDataActivity.this)
                                .content(responseModer.getResultMsg())
                                .positiveText("确定")
                                .show();
                        break;
                }
            }
        });
    }

    public void back(View view) {
        finish();
    }
}
