/*
 * Contract, supplied by the app, for loading the image at a path into an ImageView at the
 * requested width and height.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 选择器显示图片用的加载器，由应用提供。
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
