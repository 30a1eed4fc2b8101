/*
 * Shared settings for the update library: the download folder, external-storage paths,
 * package-manager install and uninstall commands, force-mode flags and the progress broadcast
 * action. APKLOCATION is computed once, at class load, from DOWNLOAD_DIR.
 */
package com.example.mupdatelib;

import android.os.Environment;

public class AppDate {
    //APP下载的文件夹
    public static String DOWNLOAD_DIR = "data";
    //SD卡路径
    public static String DOWNLOAD_URL = Environment.getExternalStorageDirectory().getPath();
    //静默安装命令
    public static String CMD_INSTALL = "pm install -r ";
    //静默卸载命令
    public static String CMD_UNINSTALL = "pm uninstall ";
    //APK存储位置
    public static String APKLOCATION = Environment.getExternalStorageDirectory().toString()+"/"+DOWNLOAD_DIR + "/";
    //APK强制下载模式
    public static String IS_FORCE ="1";
    public static String NO_FORCE ="0";
    //是否强制下载
    public static boolean ISFORCEAPK = false;
    /**
     * Action of the progress broadcasts that DownloadApkService sends. The percentage is carried
     * in the data and date extras.
     */
    public static String BROCASEREQUEST ="com.example.mupdatelib";
}
