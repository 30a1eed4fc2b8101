/*
 * Glide-based image loading shared by the image picker and the app's screens; every request shows
 * R.drawable.holder while loading and on error.
 */
package com.example.uad.advertisingcontrol.Util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.uad.advertisingcontrol.R;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * 用 Glide 加载图片：图片选择器的本地图片、头像和作品封面
 */
public class GlideImageLoader implements ImageLoader {
    private static GlideImageLoader sGlideImageLoader;

    /**
     * Created on the first call and reused afterwards; the instance holds no other state.
     */
    public static GlideImageLoader getInstance() {
        if (sGlideImageLoader == null) {
            sGlideImageLoader = new GlideImageLoader();
        }
        return sGlideImageLoader;
    }

    /** 图片选择器里显示本地文件 */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The width and height from the picker are ignored; Glide sizes the request from the
        // target view.
        Glide.with(activity)
                .load(path)
                .apply(new RequestOptions().placeholder(R.drawable.holder).error(R.drawable.holder))
                .into(imageView);
    }

    /** 头像（CircleImageView 负责裁成圆形） */
    public void loadHearPhoto(Context context, String url, ImageView imageView) {
        // Uses the same request as covers, so avatars are center-cropped before the circular view
        // clips them.
        loadImageCT(context, url, imageView);
    }

    /** 封面，居中裁剪 */
    public void loadImageCT(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.holder).error(R.drawable.holder).centerCrop())
                .into(imageView);
    }
}
