/*
 * Shows the images in the static mImageItems list as swipeable pages, lets the user delete the
 * current page, and hands what is left back as the activity result. onCreate runs setup in a fixed
 * order: it finds the views, inflates one page per item and passes it to the picker's image
 * loader, wires the delete click, builds the adapter over mPagerViewList, then attaches that
 * adapter to the pager. mPagerViewList and mImageItems are built in the same order, and delPage
 * removes the same index from both, so index i in one always matches index i in the other. The
 * counter text shows the current page and the total through the editorText string.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the static mImageItems list, with one inflated view per item kept in
 * mPagerViewList.
 */
public class ImageDisposeActivity extends Activity implements View.OnClickListener {

    public static final String IMAGERDATA = "IMAGERDATA";
    /**
     * Read once in initData and changed in place by delPage; if it is null when the screen opens,
     * no pages are built.
     */
    public static ArrayList<ImageItem> mImageItems;

    private PagerAdapter mPagerAdapter;
    private ViewPager mImageViewPager;
    private ImageView mDetePageImage;
    private TextView mEditNumText;

    /**
     * The adapter hands out views straight from this list, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    public List<View> mPagerViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dispose);

        // The order matters: initData writes to mEditNumText, so initView must come first;
        // initEvent passes mPagerAdapter to the pager, so initPageAdapter must come before it.
        initView();
        initData();
        initClcik();
        initPageAdapter();
        initEvent();
    }

    public void initView() {
        mImageViewPager = findViewById(R.id.imageViewPager);
        mDetePageImage = findViewById(R.id.detePageImage);
        mEditNumText = findViewById(R.id.editNumText);
    }

    private void initData() {

        mPagerViewList = new ArrayList<>();
        LayoutInflater mInflater = LayoutInflater.from(this);

        if (mImageItems != null) {

            for (int i = 0; i < mImageItems.size(); i++) {
                // Inflated with no parent, because instantiateItem later adds the view to the
                // pager's container itself.
                View mView = mInflater.inflate(R.layout.item_image_view_pager, null);
                ImageView mImageView = mView.findViewById(R.id.pagerImageView);

                // The view is not laid out yet, so the width and height passed here are 0.
                ImagePicker.getInstance().getImageLoader().displayImage(ImageDisposeActivity.this, mImageItems.get(i).path,mImageView, mImageView.getWidth(), mImageView.getHeight());

                mPagerViewList.add(mView);
            }
        }

        // Starts at page 1 even when no items were loaded; with an empty list the string gets 1
        // and 0.
        mEditNumText.setText(getString(R.string.editorText,1,mPagerViewList.size()));
    }

    private void initClcik() {
        this.mDetePageImage.setOnClickListener(this);
    }

    private void initEvent() {
        mImageViewPager.setAdapter(mPagerAdapter);
        mImageViewPager.addOnPageChangeListener(new GuidePageChangeListener());
    }

    private void initPageAdapter() {
        mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return mPagerViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, which a deleted page no longer has in the list.
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Every page reports POSITION_NONE, so after notifyDataSetChanged the pager drops
                // all its pages and asks for them again, and a deleted page does not stay on
                // screen.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Reuses the view that was built earlier instead of inflating a new one; a view
                // can have only one parent at a time.
                View view = mPagerViewList.get(position);
                container.addView(view);
                return view;
            }
        };
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detePageImage) {
            delPage();
        }
    }


    public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // position is 0-based, so the first page shows as 1.
            mEditNumText.setText(getString(R.string.editorText,position+1,mPagerViewList.size()));
        }

    }

    /**
     * Deleting the only remaining page, or deleting with no page, closes the screen rather than leaving an empty pager.
     */
    public void delPage(){
        if(mPagerViewList.size() <= 1){
            finish();
        }else{
            // Example: with 3 pages and page index 2 showing, index 2 is removed from both lists;
            // the pager then clamps its current item to 1, so the counter shows 2 of 2.
            int removeIndex = mImageViewPager.getCurrentItem();
            mPagerViewList.remove(removeIndex);
            mImageItems.remove(removeIndex);
            mPagerAdapter.notifyDataSetChanged();
            // Reads the current item after notifyDataSetChanged, so the counter uses the position
            // the pager clamped to.
            mEditNumText.setText(getString(R.string.editorText,mImageViewPager.getCurrentItem()+1,mPagerViewList.size()));
        }
    }


    /**
     * Returns the mImageItems list left after deletes under "extra_result_items" with result code 1004. When
     * the list is null, nothing is returned and the screen stays open.
     */
    public void nextImageClick(View view){
        if (mImageItems != null) {
            Intent mIntent = new Intent();
            mIntent.putExtra("extra_result_items", mImageItems);
            setResult(ImagePicker.RESULT_CODE_ITEMS, mIntent);
            finish();
        }
    }


    /**
     * Finishes without calling setResult, so the caller gets the default cancelled result and the
     * deletions are not sent back.
     */
    public void back(View view){
        finish();
    }
}
