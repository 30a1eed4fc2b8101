/*
 * Builds timestamped file paths for photos and videos in the app-specific external directory,
 * falling back to the internal files directory. Also writes camera JPEG bytes to a path and
 * deletes file trees recursively.
 */
package com.lzy.imagepicker.frame.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍摄文件的存放位置和保存。
 */
public class FileUtils {

    public static String getUploadPhotoFile(Context context) {
        return newFile(context, Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
    }

    public static String getUploadVideoFile(Context context) {
        return newFile(context, Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
    }

    private static String newFile(Context context, String type, String prefix, String suffix) {
        // getExternalFilesDir gives null when shared storage is unavailable, hence the fallback;
        // mkdirs makes sure the directory exists.
        File dir = context.getExternalFilesDir(type);
        if (dir == null) dir = context.getFilesDir();
        dir.mkdirs();
        // Returns a path only; no file is created. For example, IMG_ plus the current millis plus
        // .jpg. Two calls in the same millisecond give the same path.
        return new File(dir, prefix + System.currentTimeMillis() + suffix).getPath();
    }

    /**
     * 把相机给的 JPEG 写进文件。方向已由相机按 Camera.Parameters.setRotation 写好，
     * 前置摄像头的照片也按相机原样保存（不像预览那样镜像）。
     */
    public static boolean savePhoto(String path, byte[] data, boolean isFrontFacing) {
        // Overwrites any existing file at path; any write error is logged and reported as false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e("FileUtils", "savePhoto", e);
            return false;
        }
    }

    /**
     * Depth first: children go before their parent, since a directory must be empty to be deleted.
     * For a plain file, listFiles gives null and the recursion stops.
     */
    public static void delteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delteFiles(child);
        }
        file.delete();
    }
}
