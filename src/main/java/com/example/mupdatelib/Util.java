/*
 * Static helpers for the update flow. They hash a file with MD5, take the file name from a
 * download URL, and launch the system installer for an APK saved under AppDate.APKLOCATION. The
 * methods keep no state and do not depend on each other.
 */
package com.example.mupdatelib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Util {
    /**
     * @return 文件的MD5（32位小写十六进制），读取失败时为null
     */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Reads the file in 8 KB chunks, so a large APK never has to fit in memory. The
                // loop ends when read returns -1 at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Signum 1 makes the digest a positive number, and %032x pads leading zeros so the
            // result is always 32 characters. For example, a digest starting with byte 0x0a gives
            // a string starting "0a", not "a".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 下载地址最后一个“/”后面的文件名
     */
    public static String getNameFromUrl(String url) {
        // With no '/', lastIndexOf gives -1, so the whole string is returned. A URL ending in '/'
        // gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 打开系统安装界面安装 AppDate.APKLOCATION 下的安装包（N以上通过FileProvider交出文件）
     */
    public static Intent getInstallIntent(Context context, String apkName) {
        // APKLOCATION is joined by plain concatenation, so the path is right only if it ends with
        // a separator.
        File file = new File(AppDate.APKLOCATION + apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting the activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer is launched here; the returned intent only lets the caller inspect what
        // was sent.
        context.startActivity(intent);
        return intent;
    }
}
