package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/** Stands in for xUtils 2's BitmapUtils: loads an image from a URL into an ImageView through Glide. */
public class BitmapUtils {
    private final Context context;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /** The drawable shown when the image cannot be loaded. */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public void display(ImageView container, String uri) {
        Glide.with(context).load(uri).error(loadFailedImage).into(container);
    }

    /**
     * The config is ignored here; xUtils applies it.
     */
    public void display(ImageView container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri);
    }
}
