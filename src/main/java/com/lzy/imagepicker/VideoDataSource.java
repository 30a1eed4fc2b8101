/*
 * Runs the same query and folder grouping as ImageDataSource against the video table, marking each
 * item as type 1. Folder paths are the absolute parent directory, as for images, so image and
 * video folders can be matched by path.
 */
package com.lzy.imagepicker;

import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

/**
 * 从 MediaStore 读出视频（type 1），文件夹的 path 与图片相同，便于合并。
 */
public class VideoDataSource extends ImageDataSource {

    public VideoDataSource(FragmentActivity activity, String path, OnImagesLoadedListener loadedListener) {
        super(activity, path, loadedListener);
    }

    @Override
    public void loaderAll(int loaderId) {
        load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
    }
}
