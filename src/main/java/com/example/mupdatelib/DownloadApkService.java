/*
 * Downloads an APK in the background and reports progress through a notification and broadcasts,
 * then renames, verifies and installs the file. onStartCommand reads the URL, the expected MD5 and
 * the target name from the start intent and hands the download to DownloadUtil. The inner
 * DownLoadList listener's callbacks drive every step after that. On success, the file saved under
 * its URL-derived name in AppDate.APKLOCATION is renamed to apkName and its MD5 is checked. It is
 * then installed silently through UpApk, or through Util's install intent. One notification id and
 * one reused progress intent are shared between the lifecycle methods and the callbacks.
 */
package com.example.mupdatelib;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.loglib.LogStart;
import com.example.loglib.Module.LogModer;
import com.main.DownloadUtil;

import java.io.File;

public class DownloadApkService extends Service {
    /**
     * Id shared by the progress notification, its later updates and the delayed cancel after a
     * successful download.
     */
    private static final int NOTIFICATION_ID =3;
    Context context ;
    LogStart logStart = LogStart.getLogStart();
    /**
     * Keys of the start-intent extras: the download URL, the expected MD5 and the final file name
     * the APK is renamed to.
     */
    public static String APKURL = "apkUrl";
    public static String MD5  = "md5";
    public static String APKNAME = "apkName";
    /**
     * Boolean extra of the DOWSUCCESSTAG broadcast: true when the download finished, false when it
     * failed.
     */
    public static String DowTag = "dowTag";
    public static String DOWSUCCESSTAG = "com.example.mupdatelib.success";
    //下载工具类
    DownloadUtil downloadUtil = DownloadUtil.get();
    //下载监听
    DownLoadList downLoadList =new DownLoadList();
    //要下载的路径
    private String mDownloadUrl;
    //apk的名字
    public String apkName;

    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    //文件下载的新名字
    private String apkDownLoadName ;
    //MD5
    private String md5;
    Intent brocasetIntent;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("下载");
        builder.setContentText("正在下载");
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification appears right away. The progress range set next only shows with the
        // following notify from onDownloading.
        manager.notify(NOTIFICATION_ID, builder.build());
        builder.setProgress(100,0,false);
        // Reused for every progress broadcast, so its extras are overwritten on each update.
        brocasetIntent = new Intent();
        brocasetIntent.setAction(AppDate.BROCASEREQUEST);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no URL to fetch, so the failure is logged and the service asks
        // to stop.
        if(intent == null){
            logStart.logList.add(LogModer.createError("DownloadServer->onStartCommand","没有下载地址"));
            stopSelf();
        }

        if (intent !=null) {
            mDownloadUrl = intent.getStringExtra(APKURL);
            md5 = intent.getStringExtra(MD5);
            apkName = intent.getStringExtra(APKNAME);
            // The downloaded file is expected under this URL-derived name until onDownloadSuccess
            // renames it to apkName.
            apkDownLoadName = Util.getNameFromUrl(mDownloadUrl);
            downloadUtil.download(mDownloadUrl, AppDate.DOWNLOAD_DIR, downLoadList);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class DownLoadList implements DownloadUtil.OnDownloadListener {
        @Override
        public void onDownloadSuccess(String filePath) {
            /**
             * 下载完成的操作
             * 1，通知栏提示下载成功
             * 2，更改Intent值
             * 3，调用静默安装
             *
             */
            logStart.logList.add(LogModer.createEvent("DownloadServer->DownLoadList","成功下载类最新的apk"));
            // Success is broadcast as soon as the download ends, before the rename and the MD5
            // check below.
            Intent intent = new Intent(DOWSUCCESSTAG);
            intent.putExtra(DowTag ,true);
            sendBroadcast(intent);

            File olefile = new File(AppDate.APKLOCATION + apkDownLoadName);
            File newFile = new File(AppDate.APKLOCATION + apkName);
            // Nothing below runs unless the file exists under its downloaded name in
            // AppDate.APKLOCATION.
            if(olefile.exists()){
                if (newFile.exists()){
                    System.out.println(newFile+"已经存在！" );
                    logStart.logList.add(LogModer.createError("DownloadApkService->onDownloadSuccess","文件更名  文件已存在"));
                    // An existing file with the target name is removed first. If that delete
                    // fails, the rename is skipped and only an error is logged.
                    if(newFile.delete()){
                        logStart.logList.add(LogModer.createEvent("DownLoadApkService->onDownloadSuccess","同名文件已删除成功"));
                        olefile.renameTo(newFile);
                    }else
                        logStart.logList.add(LogModer.createError("DownLoadApkService->onDoewnloadSuccess","同名文件删除失败"));

                }
                else {
                   olefile.renameTo(newFile);
                }
                // From here on the file is addressed by apkName, both for the checksum and for
                // installing.
                apkDownLoadName =apkName;
                Intent finishIntent = new Intent();
                finishIntent.setAction("upImage");
                sendBroadcast(finishIntent);
                builder.setContentTitle("开始安装");
                builder.setContentText("安装中...");
                builder.setProgress(0,0,true);

                // Removes the installing notification after five seconds without blocking the
                // callback thread.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(5*1000);
                            manager.cancel(NOTIFICATION_ID);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                manager.notify(NOTIFICATION_ID,builder.build());
                File file = new File(AppDate.APKLOCATION+apkDownLoadName);
                String fileMd5 = Util.getFileMD5(file);
                // Installs only when the computed MD5 equals the one from the start intent. A null
                // checksum counts as a mismatch, and the file is then deleted.
                if(fileMd5 != null && fileMd5.equals(md5)){
                    logStart.logList.add(LogModer.createEvent("DownLoadApkServeice->onDownloadSuccess","安装包md5匹配成功->开始安装"));
                    // A silent pm install needs both forced mode and a reachable su. Otherwise
                    // installation goes through Util.getInstallIntent.
                    if (AppDate.ISFORCEAPK && UpApk.isRoot1()){
                        UpApk.startApk(apkDownLoadName);
                    }else {
                        Util.getInstallIntent(context, Util.getNameFromUrl(apkDownLoadName));
                    }
                }else {
                    logStart.logList.add(LogModer.createError("DownLoadApkService->onDownloadSuccess","安装包md5匹配错误"));
                    if (file.exists()){
                        file.delete();
                        logStart.logList.add(LogModer.createError("DownLoadApkService->onDownloadSuccess","删除安装包"));
                    }

                }
            }
        }

        @Override
        public void onDownloading(int progress) {
            Log.d("progress" ,""+progress);
            // Acts only on multiples of 5 (0, 5, …, 100) to limit notifications and broadcasts.
            // The text is set after notify, so it shows with the next update and trails the bar by
            // one step.
            if (progress %5==0) {
                builder.setProgress(100, progress, false);
                manager.notify(NOTIFICATION_ID, builder.build());
                builder.setContentText("下载" + progress + "%");

                // The percentage goes out twice: as a string in data and as an int in date.
                brocasetIntent.putExtra("data", "" + progress);
                brocasetIntent.putExtra("date",progress);
                sendBroadcast(brocasetIntent);
            }
        }

        @Override
        public void onDownloadFailed() {
            // Failure uses the same action as success and is told apart by DowTag set to false.
            logStart.logList.add(LogModer.createError("DownloadServer->DownLoadList","下载"+mDownloadUrl+"失败"));
            Intent intent = new Intent();
            intent.setAction(DOWSUCCESSTAG);
            intent.putExtra(DowTag,false);
            sendBroadcast(intent);
         }
    }
}
