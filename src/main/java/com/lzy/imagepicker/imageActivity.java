/*
 * Hosts a two-page ViewPager: page 0 is the album and page 1 is shooting. The page limit comes
 * from the ImagePicker singleton. Pages can block swiping through the touch methods. Results from
 * screens opened by the pages are relayed to this activity's caller.
 */
package com.lzy.imagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.lzy.imagepicker.frame.CameraFragment;
import com.lzy.imagepicker.frame.ShowFragment;

/**
 * 选择器入口：左页相册（ShowFragment），右页拍摄（CameraFragment）。
 * 附加参数 "ISVIDEO"：调用方已有视频时为 true，此时不能再选或拍视频。
 * 页面里打开的界面返回 1004 时，把结果原样交给调用方。
 */
public class imageActivity extends FragmentActivity {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = new ViewPager(this);
        // FragmentPagerAdapter tags its fragments with the pager's id, so the id is set before the
        // adapter.
        mViewPager.setId(R.id.imageViewPager);
        setContentView(mViewPager);

        // Shooting is limited to the same number the picker allows to be selected.
        CameraFragment cameraFragment = new CameraFragment(this);
        cameraFragment.setMaxShootNum(ImagePicker.getInstance().getSelectLimit());
        // Fragments are made once and kept in this array; the adapter hands back the same
        // instances by position.
        final Fragment[] fragments = {new ShowFragment(this), cameraFragment};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
    }

    public boolean isHaveViedo() {
        // False when the extra is absent.
        return getIntent().getBooleanExtra("ISVIDEO", false);
    }

    //已有选中时不能滑到拍摄页
    public void setViewPagerNotTouch() {
        // A listener that returns true consumes every touch, so the pager cannot be swiped until
        // setViewPagerOnTouch removes it.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setViewPagerOnTouch() {
        mViewPager.setOnTouchListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes are ignored and the user stays in the picker.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            setResult(resultCode, data);
            finish();
        }
    }
}
