/*
 * Wraps one shared OkHttp client for the app's JSON API. The GET and POST helpers add the stored
 * login token to the parameters, send the call asynchronously and report to the caller's Handler
 * with a Message whose what is the result code and whose obj is a ResponseModer. parsingJson
 * builds that ResponseModer from the reply; when the code is -303 it opens the login screen
 * instead of notifying. failure sends code -105 and shows a dialog on the UI thread, chosen by
 * whether a ping succeeds. Cookies are kept in memory per host and sent again on later requests to
 * that host.
 */
package com.example.uad.advertisingcontrol.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.uad.advertisingcontrol.DateManager.ShareManager;
import com.example.uad.advertisingcontrol.LoginAndRegistered.Login;
import com.example.uad.advertisingcontrol.Model.ResponseModer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpRequest {
    /**
     * Built once in the constructor with a 60-second connect timeout and the in-memory cookie jar
     * below.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Created on the first getInstance call; every later call returns the same instance.
     */
    private static OkHttpRequest sOkHttpRequest=null;
    private static final  long REQUESTTIMEOUT =60L;
    /**
     * Maps a host name to its last received cookie list. OkHttp calls the jar from its own
     * threads, and ConcurrentHashMap allows that concurrent access. The contents live only in
     * memory.
     */
    private final  Map<String, List<Cookie>> cookieStore = new java.util.concurrent.ConcurrentHashMap<String, List<Cookie>>();

    private OkHttpRequest(){
        mOkHttpClient = new OkHttpClient
                .Builder()
                .connectTimeout(REQUESTTIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        // Replaces the whole list stored for the host, even when the new list is
                        // empty.
                        cookieStore.put(httpUrl.host(), list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> list = cookieStore.get(httpUrl.host());
                        // A host with no stored cookies gets an empty list rather than null.
                        return list == null ? new ArrayList<Cookie>() : list;
                    }
                }).build();
    }

    public static OkHttpRequest getInstance(){
        if (sOkHttpRequest == null) {
            sOkHttpRequest = new OkHttpRequest();
        }
        return sOkHttpRequest;
    }

    /**
     * post请求，返回JsonObject数据
     */
    public void postRequest(String url, Map<String,String> map, final Context context, final Handler handler){
        // With an empty url nothing is sent and the handler gets no message.
        if(!url.equals("")){

            // The token goes into the caller's own map, so that map gains a "token" entry. With a
            // null map no token is sent.
            if(map != null && ShareManager.getInstance().getToken()!=null){
                map.put("token",ShareManager.getInstance().getToken());
            }

            // A null map yields an empty form body.
            final FormBody.Builder builder =new FormBody.Builder();

            if(map != null){
                for (Map.Entry<String, String> entry:map.entrySet()) {
                    builder.add(entry.getKey(),entry.getValue());
                }
            }
            RequestBody requestBody = builder.build();
            final Request requestPost = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // enqueue returns at once, and the callbacks run on an OkHttp worker thread, so
            // results reach the caller only through handler.
            mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failure(context, handler);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    parsingJson(response, handler, context);
                }
            });
        }
    }

    /**
     * get请求，返回JsonObject数据
     */
    public void getRequest(String url, Map<String, String> map, final Context context, final Handler handler) {
        // Same rules as postRequest: an empty url sends nothing, and the token is added to the
        // caller's map only when the map is not null.
        if (!url.equals("")) {
            if(map!=null){
                if(ShareManager.getInstance().getToken()!=null){
                    map.put("token",ShareManager.getInstance().getToken());
                }
            }

            //发起请求
            final Request request=new Request.Builder().url(attachHttpGetParams(url, map)).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failure(context, handler);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    parsingJson(response, handler, context);
                }
            });
        }
    }

    /**
     * 将服务器返回的json数据解析转换为ResponseModer格式
     */
    public void parsingJson(Response response, final Handler handler, Context context){
        String resultsStr;
        try {
            // The whole body is read as a string; an empty body is treated as a failure.
            resultsStr = response.body().string();
            if(!resultsStr.equals("")){
                Log.i("nate","服务器返回数据： "+resultsStr);
                // Requires an int "resultCode", a string "resultMsg" and a "resultData" key. If
                // any is missing, the JSONException leads to failure.
                JSONObject dataJson = new JSONObject(resultsStr);
                ResponseModer responseModer = new ResponseModer();
                responseModer.setResultCode(dataJson.getInt("resultCode"));
                responseModer.setResultMsg(dataJson.getString("resultMsg"));
                // The setter used depends on the JSON type of resultData. A number, boolean or
                // JSON null sets none of the three.
                if(dataJson.get("resultData") instanceof JSONArray){
                    responseModer.setJsonArrayResultData(dataJson.getJSONArray("resultData"));
                }else if(dataJson.get("resultData") instanceof JSONObject){
                    responseModer.setJsonResultData(dataJson.getJSONObject("resultData"));
                }else if(dataJson.get("resultData") instanceof String) {
                    responseModer.setStrResultData(dataJson.getString("resultData"));
                }
                switch (responseModer.getResultCode()){
                    // The Login activity is started with the given context, and no message is sent
                    // to the handler for this code.
                    case -303://登录失效
                        Intent intent = new Intent(context, Login.class);
                        context.startActivity(intent);
                        break;
                    default:
                        // what is the result code and obj is the ResponseModer; the message is
                        // handled on the handler's own thread.
                        handler.obtainMessage(responseModer.getResultCode(),responseModer).sendToTarget();
                        break;
                }
            }else {
                failure(context, handler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failure(context, handler);
        }catch (IOException e) {
            e.printStackTrace();
            failure(context, handler);
        }
    }

    /**
     * 服务器请求失败处理
     */
    public void failure(final Context context, Handler handler){
        // The handler always gets code -105 first, before any dialog is shown.
        ResponseModer responseModer = new ResponseModer();
        responseModer.setResultCode(-105);
        responseModer.setResultMsg("网络请求错误失败");
        handler.obtainMessage(responseModer.getResultCode(),responseModer).sendToTarget();
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the ping succeeds, a plain failure dialog is shown; otherwise a no-network
                // dialog with cancel and settings buttons appears.
                if (NetworkUtils.isAvailableByPing()) {
                    try {
                        new MaterialDialog.Builder(context)
                                .content("网络请求失败")
                                .positiveText("确定")
                                .show();
                    } catch (Exception e) {
                        // Any exception from building or showing this dialog is logged and not
                        // rethrown.
                        Log.e("nate", "出错了：" + e.getMessage());
                    }
                } else {
                    new MaterialDialog.Builder(context)
                            .title("没有网络")
                            .content("请检查网络是否正常！")
                            .negativeText("取消")
                            .positiveText("设置")
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The positive button opens the wireless settings; the
                                    // negative one only closes the dialog.
                                    if(which == DialogAction.POSITIVE){
                                        NetworkUtils.openWirelessSettings();
                                    }else if(which == DialogAction.NEGATIVE){

                                    }
                                }
                            })
                            .show();
                }
            }
        });
        Log.e("nate", "网络请求错误");
    }


    /**
     * 将get请求的参数拼接到url后面
     */
    public static String attachHttpGetParams(String url, Map<String, String> params) {
        // The result always gets "?" and every pair ends with "&". For example {a=1, b=2} gives
        // url?a=1&b=2& in the map's iteration order, and a null or empty map gives url followed by
        // "?". Keys are not encoded. Values are UTF-8 encoded, and if encoding throws, the raw
        // value is used.
        StringBuffer sb = new StringBuffer();
        sb.append("?");

        String key;
        String value;
        if(params !=null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {//遍历map
                key = entry.getKey();
                value = entry.getValue();
                try {
                    value = URLEncoder.encode(value, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb.append(key + "=" + value);//拼接键值对
                sb.append("&");//添加参数分隔符
            }
        }
        return url + sb.toString();//返回最终的URL
    }
}
