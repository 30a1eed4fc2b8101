/*
 * Form for adding a program: a title, a category id as text, a public switch and one picked image.
 * Tapping the image opens the picker, and onActivityResult stores the chosen file and shows it.
 * addProgramClick then sends everything as a multipart Retrofit call with the saved token and
 * closes the screen when the result code is 0.
 */
package com.example.uad.advertisingcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.example.uad.advertisingcontrol.ClientApp;
import com.example.uad.advertisingcontrol.DataCatch.AddProgram;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.Model.ImpData_NoRequest;
import com.example.uad.advertisingcontrol.R;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加节目：标题、分类、是否公开和一张图片，经 Retrofit 的 AddProgram 提交
 */
public class AddProgramActivity2 extends AppCompatActivity {
    private EditText mTitleEdit;
    private EditText mCateIdEdit;
    private Switch mOvertSwitch;
    private ImageView mPhotoImage;
    /**
     * Null until an image is picked; addProgramClick refuses to submit while it is null.
     */
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_program);
        mTitleEdit = findViewById(R.id.programTitleEdit);
        mCateIdEdit = findViewById(R.id.programCateIdEdit);
        mOvertSwitch = findViewById(R.id.programOvertSwitch);
        mPhotoImage = findViewById(R.id.programPhotoImage);
        mPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setImageLoader(GlideImageLoader.getInstance());
                // The limit of 1 matches the single file this form keeps.
                imagePicker.setSelectLimit(1);
                Intent intent = new Intent(AddProgramActivity2.this, imageActivity.class);
                intent.putExtra("ISVIDEO", true);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match and data must be present; a cancelled picker changes nothing.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == 100 && data != null) {
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (imageItems != null && imageItems.size() > 0) {
                // Only the first item is used; its path becomes the file that is uploaded and
                // previewed.
                mPhotoFile = new File(imageItems.get(0).path);
                GlideImageLoader.getInstance().loadImageCT(this, mPhotoFile.getPath(), mPhotoImage);
            }
        }
    }

    public void addProgramClick(View view) {
        String title = mTitleEdit.getText().toString().trim();
        // The title and image are required; the category id may be empty and is sent exactly as
        // typed.
        if (title.equals("") || mPhotoFile == null) {
            Toast.makeText(this, R.string.addProgramTip, Toast.LENGTH_SHORT).show();
            return;
        }
        List<MultipartBody.Part> photos = new ArrayList<>();
        photos.add(MultipartBody.Part.createFormData("photo", mPhotoFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), mPhotoFile)));
        AddProgram addProgram = ClientApp.getInstance().getRetrofit(this).create(AddProgram.class);
        addProgram.Program_Add(ShareManager.getInstance().getToken(), title, mCateIdEdit.getText().toString().trim(),
                mOvertSwitch.isChecked() ? "1" : "0", photos).enqueue(new Callback<ImpData_NoRequest>() {
            // On Android, Retrofit delivers callbacks on the main thread, so toasts and finish are
            // called directly.
            @Override
            public void onResponse(Call<ImpData_NoRequest> call, Response<ImpData_NoRequest> response) {
                // With Retrofit, a non-2xx status leaves body() null, which falls through to the
                // failure toast; success needs code 0 in the body.
                if (response.body() != null && response.body().getResultCode() == 0) {
                    Toast.makeText(AddProgramActivity2.this, "添加成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddProgramActivity2.this, response.body() != null ? response.body().getResultMsg() : "添加失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ImpData_NoRequest> call, Throwable t) {
                // Called when the request cannot be made or its response cannot be processed; each
                // such case shows this one message.
                Toast.makeText(AddProgramActivity2.this, "无法连接服务器！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void back(View view) {
        finish();
    }
}
