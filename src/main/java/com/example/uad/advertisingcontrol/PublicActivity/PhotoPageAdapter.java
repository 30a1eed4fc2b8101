/*
 * Pages through a list of image URLs, creating one full-size ImageView for each page and loading
 * it with Glide. The list is kept by reference, so after changing it the caller must call
 * notifyDataSetChanged.
 */
package com.example.uad.advertisingcontrol.PublicActivity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 大图浏览：每页一张图片
 */
public class PhotoPageAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<String> mImageUrls;

    public PhotoPageAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(mContext).load(mImageUrls.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added; page views are never reused.
        container.removeView((View) object);
    }
}
