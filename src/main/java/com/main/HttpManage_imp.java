/*
 * Each LogPost variant builds an HttpUtils task with a callback that posts the reply to the
 * caller's Handler, then start() runs the task from the main thread. The map and no-body variants
 * use HttpUtils's own request. The JSON-text variant overrides getString to post the text as is.
 * The LogModel variant serializes to JSON and reuses the text path. ContactInfoGet stands apart: a
 * synchronous contacts query.
 */
package com.main;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.selbelia.HttpManage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sytetor.model.LogModel;
import com.sytetor.model.ResponseModel;
import com.sytetor.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * HttpManage 的实现：用 HttpUtils 以 JSON 发 POST，结果送到调用方的 Handler：
 * what=0 时 obj 为服务器返回的 ResponseModel；what=1 为超时、连不上或无网络（没有收到回复）。
 * 可在任意线程调用（日志上传在自己的线程里调用）。
 */
public class HttpManage_imp implements HttpManage {
    /**
     * Public so handlers can switch on msg.what.
     */
    public static final int WHAT_RESULT = 0;
    public static final int WHAT_FAILURE = 1;

    @Override
    public void LogPost(String url, Handler handler, Context context) {
        // Delegates to the map variant with a null map.
        LogPost(url, (Map<String, String>) null, handler, context);
    }

    /**
     * 请求体就是给出的 JSON 文本（对象或数组，如日志列表）
     */
    @Override
    public void LogPost(final String url, final String json, Handler handler, Context context) {
        start(new HttpUtils(context, null, url, false, callbackTo(handler)) {
            @Override
            public String getString() {
                // The given JSON text is the whole body, with HttpUtils's JSON media type; execute
                // blocks until the reply arrives.
                Request request = new Request.Builder().url(url).post(RequestBody.create(HttpUtils.JSON, json)).build();
                try {
                    String result = client.newCall(request).execute().body().string();
                    // An empty body is returned as null, the same value as a network error.
                    return "".equals(result) ? null : result;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    @Override
    public void LogPost(String url, Map<String, String> map, Handler handler, Context context) {
        start(new HttpUtils(context, map, url, false, callbackTo(handler)));
    }

    @Override
    public void LogPost(String url, LogModel logModel, Handler handler, Context context) {
        // Serializes the model to JSON and reuses the JSON-text path.
        LogPost(url, com.alibaba.fastjson.JSON.toJSONString(logModel), handler, context);
    }

    /**
     * 通讯录中名字含 key 的联系人：名字 -> 电话号码（需要 READ_CONTACTS 权限）
     */
    @Override
    public Map<String, String> ContactInfoGet(Context context, String key) {
        Map<String, String> contacts = new HashMap<>();
        // LIKE with % on both sides matches key anywhere in the display name. key is passed as a
        // selection argument, not spliced into the SQL.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + key + "%"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Keyed by name, so a contact with several numbers, or two contacts with the same
                // name, keep only the last row's number.
                contacts.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return contacts;
    }

    private HttpUtils.CallBack callbackTo(final Handler handler) {
        return new HttpUtils.CallBack() {
            @Override
            public void returnObj(ResponseModel rm) {
                // 没有收到回复时 HttpUtils 给出的 ResponseModel 没有 code
                handler.obtainMessage(rm.getCode() == null ? WHAT_FAILURE : WHAT_RESULT, rm).sendToTarget();
            }
        };
    }

    /**
     * AsyncTask 在旧版 Android 上须从主线程启动，所以交给主线程去 execute
     */
    private void start(final HttpUtils task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, so execute has not happened yet when start
                // returns.
                task.execute();
            }
        });
    }
}
