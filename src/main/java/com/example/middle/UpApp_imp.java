/*
 * Checks a server for a newer version of this app and drives the whole update flow from it.
 * checkUp posts the app name and parses the reply. It compares the server version with the
 * installed one by their first three numbers, then either reports that the app is current or moves
 * on to UpData, directly or after a prompt. UpData reuses a local APK whose MD5 matches the
 * server's, or else starts DownloadApkService. The two receivers registered by singupReceive then
 * move a shared progress dialog and close it when the service broadcasts completion. The dialogs
 * live in fields shared by these steps, and AppDate.ISFORCEAPK carries the forced-update flag from
 * checkUp into UpData.
 */
package com.example.middle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.loglib.LogStart;
import com.example.loglib.Module.LogModer;
import com.example.middle.util.Urldate;
import com.example.mupdatelib.AppDate;
import com.example.mupdatelib.DownloadApkService;
import com.example.mupdatelib.UpApk;
import com.example.mupdatelib.UpDataModel;
import com.example.mupdatelib.Util;
import com.sytetor.model.ResponseModel;
import com.sytetor.utils.AppUtils;
import com.main.HttpManage_imp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpApp_imp {
    private Context context;
    /**
     * Holds whichever transient dialog was shown last (not-found notice, up-to-date notice,
     * timeout notice or update prompt), so later steps and delayed runnables can dismiss it.
     */
    private MaterialDialog schedulingDialog;
    /**
     * Download progress dialog with a maximum of 100, created in UpData, updated by Dowing and
     * dismissed by DowSuccess or by the local-APK path.
     */
    public MaterialDialog upDateDialog;
    public UpApp_CallBack mUpApp_callBack;
    private DowSuccess dowSuccess;
    private Dowing mDowing;
    /**
     * The context is cast to Activity here, so passing a non-Activity context throws
     * ClassCastException at construction.
     */
    public UpApp_imp(Context context) {
        this.context=context;
        LogModer.setSetting((Activity) context);
    }

    public void setmUpApp_callBack(UpApp_CallBack mUpApp_callBack) {
        this.mUpApp_callBack = mUpApp_callBack;
    }

    /**
     * isShowDialg decides whether a forced update still shows the prompt: when it is false and the
     * server marks the update as forced, the download starts without asking. isTickDialog only
     * controls whether the "already latest" notice is shown.
     */
    public void checkUp( final Context mContext,  String appName, final boolean isShowDialg, final boolean isTickDialog) {
        // From Android O on, installing an APK needs the unknown-sources permission. Without it
        // the user is sent to settings, and the method returns before any server query. The result
        // arrives in the activity's onActivityResult with request code 10086, which needs mContext
        // to be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                new MaterialDialog.Builder(context)
                        .title("缺少安装权限！")
                        .content("请设置允许\"示例应用\"安装未知来源应用的权限!")
                        .positiveText("去设置")
                        .negativeText("取消")
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if(which==DialogAction.POSITIVE){
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    ((Activity) mContext).startActivityForResult(intent, 10086);
                                }
                            }
                        }).show();
                return;
            }
        }
        final SettingManage mSettingManage = new SettingManage(mContext,appName);
        // Indeterminate progress dialog that cannot be closed by touching outside; the response
        // handler dismisses it first thing, whatever message arrives.
        final MaterialDialog selectDialog= new MaterialDialog.Builder(context)
                .progress(true, 100,false)
                .canceledOnTouchOutside(false)
                .content("正在查询中")

                .show();
        Map<String,String> map=new HashMap<>();
        map.put("application",mSettingManage.getAppName());
        HttpManage_imp httpManage_imp=new HttpManage_imp();
        // The Handler is built without an explicit Looper, so it binds to the calling thread's
        // Looper; checkUp has to be called from a thread that has one, normally the main thread.
        // what 0 carries a ResponseModel and what 1 means a timeout; any other value is ignored
        // after the query dialog is dismissed.
        httpManage_imp.LogPost(Urldate.checkUrl, map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(selectDialog!=null){
                    selectDialog.dismiss();
                }
                switch (msg.what){
                    case 0:
                       ResponseModel rm= (ResponseModel) msg.obj;
                       if(rm.isOk()){
                           JSONObject jsonObject=rm.getJo();
                           try {
                               JSONObject resultData=jsonObject.getJSONObject("resultData");
                               //服务器上面的版本
                               String version=resultData.getString("version");
                               // The server reports a missing version as the literal string
                               // "null", not as a JSON null. In that case the caller is told
                               // through nowApp and no comparison is made.
                               if(version.equals("null")){
                                   //当前服务器没有版本号
                                   LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_imp->handleMessage","当前服务器没有版本号"));
                                   schedulingDialog = new MaterialDialog.Builder(context)
                                           .content("当前服务器没有版本号")
                                           .show();
                                   new Handler().postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           if(schedulingDialog!=null){
                                               schedulingDialog.dismiss();
                                           }
                                       }
                                   },1500);
                                   if (mUpApp_callBack!=null){
                                       mUpApp_callBack.nowApp();
                                   }
                                   return;
                               }
                               String url=resultData.getString("update_url");
                               String md5=resultData.getString("md5_file");
                               String is_force= resultData.getString("is_force_update");
                               //更新说明
                               String versionStare=resultData.getString("ver_introduction");
                               // Stored in a static field so that UpData, called later and
                               // possibly from the confirm button, can pick silent root install
                               // over the system installer.
                               if(is_force.equals(AppDate.IS_FORCE)){
                                   AppDate.ISFORCEAPK=true;
                               }else{
                                   AppDate.ISFORCEAPK=false;
                               }
                               UpDataModel mUpDataModel=new UpDataModel();
                               mUpDataModel.setVersionCode(version);
                               mUpDataModel.setMandatory(is_force.equals(AppDate.IS_FORCE));
                               mUpDataModel.setVersionStr(versionStare);
                               // checkSuccess is called before the version comparison, so it fires
                               // even when no update is needed, and its boolean result is ignored.
                               if(mUpApp_callBack!=null){
                                   mUpApp_callBack.checkSuccess(mUpDataModel);
                               }
                               mSettingManage.setNewVersion(version);
                               //获得当前版本
                               mSettingManage.setOldVersion(AppUtils.getVersionName(context));
                               // Appending ".0.0" guarantees at least three parts before indexing.
                               // For example "2" becomes "2.0.0", giving [2,0,0], and "1.5" gives
                               // [1,5,0,0]. Any part past the third is ignored, and a non-numeric
                               // part throws NumberFormatException, which the catch below absorbs.
                               String[] versionStr= (version+".0.0").split("[.]");
                               String[] logVersiongStr= (AppUtils.getVersionName(context)+".0.0").split("[.]");
                               int one=Integer.parseInt(versionStr[0]);
                               int logOne=Integer.parseInt(logVersiongStr[0]);
                               int tow=Integer.parseInt(versionStr[1]);
                               int logTow=Integer.parseInt(logVersiongStr[1]);
                               int three=Integer.parseInt(versionStr[2]);
                               int logThree=Integer.parseInt(logVersiongStr[2]);
                               // Compares major, then minor, then patch, and treats equal versions
                               // as current. Server 1.2.3 against installed 1.3.0 stops at the
                               // minor part (2<3), so there is no update. Server 2.0.0 against
                               // 1.9.9 fails the first test (2>1), so the else branch runs.
                               if( one<logOne||one==logOne&&(tow<logTow||tow==logTow&&three<=logThree)){
                                   //当前版本是最新版本（服务器版本小于了当前版本）
                                   LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_imp->handleMessage","当前App为最新版本号"));
                                   if(selectDialog!=null){
                                       selectDialog.dismiss();
                                   }
                                   if(isTickDialog){
                                       schedulingDialog = new MaterialDialog.Builder(context)
                                               .content("当前是最新版本")
                                               .show();
                                   }
                                   // This timer runs even when isTickDialog is false, in which
                                   // case it dismisses whatever dialog schedulingDialog still
                                   // references.
                                   new Handler().postDelayed(new Runnable() {
                                       @Override
                                       public void run() {
                                           if(schedulingDialog!=null){
                                               schedulingDialog.dismiss();
                                           }
                                       }
                                   },1500);
                               }else{
                                   // The forced path skips the prompt only when the caller asked
                                   // not to show dialogs. With isShowDialg true, even a forced
                                   // update waits for the confirm button.
                                   if(AppDate.ISFORCEAPK&&!isShowDialg){
                                       //强制更新
                                       UpData(url,md5,mSettingManage);
                                   }else{
                                       //正常升级
                                       schedulingDialog = new MaterialDialog.Builder(context)
                                               .title("版本更新")
                                               .customView(R.layout.dialog_up_now,false)
                                               .show();
                                       // These views come from the dialog_up_now custom layout. If
                                       // any id is missing there, findViewById returns null and
                                       // the setText calls below throw.
                                       TextView logViersion=(TextView)schedulingDialog.findViewById(R.id.logViersion);//旧版本号
                                       TextView nowViersion=(TextView)schedulingDialog.findViewById(R.id.nowViersion);//新版本号
                                       TextView versionInstructions=(TextView)schedulingDialog.findViewById(R.id.versionInstructions);//更新说明
                                       Button confirmButton=(Button) schedulingDialog.findViewById(R.id.confirmButton);//点击确定
                                       logViersion.setText(AppUtils.getVersionName(context));
                                       nowViersion.setText(version);
                                       versionInstructions.setText(versionStare);
                                       confirmButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_Imp->checkUp","点击更新按钮"));
                                               UpData(url,md5,mSettingManage);
                                           }
                                       });
                                   }
                               }
                           } catch (JSONException | NumberFormatException e) {
                               e.printStackTrace();
                           }
                       }else{
                           // isOk false means the server answered but rejected or failed the
                           // request. This differs from case 1, which reports a timeout through
                           // checkFailure.
                           if (mUpApp_callBack!=null){
                               mUpApp_callBack.connectServerFalure();
                           }
                           if(schedulingDialog!=null){
                               schedulingDialog.dismiss();
                           }
                           if(selectDialog!=null){
                               selectDialog.dismiss();
                           }
                           new MaterialDialog.Builder(context)
                                   .content("链接服务器失败")
                                   .positiveText("确定")
                                   .show();
                       }
                       break;
                    case 1:
                        //链接超时
                        schedulingDialog = new MaterialDialog.Builder(context)
                                .content("链接超时!")
                                .show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(schedulingDialog!=null){
                                    schedulingDialog.dismiss();
                                }
                            }
                        },1500);
                        if (mUpApp_callBack!=null){
                            mUpApp_callBack.checkFailure();
                        }
                        break;
                }
            }
        },context);
    }
    /**
     * Called either straight from checkUp for a silent forced update or from the prompt's confirm
     * button. The APK file name comes from the SettingManage singleton rather than from the
     * mSettingManage argument.
     */
    private void UpData(String url, String md5, SettingManage mSettingManage) {
         boolean isRoot;
        if(schedulingDialog!=null){
            schedulingDialog.dismiss();
        }
        upDateDialog = new MaterialDialog.Builder(context)
                .progress(false, 100,true)
                .content("正在下载更新中")
                .canceledOnTouchOutside(false)
                .progressNumberFormat("%1d/%2d")
                .show();
        // The bar starts at 10 of 100 before any download progress arrives; Dowing then overwrites
        // it with the reported value.
        upDateDialog.setProgress(10);
        //处理本地安装包
        File apkDriFile=new File(AppDate.APKLOCATION+ SettingManage.getSettingManage().getAppApkName());
        // The update record is posted here, before the APK is verified, downloaded or installed,
        // so the server learns of the update whether or not the install later completes.
        UpDateSusser(mSettingManage,context);

        // On the local-file branch the progress dialog is dismissed at once, because no download
        // broadcast will arrive to close it.
        if(apkDriFile.exists()){
            if(upDateDialog!=null){
                upDateDialog.dismiss();
            }
            String localMd5=Util.getFileMD5(apkDriFile);
            LogStart.getLogStart().logList.add(LogModer.createStatus("UpApp_imp->upData",  "本地安装包的md5为:" + localMd5));
            // An MD5 match means the cached APK equals the server build. Only a forced update on a
            // rooted device installs through UpApk.startApk; every other case hands the file to
            // the system installer through Util.getInstallIntent.
            if(localMd5.equals(md5)){
                LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_imp->upData", "当前本地安装包为最新安装包"));
                isRoot=UpApk.isRoot1();
                if(AppDate.ISFORCEAPK&&isRoot){
                    UpApk.startApk(SettingManage.getSettingManage().getAppApkName());
                }else{
                    Util.getInstallIntent(context,SettingManage.getSettingManage().getAppApkName());
                }
            }else{
                LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_imp->upData", "当前本地安装包不是最新安装包 或安装包不完整"));
                // The stale or partial file is removed first. The download is only started once
                // the file is really gone, so a failed delete starts no service.
                apkDriFile.delete();
                //重新下载
                if(!apkDriFile.exists()){
                    startService(url,md5);
                }
            }
        }else{
            //需要下载
            startService(url,md5);
        }
    }
    /**
     * Receivers are registered before the service starts, so no early progress or completion
     * broadcast is missed. Each call registers a new pair and replaces the fields that DowSuccess
     * later unregisters.
     */
    public void startService(String url, String md5) {
        LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_imp->startService","开启下载安装包的Server"));
        singupReceive();
        Intent intent=new Intent(context, DownloadApkService.class);
        intent.putExtra(DownloadApkService.APKURL,url);
        intent.putExtra(DownloadApkService.MD5,md5);
        intent.putExtra(DownloadApkService.APKNAME, SettingManage.getSettingManage().getAppApkName());
        context.startService(intent);
    }
    /**
     * Lets the caller react to each outcome of checkUp: checkFailure on a timeout, nowApp when the
     * server has no version, checkSuccess once a version is parsed, and connectServerFalure when
     * the response is not ok.
     */
    public  interface  UpApp_CallBack{
        void checkFailure();
        void nowApp();
        boolean checkSuccess(UpDataModel upDataModel);
        void connectServerFalure();
    }
    /**
     * Saves the update time in settings before posting, so the map reads the same value back
     * through getUpDateTime. The time uses the device's default time zone and the pattern
     * year-month-day hour:minute:second.
     */
    public void  UpDateSusser(final SettingManage mSettingManage, Context context){
        LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_imp->UpDateSusse","在服务器中增加更新记录"));
        final String oldVersion=mSettingManage.getOldVersion();
        final String newVersion=mSettingManage.getNewVersion();
        final String tagId=mSettingManage.getTagId();
        final String appName=mSettingManage.getAppName();
        SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mSettingManage.setUpDateTime(mSimpleDateFormat.format(new Date()));
        Map<String,String> map=new HashMap<>();
        map.put("last_version",oldVersion);
        map.put("update_version",newVersion);
        map.put("device_id",tagId);
        map.put("app_name",appName);
        map.put("update_time",mSettingManage.getUpDateTime());
        HttpManage_imp httpManage_imp=new HttpManage_imp();
        httpManage_imp.LogPost(Urldate.upDateSusser, map, new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only isOk is checked; msg.what is not inspected before msg.obj is cast to
            // ResponseModel. On success the settings record that the update was reported.
            super.handleMessage(msg);
            if (((ResponseModel) msg.obj).isOk()) {
                LogStart.getLogStart().logList.add(LogModer.createEvent("UpApp_imp->UpDateSusse","通知服务器更新成功"));
                mSettingManage.setIsUpDate(true);
            }
        }
    },context);
    }
    /**
     * Registers two receivers on the stored context: DowSuccess for the service's completion
     * action and Dowing for its progress action.
     */
    public void singupReceive(){
        dowSuccess=new DowSuccess();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(DownloadApkService.DOWSUCCESSTAG);
        context.registerReceiver( dowSuccess,intentFilter);
        mDowing=new Dowing();
        IntentFilter dowFilter=new IntentFilter();
        dowFilter.addAction(AppDate.BROCASEREQUEST);
        context.registerReceiver(mDowing,dowFilter);
    }
    //判断是否下载成功的方法
    public class DowSuccess extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both receivers are unregistered from the outer context, the one they were registered
            // on, rather than from the onReceive argument. After that, stray progress broadcasts
            // cannot touch the dismissed dialog.
            UpApp_imp.this.context.unregisterReceiver(this);
            UpApp_imp.this.context.unregisterReceiver(mDowing);
            if(upDateDialog!=null){
                upDateDialog.dismiss();
                // A missing DowTag extra defaults to false and is treated as a failed download.
                // The failure notice is shown only if the progress dialog existed.
                boolean proTag=intent.getBooleanExtra(DownloadApkService.DowTag,false);
                if(!proTag){
                    new MaterialDialog.Builder(context)
                            .content("下载失败  请检查存储空间是否足够")
                            .show();
                }
            }
        }
    }
    /**
     * Relays download progress from the service into the progress dialog.
     */
    public class Dowing extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(upDateDialog!=null){
                // The "date" extra is read as the new progress against the maximum of 100 set in
                // UpData. A missing extra resets the bar to 0, and the "%1d/%2d" format shows it
                // as progress/100.
                upDateDialog.setProgress(intent.getIntExtra("date", 0));
            }
        }
    }
}
