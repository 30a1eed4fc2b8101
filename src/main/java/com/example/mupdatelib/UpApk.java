/*
 * Runs a silent APK install through a shell command and checks whether su can be started.
 */
package com.example.mupdatelib;

import com.example.loglib.LogStart;
import com.example.loglib.Module.LogModer;

import java.io.File;

public class UpApk {
    /**
     * 静默安装
     * @param apkName APK的名字 例如：com.example.demo.apk
     */
    public static void startApk(String apkName){
        LogStart logStart = LogStart.getLogStart();
        logStart.logList.add(LogModer.createEvent("UpApk->startApk","静默安装apk："+apkName));
        // The -r option of pm install replaces an installed app of the same package. The path is
        // AppDate.APKLOCATION followed by the given name.
        String cammd = AppDate.CMD_INSTALL+AppDate.APKLOCATION+apkName;
        System.out.println("静默安装命令："+cammd);
        excuteSuCMD(cammd);
    }
    /**
     * Hands the command to ShellUtils with -1 as given. It returns 1 whatever the command's
     * outcome.
     */
    protected static int excuteSuCMD(String cmd) {
        ShellUtils mShellUtils = new ShellUtils();
        mShellUtils.run(cmd, -1);
        return 1;
    }

    /**
     * Returns false when neither /system/bin/su nor /system/xbin/su exists, or when starting su
     * throws. Otherwise it starts su, writes exit and returns true without waiting for the process
     * result.
     */
    public static boolean isRoot1() {
        boolean root = false;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                LogStart.getLogStart().logList.add(LogModer.createError("UpApk-》isRoot1","当前手机没有获取到root权限"));
                root = false;
            } else {
                Process process = Runtime.getRuntime().exec("su");
                process.getOutputStream().write("exit\n".getBytes());
                process.getOutputStream().flush();
                LogStart.getLogStart().logList.add(LogModer.createEvent("UpApk->isRoot1","当前手机已获取到root权限"));
                root = true;
            }
        } catch (Exception e) {
            LogStart.getLogStart().logList.add(LogModer.createError("UpApk->isRoot1","当前手机没有获取到root权限"));
            root = false;
        }
        return root;
    }
}
