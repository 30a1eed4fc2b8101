/*
 * Reports whether the device has an active network, as used by error records. Any exception,
 * including one from a null Context, is printed and reported as no network.
 */
package com.example.loglib.Util;

import android.content.Context;
import android.net.ConnectivityManager;

public class HttpUtil {
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkOK = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null && conn.getActiveNetworkInfo() != null) {
                isNetworkOK = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkOK;
    }
}
