/*
 * Full-screen image viewer: reads a list of image URLs and a start index from the launching
 * Intent, then shows them in a ViewPager backed by PhotoPageAdapter, opening at that index, with
 * transparent system bars.
 */
package com.example.uad.advertisingcontrol.PublicActivity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.uad.advertisingcontrol.R;
import com.github.zackratos.ultimatebar.UltimateBar;

import java.util.ArrayList;

public class ImageScaleImageActivity extends AppCompatActivity {
    /**
     * Intent extra keys: IMAGEURLTAG must hold an ArrayList<String> as a Serializable,
     * STARTPAGENUM an int page index.
     */
    public static String  IMAGEURLTAG = "IMAGEURLTAG";
    public static String STARTPAGENUM = "STARTPAGENUM";
    private ViewPager mImageViewPager ;
    private  ArrayList<String> mImageUrls;
    private PhotoPageAdapter mPhotoPageAdapter;
    private int startNum =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scale_image);
        UltimateBar.newTransparentBuilder().navAlpha(100).statusAlpha(100).build(this).apply();

        if (getIntent() != null){
            // The cast is unchecked; with no such extra mImageUrls stays null and is handed to the
            // adapter as it is.
            mImageUrls = (ArrayList<String>) getIntent().getSerializableExtra(IMAGEURLTAG);
            startNum = getIntent().getIntExtra(STARTPAGENUM,0);
        }

        // initViewPager must run after the Intent is read, because it uses mImageUrls and
        // startNum.
        initView();
        initData();
        initViewPager();
    }

    public void initView( ){
    }
    public void initData(){
    }

    public void initViewPager(){
        mImageViewPager = findViewById(R.id.imageViewPager);
        mPhotoPageAdapter = new PhotoPageAdapter(this,mImageUrls);
        mImageViewPager.setAdapter(mPhotoPageAdapter);
        mImageViewPager.setCurrentItem(startNum);
    }

    /**
     * Closes the viewer; its public (View) signature is the form a layout android:onClick
     * attribute binds to.
     */
    public void back(View v){
        finish();
    }

}
