/*
 * Pages through the items of the current folder, taken from DataHolder, and opens at the position
 * given in the intent. Each page change refreshes the "n of total" title, the check box and the
 * done button from the ImagePicker singleton's selection. The check box is hidden for items of
 * type 1. Toggling the box adds or removes the current item unless the limit is already reached.
 * complete returns the whole selection.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.DataHolder;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 多选时点图进入：左右翻看当前文件夹，勾选/取消选中，“完成”以 1004 返回已选条目。
 * 条目来自 DataHolder 的 "dh_current_image_folder_items"，从 "selected_image_position" 开始。
 */
public class ImagePreviewActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ImagePicker imagePicker;
    private ArrayList<ImageItem> mImageItems;
    private ViewPager mViewPager;
    private TextView mTitleCount;
    private CheckBox mCbCheck;
    private Button mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        imagePicker = ImagePicker.getInstance();
        // The list comes from DataHolder, not from the intent, so it must be stored under this key
        // before launch; the cast is unchecked.
        mImageItems = (ArrayList<ImageItem>) DataHolder.getInstance().retrieve("dh_current_image_folder_items");
        mViewPager = findViewById(R.id.imageViewPager);
        mTitleCount = findViewById(R.id.editNumText);
        mCbCheck = findViewById(R.id.cb_check);
        mBtnOk = findViewById(R.id.btn_ok);

        // Each page gets a fresh ImageView that is removed again in destroyItem. instantiateItem
        // returns the view itself, so isViewFromObject can compare by identity.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePreviewActivity.this);
                imagePicker.getImageLoader().displayImage(ImagePreviewActivity.this, mImageItems.get(position).path,
                        imageView, container.getWidth(), container.getHeight());
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(this);
        int position = getIntent().getIntExtra("selected_image_position", 0);
        // No page change is dispatched when the start position is 0, so onPageSelected is called
        // by hand to set the title, box and button for the first page shown.
        mViewPager.setCurrentItem(position, false);
        onPageSelected(position);

        mCbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mViewPager.getCurrentItem();
                int selectLimit = imagePicker.getSelectLimit();
                // The click has already toggled the box, so isChecked is the new state. If it just
                // became checked while the count is at the limit (for example 9 of 9), it is
                // unchecked again and a toast shown. Unchecking always goes through.
                if (mCbCheck.isChecked() && imagePicker.getSelectImageCount() >= selectLimit) {
                    mCbCheck.setChecked(false);
                    Toast.makeText(ImagePreviewActivity.this, getString(R.string.ip_select_limit, selectLimit), Toast.LENGTH_SHORT).show();
                } else {
                    // Passes the position within the current folder list and the new checked
                    // state.
                    imagePicker.addSelectedImageItem(position, mImageItems.get(position), mCbCheck.isChecked());
                }
                updateOk();
            }
        });
    }

    /**
     * The button text carries the selected count and the limit; it is enabled only while at least
     * one item is selected.
     */
    private void updateOk() {
        mBtnOk.setText(getString(R.string.ip_select_complete, imagePicker.getSelectImageCount(), imagePicker.getSelectLimit()));
        mBtnOk.setEnabled(imagePicker.getSelectImageCount() > 0);
    }

    @Override
    public void onPageSelected(int position) {
        ImageItem item = mImageItems.get(position);
        // One-based for display. For example, page index 0 of 5 items shows 1 and 5.
        mTitleCount.setText(getString(R.string.editorText, position + 1, mImageItems.size()));
        mCbCheck.setVisibility(item.type == 1 ? View.GONE : View.VISIBLE);   //视频不在这里选
        // Read from the current selection, so choices made earlier show as checked.
        mCbCheck.setChecked(imagePicker.isSelect(item));
        updateOk();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void complete(View view) {
        Intent intent = new Intent();
        intent.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
        setResult(ImagePicker.RESULT_CODE_ITEMS, intent);
        finish();
    }

    public void back(View view) {
        // Leaves without setting a result; changes to the selection stay in the ImagePicker
        // singleton.
        finish();
    }
}
