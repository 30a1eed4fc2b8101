package com.mob;

import android.content.Context;

/**
 * Stands in for MobSDK (com.mob.MobSDK): the share service needs no account or network here, so
 * init only keeps the application context.
 */
public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
