/*
 * Helpers that check whether the server can be reached and send the user to the system network
 * settings.
 */
package com.example.uad.advertisingcontrol.Util;

import android.content.Intent;
import android.provider.Settings;

import com.example.uad.advertisingcontrol.ClientApp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    /**
     * 能否连上接口服务器（UrlDate.ID 的主机）。请求在子线程里做，最多等 3 秒，
     * 所以也可在主线程调用。
     */
    public static boolean isAvailableByPing() {
        // A one-element array lets the inner Runnable write a result that the caller reads after
        // join.
        final boolean[] available = {false};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(UrlDate.ID).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    // Any HTTP status counts as reachable, including 404 or 500; only a thrown
                    // exception counts as unreachable.
                    connection.getResponseCode();
                    connection.disconnect();
                    available[0] = true;
                } catch (Exception e) {
                    available[0] = false;
                }
            }
        });
        thread.start();
        try {
            // Blocks the caller for at most 3.5 s; if the request is still running, the method
            // returns the current value, which stays false unless the worker has already set it.
            thread.join(3500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return available[0];
    }

    /** 打开系统的无线和网络设置 */
    public static void openWirelessSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK is required because the intent is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ClientApp.getClientApp().startActivity(intent);
    }
}
