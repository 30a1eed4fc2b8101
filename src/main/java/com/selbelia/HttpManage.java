/*
 * Declares what an HTTP helper must offer: four LogPost overloads that send to a URL with no body,
 * a JSON string, a string map or a LogModel, each given a Handler and Context, plus
 * ContactInfoGet, which returns a string map for a key.
 */
package com.selbelia;

import android.content.Context;
import android.os.Handler;

import com.sytetor.model.LogModel;

import java.util.Map;

public interface HttpManage {

    void LogPost(String url, Handler handler, Context context);
    void LogPost(String url, String json,Handler handler, Context context);
    void LogPost(String url,Map<String,String> map, Handler handler, Context context);
    void LogPost(String url,LogModel logModel, Handler handler, Context context);

    Map<String,String> ContactInfoGet(Context context,String key);
}
