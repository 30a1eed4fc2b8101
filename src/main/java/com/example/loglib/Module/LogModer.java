/*
 * Represents one log record and builds them: init stamps a new record with the current time, app
 * name and version and bumps LogStart.batch_seq, then createEvent, createStatus and createError
 * fill in the description, content and kind, echo the record to logcat when isDebug is set, and
 * pass its toString text to FileManager. Screen size and device key are static, set once by
 * setSetting and shared by every record, and toJson merges them with the record's own fields for
 * upload. The factories return the record without queuing it, so callers add it to
 * LogStart.logList themselves.
 */
package com.example.loglib.Module;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.example.loglib.AppStart;
import com.example.loglib.LogStart;
import com.example.loglib.Manager.FileManager;
import com.example.loglib.Util.DeviceUuidFactory;
import com.example.loglib.Util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 日志的model
 */

public class LogModer {
    /**
     * When true, each factory also prints the record to logcat under a tag per kind.
     */
    public static boolean isDebug=true;
    private String application;
    private String sign_date;
    //事件描述
    private String event_desc;
    //事件类型，日志类事件，还是普通事件
    private String status;
    //事件的具体的内容
    private String event_content;
    //是否有网络
    private  String isNetwork;
    private  String app_version;
    //类型
    private  String type;
    /**
     * Copied into each new record by init; records made before setVersionName or setApp_name carry
     * null here.
     */
    private  static String versionName;
    private   static  String        app_name;
    /**
     * Stay empty strings until setSetting runs, and hold pixel counts as text afterwards, e.g. a
     * 1080-wide screen gives "1080".
     */
    private static  String device_width="";
    private static  String device_height="";
    private static  String  device_key="";
    public static String getVersionName() {
        return versionName;
    }

    public static void setVersionName(String versionName) {
        LogModer.versionName = versionName;
    }

    public static String getApp_name() {
        return app_name;
    }

    public static void setApp_name(String app_name) {
        LogModer.app_name = app_name;
    }
    /**
     * Must be given a live Activity because it reads that window's default display; the values
     * apply to records created both before and after, since toJson reads the statics at
     * serialization time.
     */
    public static void  setSetting(Activity context){
        WindowManager windowManager = context.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        device_width=width+"";
        device_height=height+"";
        device_key=new DeviceUuidFactory(context).getDeviceUuid().toString();
    }

    /**
     * @param event_desc 说明: 事件
     */
    public void setEvent_desc(String event_desc) {
        this.event_desc = event_desc;
    }

    /**
     * @return 说明: 事件类型
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status 说明: 事件类型
     */
    public void setStatus(String status) {
        this.status = status;
    }


    public String getEvent_content() {
        return event_content;
    }

    public void setEvent_content(String event_content) {
        this.event_content = event_content;
    }

    public String getIsNetwork() {
        return isNetwork;
    }

    public void setIsNetwork(String isNetwork) {
        this.isNetwork = isNetwork;
    }

    /**
     * @return 说明:格式化成json
     */
    public JSONObject toJson() {
        // JSONObject.put with a null value removes the key, so fields never set, such as isNetwork
        // on events and statuses, are absent from the output rather than null.
        JSONObject json = new JSONObject();
        try {
            json.put("application", application);
            json.put("sign_date",sign_date);
            // The later put of "device_id" below replaces this value, so the output carries
            // device_key under that name.
            json.put("device_id", event_desc);
            // event_desc goes out as device_event_content, and event_content as device_event_desc
            // below; the names are crossed on purpose or not, receivers see them this way.
            json.put("device_event_content",event_desc);
            json.put("status", status);
            json.put("device_event_desc", event_content);
            json.put("isNetwork",isNetwork);
            json.put("app_version",app_version);
            json.put("type",type);
            json.put("device_id",device_key);
            json.put("device_width",device_width);
            json.put("device_height",device_height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    /**
     * @return 说明: 创建一条带当前时间的日志
     */
    public static LogModer init() {
        // The pattern joins date and time with a hyphen, so sign_date holds local time down to the
        // second with no zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String signDate = sdf.format(new Date());
        LogModer logModer = new LogModer();
        logModer.setApplication(app_name);
        logModer.setSign_date(signDate);
        logModer.setApp_version(versionName);
        // Counts every record created through init, whether or not it is later queued or sent.
        LogStart.batch_seq=LogStart.batch_seq+1;
        return logModer;
    }

    /**
     * @param event_desc    设备事件名称
     * @param event_content 事件内容
     * @return 说明: 创建事件
     */
    public static LogModer createEvent(String event_desc, String event_content) {
        LogModer logModer = init();
        logModer.setEvent_desc(event_desc);
        logModer.setEvent_content(event_content);
        // status and type end up as the same text here, "Event", because name() returns the enum
        // constant's name.
        logModer.setStatus(LogType.Event.name());
        logModer.setType("Event");
        if(isDebug){
            Log.i("nateEvent",logModer.toString());
        }
        // The file gets the toString form, which omits the type, version and device fields that
        // toJson includes.
        FileManager.writeTextToFile(logModer.toString());
        return logModer;
    }

    /**
     * @param event_desc    设备状态名称
     * @param event_content 状态内容
     * @return 说明: 创建状态
     */
    public static LogModer createStatus(String event_desc, String event_content) {

        LogModer logModer = init();
        logModer.setEvent_desc(event_desc);
        logModer.setEvent_content(event_content);
        // Same steps as createEvent with "Status" as the kind; isNetwork stays unset.
        logModer.setStatus(LogType.Status.name());
        logModer.setType("Status");
        if(isDebug){
            Log.i("nateStatus",logModer.toString());
        }
        FileManager.writeTextToFile(logModer.toString());
        return logModer;
    }

    /**
     * @param error_desc    错误描述
     * @param error_content 错误内容
     * @return 说明: 创建错误日志，并记录网络状态
     */
    public static LogModer createError(String error_desc, String error_content) {
        LogModer logModer = init();
        logModer.setEvent_desc(error_desc);
        logModer.setEvent_content(error_content);
        logModer.setStatus(LogType.Error.name());
        logModer.setType("Error");
        // Uses the Context saved by LogStart.setCONTEXT; if none was set, HttpUtil catches the
        // failure and this stores "false".
        logModer.setIsNetwork("" + HttpUtil.isNetworkAvailable(AppStart.MCONTEXT));
        if (isDebug) {
            Log.i("nateError", logModer.toString());
        }
        FileManager.writeTextToFile(logModer.toString());
        return logModer;

    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getSign_date() {
        return sign_date;
    }

    public void setSign_date(String sign_date) {
        this.sign_date = sign_date;
    }

    public String getEvent_desc() {
        return event_desc;
    }

    @Override
    public String toString() {
        // Output shape: the sign_date text followed by {status='Error', application='...', ...};
        // null fields print as null.
        return sign_date+"{" +
                "status='" + status + '\'' +
                ", application='" + application + '\'' +
                ", event_content='" + event_content + '\'' +
                ", event_desc='" + event_desc + '\'' +
                ", isNetwork='" + isNetwork + '\'' +
                '}';
    }
}
