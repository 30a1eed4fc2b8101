/*
 * Test screen for picking images. As soon as it is created, it configures the ImagePicker
 * singleton and opens the picker with request code 100. Each result with RESULT_CODE_ITEMS adds
 * the chosen items to mImageItems. Before each launch the selection limit is set to what is left
 * of maxSelect.
 */
package com.example.uad.advertisingcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.example.uad.advertisingcontrol.PublishedWorks.ImageDemoAdapter;
import com.example.uad.advertisingcontrol.Util.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.imageActivity;

import java.util.ArrayList;

/**
 * 资源上传测试
 */
public class ImageDemo extends AppCompatActivity implements ImageDemoAdapter.OnItemClick{
    private RecyclerView showSelectRecyclerView;
    private ArrayList<ImageItem> mImageItems;
    private ImagePicker imagePicker;
    /**
     * Upper bound on the total number of images, summed over all picker rounds.
     */
    private int maxSelect=9;       //设置最大选取数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_demo);

        initView();
        initData();
    }

    public void initView(){
        showSelectRecyclerView=findViewById(R.id.showSelectRecyclerView);

    }

    public void initData(){
        mImageItems = new ArrayList<ImageItem>();
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(GlideImageLoader.getInstance());
        imagePicker.setShowCamera(false);                      //不显示拍照按钮
        imagePicker.setSelectLimit(maxSelect);              //最多选中的图片数量
        // This overrides the previous line. Since the list is still empty here, the limit is 9 − 0
        // = 9.
        imagePicker.setSelectLimit(maxSelect - mImageItems.size());

        Intent intent = new Intent(ImageDemo.this, imageActivity.class);
        intent.putExtra("IMAGES", mImageItems);
        startActivityForResult(intent, 100);
    }

    @Override
    public void addItem() {
        // The limit shrinks as images build up. For example, after 4 are chosen the picker allows
        // 9 − 4 = 5 more.
        imagePicker.setSelectLimit(maxSelect - mImageItems.size());

        Intent intent = new Intent(ImageDemo.this, imageActivity.class);
        intent.putExtra("IMAGES", mImageItems);
        startActivityForResult(intent, 100);
    }

    /**
     * Takes a View, the signature an XML android:onClick handler needs, and closes this screen.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void delectItem(int position) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other result code are ignored without a message.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // The toast appears when the picker returned items but data is null or the request
            // code is not 100.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                // New items are appended after the existing ones, so several picker rounds add up
                // in mImageItems.
                for (ImageItem imageItem : imageItems) {
                    mImageItems.add(imageItem);
                }

            } else {
                Toast.makeText(ImageDemo.this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
