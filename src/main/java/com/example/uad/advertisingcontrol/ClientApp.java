/*
 * Application subclass that sets up process-wide services once and exposes them through static
 * accessors. onCreate builds an OkHttp client with 10-second timeouts and an in-memory cookie jar
 * keyed by host, and wraps it in a Retrofit instance with a Gson converter. It then starts the
 * shared preferences, the share SDK and log upload, registers local receivers for MQTT messages
 * and network errors, and binds the MQTT service. It also keeps a list of open activities so that
 * they can all be finished together.
 */
package com.example.uad.advertisingcontrol;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.example.loglib.LogStart;
import com.example.loglib.Module.LogModer;
import com.example.middle.LogSend_imp;
import com.example.myapplication.IMqttServer;
import com.example.myapplication.mqttService;
import com.example.tjh.othershareandlogin.InitShareSDK;
import com.example.uad.advertisingcontrol.DateManager.SharePreference.Share;
import com.example.uad.advertisingcontrol.Receiver.MqttReceiver;
import com.sytetor.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClientApp extends Application {

    public static String APPNAME="欧派云库";   //应用名字

    private List<Activity> oList;
    private static Context mContext;

    private Retrofit retrofit;
    /**
     * instance is set at the start of onCreate, while myAppContext and mContext are set later in
     * init(). All three stay null until the application has been created.
     */
    private static ClientApp instance;
    private static ClientApp myAppContext;

    private MqttReceiver mqttReceiver;
    private LocalBroadcastManager manager;

    public  MqttReceiver getMqttReceiver(){
        return mqttReceiver;
    }

    public static String currentUserNick = "";

    public static Context getAppContext() {
        return mContext;
    }

    public static ClientApp getClientApp() {
        return myAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        instance=this;
        manager = LocalBroadcastManager.getInstance(this);

        //设置okHttp 的cookie（按host保存在内存中）
        final OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    // Each response replaces the whole cookie list for its host, so cookies from
                    // an earlier response to the same host are dropped. Subdomains count as
                    // different hosts.
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore.put(url.host(), cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // A host with nothing stored gets an empty list, because OkHttp expects a
                        // non-null list here.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                }).build();
                retrofit = new Retrofit.Builder()
                .baseUrl("http://server.example:1001/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        // init() must run first so that the static context and shared preferences exist before any
        // receiver or the bound service can call back into the app.
        init();
        registerNetErrorReceiver();

        //注册MQTT消息的本地广播接收器
        mqttReceiver = new MqttReceiver();
        // MqttReceiver only gets intents sent through LocalBroadcastManager with the action
        // "com.UAD", not system-wide broadcasts.
        IntentFilter itFilter=new IntentFilter("com.UAD");
        manager.registerReceiver(mqttReceiver, itFilter);
        startMqttServer();
    }

    public static ClientApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * This is a field initializer, so it runs while the object is being constructed, before
     * onCreate builds the cookie jar that uses it. ConcurrentHashMap lets OkHttp threads read and
     * write it at the same time.
     */
    private final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

    private void init() {
        myAppContext=this;
        mContext=this;

        Share.getInstance(mContext);  //在内存中占一个share

        new InitShareSDK().init(this);

        //日志：上下文、应用名、版本号，并开始定时上传
        LogStart.setCONTEXT(this);
        LogModer.setApp_name(APPNAME);
        LogModer.setVersionName(AppUtils.getVersionName(this));
        new LogSend_imp(this).send();


        oList=new ArrayList<Activity>();

    }

    //订阅推送消息获得的引用
    public IMqttServer mIMqttServer ;
    public final String PREF_USERNAME = "username";


    /**
     * The extras tell the service to subscribe to one topic, given as Topic_1. BIND_AUTO_CREATE
     * starts the service if it is not running, and the binding lasts as long as the application.
     */
    public void startMqttServer(){
        Intent conIntent = new Intent();  //开启服务并和服务通讯
        conIntent.setClass(this,mqttService.class);
        conIntent.putExtra("topic_quantity",1);
        conIntent.putExtra("Topic_1","uad/test1");

        bindService(conIntent,conn, Context.BIND_AUTO_CREATE);
    }


    //服务连接时采用的方法
    private ServiceConnection conn = new ServiceConnection() {
        //Service连接成功时触发
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("Service", "连接成功！");
            // mIMqttServer stays null until this asynchronous callback runs, so callers must check
            // it before use.
            mIMqttServer = (IMqttServer) service;  //和service交互

        }

        //Service断开连接时触发
        public void onServiceDisconnected(ComponentName name) {

            Log.i("Service", "断开连接！");

        }
    };

    /**
     * Any local broadcast with the action "error" shows the "cannot connect to server" toast.
     */
    public void registerNetErrorReceiver(){
        IntentFilter itFilter=new IntentFilter();
        itFilter.addAction("error");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(mNetErrorBroadcastReceiver, itFilter);
    }

    BroadcastReceiver mNetErrorBroadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "无法连接服务器！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Replaces the static context with the caller's application context and returns the single
     * shared Retrofit, so every caller uses the same client and cookies.
     */
    public Retrofit getRetrofit(Context context){
        mContext=context.getApplicationContext();
        return retrofit;
    }

    /**
     * The contains check keeps an activity from being added twice.
     */
    public  void addActivity_(Activity activity){
        if(!oList.contains(activity)){
            oList.add(activity);
        }
    }
    /**
     * finish() is only called on an activity that is in the list.
     */
    public void removeActivity_(Activity activity){
        if(oList.contains(activity)){
            this.oList.remove(activity);
            activity.finish();
        }
    }

    /**
     * Every tracked activity is finished before the list is cleared, so a later call does nothing
     * until activities are added again.
     */
    public void removeALLActivity_() {
        //通过循环，把初始定义的活动的集合元素全部拿出来，然后挨个finish
        for (Activity activity : oList) {
            activity.finish();
        }
        oList.clear();
        return;
    }

}
