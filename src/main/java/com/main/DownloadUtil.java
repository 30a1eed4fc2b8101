/*
 * One shared OkHttp client runs each download as an enqueued GET. On a response, the body is
 * streamed into a file under external storage, in saveDir, named after the last segment of the
 * URL. Percentage progress is reported as it changes. Any error deletes the partial file and
 * reports failure. All listener calls happen on OkHttp's background threads.
 */
package com.main;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：GET url，存到 外部存储/saveDir/url 最后一段 的文件里；回调在下载线程上。
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    /**
     * A single client is reused by every download, so its connection pool and threads are shared.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Synchronized so two threads calling first at the same time cannot make two instances.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response was received; no file has been touched.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // For example, a URL ending in /files/a.apk with saveDir dl gives external
                // storage/dl/a.apk. The name is everything after the last slash.
                File file = new File(new File(Environment.getExternalStorageDirectory(), saveDir), getNameFromUrl(url));
                try (InputStream is = response.body().byteStream()) {
                    // A non-success status becomes an IOException, so it goes through the same
                    // delete-and-fail path. try-with-resources closes the body stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // If the directories cannot be made, opening the file throws an IOException.
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the size is unknown; progress is then not reported,
                    // but the download continues.
                    long total = response.body().contentLength();
                    long sum = 0;
                    int percent = -1;
                    byte[] buf = new byte[8192];
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        for (int len; (len = is.read(buf)) != -1; ) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // 进度按百分比，每变一次通知一次
                            if (total > 0 && (int) (sum * 100 / total) != percent) {
                                percent = (int) (sum * 100 / total);
                                listener.onDownloading(percent);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes the partial file so a failed download leaves no truncated copy.
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                // Called only after both streams are closed, so the file is complete on disk.
                listener.onDownloadSuccess(file.getPath());
            }
        });
    }

    private static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public interface OnDownloadListener {
        /**
         * 下载成功，path 为文件路径
         */
        void onDownloadSuccess(String path);

        /**
         * 下载进度（百分比）
         */
        void onDownloading(int percent);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
