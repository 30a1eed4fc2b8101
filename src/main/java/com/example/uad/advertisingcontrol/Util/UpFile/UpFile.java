/*
 * Uploads one file plus text fields as a multipart POST and reports progress and outcome through a
 * Handler. upFileWithProgress builds the form, wraps it in a RequestBody that counts the bytes
 * written, and enqueues it on a shared OkHttp client. saveFile turns a Bitmap into a cache file
 * that can then be uploaded. Messages are sent from OkHttp threads and handled on the Handler's
 * own thread.
 */
package com.example.uad.advertisingcontrol.Util.UpFile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.example.uad.advertisingcontrol.ClientApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传一个文件（multipart 表单：map 的字段加上 UpFileModel 的文件）。
 * 结果发给 handler：what 3 进度（arg1 = 百分比），what 2 成功（obj = 服务器返回的原文），
 * what 1 失败（obj = 错误信息）。
 */
public class UpFile {
    /**
     * Shared by all uploads so OkHttp can pool connections; each timeout is 60 s.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public UpFile(Activity activity) {
    }

    public void upFileWithProgress(Activity activity, String url, Map<String, String> map, UpFileModel upFileModel, final Handler handler) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        File file = upFileModel.getFile();
        MediaType type = MediaType.parse(upFileModel.getFileType() == 0 ? "image/*" : "video/*");
        // The form field name comes from upFileModel.getId(), and the part keeps the file's own
        // name.
        builder.addFormDataPart(upFileModel.getId(), file.getName(), RequestBody.create(type, file));
        final MultipartBody body = builder.build();

        // 包一层，写出数据时按百分比报告进度
        RequestBody progressBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // This is the length of the whole multipart body, boundaries included, so 100 is
                // reached only when the last byte is written.
                final long total = contentLength();
                BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;
                    int percent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // Example: with a total of 2,000 bytes and 500 written, the result is 25;
                        // multiplying before dividing keeps the integer math from rounding to 0.
                        int now = (int) (written * 100 / total);
                        // A message is sent only when the percentage changes, so many small writes
                        // within the same percent produce one message.
                        if (now != percent) {
                            percent = now;
                            handler.obtainMessage(3, now, 0).sendToTarget();
                        }
                    }
                });
                body.writeTo(countingSink);
                // The flush pushes the buffered tail to the real sink; without it the last bytes
                // and the final progress step would not be written.
                countingSink.flush();
            }
        };

        Request request = new Request.Builder().url(url).post(progressBody).build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络请求失败：" + e.getMessage()).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so an error response's body is dropped
                // and only its code is reported.
                String result = response.body().string();
                if (response.isSuccessful()) {
                    handler.obtainMessage(2, result).sendToTarget();
                } else {
                    handler.obtainMessage(1, "服务器错误：" + response.code()).sendToTarget();
                }
            }
        });
    }

    /** 把图片存成 PNG 文件（应用缓存目录下的 fileName），返回该文件；没有图片（取不到视频帧）时抛 IOException */
    public static File saveFile(Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save");
        }
        // Using the same fileName again overwrites the earlier file in the cache directory.
        File file = new File(ClientApp.getClientApp().getCacheDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // The finally block closes the stream even if compress or flush throws.
            out.close();
        }
        return file;
    }
}
