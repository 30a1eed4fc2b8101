/*
 * Queries MediaStore for name, path, size and date added, newest first, and groups the rows into
 * ImageFolder objects by parent directory. A combined "all" folder goes first, but only if any row
 * was kept. The list is handed to the listener on the calling thread, so the query blocks that
 * thread. The subclass chooses the URI and the item type by overriding loaderAll.
 */
package com.lzy.imagepicker;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从 MediaStore 读出图片，按所在文件夹分组；第一个文件夹是“全部”。
 */
public class ImageDataSource {

    private static final String[] PROJECTION = {
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED};

    private FragmentActivity activity;
    private OnImagesLoadedListener loadedListener;

    /**
     * @param path 保留参数，传 null 读取全部
     */
    public ImageDataSource(FragmentActivity activity, String path, OnImagesLoadedListener loadedListener) {
        this.activity = activity;
        this.loadedListener = loadedListener;
    }

    public void loaderAll(int loaderId) {
        // Loads images as type 0.
        load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
    }

    protected void load(Uri uri, int type) {
        ArrayList<ImageFolder> folders = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(uri, PROJECTION, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            ImageFolder all = new ImageFolder();
            all.name = activity.getString(R.string.ip_all_images);
            all.path = "/";
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                item.path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                item.size = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                // DATE_ADDED is in seconds and is stored as milliseconds; for example 1,500 s
                // becomes 1,500,000 ms.
                item.addTime = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[3])) * 1000;
                item.type = type;
                // A row without a path is skipped after its fields have been read, so it is in
                // neither its folder nor "all".
                if (item.path == null) continue;
                File dir = new File(item.path).getParentFile();
                ImageFolder folder = null;
                // Linear search over the folders for each row, costing rows × folders comparisons;
                // folder paths are unique, so at most one matches.
                for (ImageFolder f : folders) {
                    if (f.path.equals(dir.getAbsolutePath())) folder = f;
                }
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.name = dir.getName();
                    folder.path = dir.getAbsolutePath();
                    folders.add(folder);
                }
                folder.images.add(item);
                all.images.add(item);
            }
            cursor.close();
            // An empty query gives an empty list, not a lone "all" folder.
            if (all.images.size() > 0) folders.add(0, all);
        }
        // Also called with an empty list when the query returns a null cursor.
        loadedListener.onImagesLoaded(folders);
    }

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }
}
