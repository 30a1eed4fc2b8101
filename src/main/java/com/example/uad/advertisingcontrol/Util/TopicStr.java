/*
 * Builds slash-separated topic paths from a fixed prefix, an equipment id and a command name. Each
 * getter fixes one command suffix, getTopic accepts any command, and getBackTopic puts a "back/"
 * segment between the prefix and the equipment id. The public constants hold the same command
 * names as the getters' suffixes.
 */
package com.example.uad.advertisingcontrol.Util;

import android.util.Log;

public class TopicStr {

    private static final String TAG = "Topic util";
    /**
     * Ends in a slash, so the equipment id follows it directly.
     */
    private static String prefixes = "uad/Ad_Box/";
    /**
     * Each constant equals the suffix of its matching getter, so getTopic(e, Hi) returns the same
     * string as getHi(e). The constants are not final: reassigning one changes only what callers
     * pass to getTopic, not the fixed getters.
     */
    public static String Hi = "Hi";
    public static String Register = "Register";
    public static String Reboot = "Reboot";
    public static String Shutdown = "Shutdown";
    public static String Snapshot = "Snapshot";
    public static String SystemStatus = "SystemStatus";
    public static String DebugModel = "DebugModel";
    public static String SendLog = "SendLog";
    public static String Volumnchange = "Volumnchange";
    public static String Mute = "Mute";
    public static String CloseDialog = "CloseDialog";
    public static String CheckFile = "CheckFile";
    public static String PlayStatus = "PlayStatus";
    public static String TestWebView = "TestWebView";
    public static String Sleep = "Sleep";
    public static String WakeUp = "WakeUp";
    public static String playVideo = "playVideo";
    public static String bind = "bind";
    public static String Upgrade = "Upgrade";


    /**
     * Example: getHi("box1") returns "uad/Ad_Box/box1/Hi". A null equipment is concatenated as
     * "null".
     */
    public static String getHi(String equipment) {
        return prefixes + equipment + "/Hi";
    }

    public static String getRegister(String equipment) {
        return prefixes + equipment + "/Register";
    }

    public static String getReboot(String equipment) {
        return prefixes + equipment + "/Reboot";
    }

    public static String getShutdown(String equipment) {
        return prefixes + equipment + "/Shutdown";
    }

    public static String getSnapshot(String equipment) {
        return prefixes + equipment + "/Snapshot";
    }

    public static String getSystemStatus(String equipment) {
        return prefixes + equipment + "/SystemStatus";
    }

    public static String getDebugModel(String equipment) {
        return prefixes + equipment + "/DebugModel";
    }

    public static String getSendLog(String equipment) {
        return prefixes + equipment + "/SendLog";
    }

    public static String getVolumnchange(String equipment) {
        return prefixes + equipment + "/Volumnchange";
    }

    public static String getMute(String equipment) {
        return prefixes + equipment + "/Mute";
    }

    public static String getCloseDialog(String equipment) {
        return prefixes + equipment + "/CloseDialog";
    }

    public static String getCheckFile(String equipment) {
        return prefixes + equipment + "/CheckFile";
    }

    public static String getPlayStatus(String equipment) {
        return prefixes + equipment + "/PlayStatus";
    }

    public static String getTestWebView(String equipment) {
        return prefixes + equipment + "/TestWebView";
    }

    public static String getSleep(String equipment) {
        return prefixes + equipment + "/Sleep";
    }

    public static String getWakeUp(String equipment) {
        return prefixes + equipment + "/WakeUp";
    }

    /**
     * The suffix keeps the lowercase first letter, matching the playVideo constant.
     */
    public static String getPlayVideo(String equipment) {
        return prefixes + equipment + "/playVideo";
    }

    public static String getbind(String equipment) {
        return prefixes + equipment + "/bind";
    }

    public static String getUpgrade(String equipment) {
        return prefixes + equipment + "/Upgrade";
    }

    /**
     * Every topic built here is also logged at info level.
     */
    public static String getTopic(String equipment, String words) {
        String s = prefixes + equipment + "/" + words;
        Log.i(TAG, "getTopic: " + s);
        return s;
    }

    /**
     * Example: getBackTopic("box1", "Hi") returns "uad/Ad_Box/back/box1/Hi".
     */
    public static String getBackTopic(String equipment, String words) {
        return prefixes + "back/" + equipment + "/" + words;
    }
}
