/*
 * Wraps the app's default SharedPreferences in one process-wide instance with typed put and get
 * calls. getInstance creates that instance lazily and keeps the Context from its first call, and
 * every method then opens the default preferences from that Context. Writes commit synchronously
 * and report success as a boolean. Reads fall back to a fixed default when the key is absent, and
 * any exception is swallowed, so callers never see one.
 */
package com.example.uad.advertisingcontrol.DateManager.SharePreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Share {
    static Share Instance = null;

    /**
     * Only the first caller's context is stored; once Instance is set, later context arguments are
     * ignored.
     */
    public static Share getInstance(Context context) {
        if (Instance == null) {
            Instance = new Share(context);
        }
        return Instance;
    }

    private Context mContext;

    private Share(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null value throws while unboxing inside the try, so the call returns false and writes
     * nothing.
     */
    public boolean putBoolean(String Key, Boolean value) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.mContext).edit();
            editor.putBoolean(Key, value);
            // commit() writes synchronously and returns whether the write succeeded; result stays
            // false if anything throws.
            result = editor.commit();
        } catch (Exception e) {
        }
        return result;
    }

    public boolean putString(String Key, String value) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.mContext).edit();
            editor.putString(Key, value);
            result = editor.commit();
        } catch (Exception e) {
        }
        return result;
    }

    public boolean putInt(String Key, int value) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.mContext).edit();
            editor.putInt(Key, value);
            result = editor.commit();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns "" for a missing key, but null if reading the preferences throws.
     */
    public String getString(String key) {
        String result = null;
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mContext);
            result = settings.getString(key, "");
        } catch (Exception e) {
        }
        return result;
    }

    public int getInt(String key) {
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
            result = prefs.getInt(key, 0);
        } catch (Exception e) {
        }
        return result;
    }

    public boolean getBoolean(String key) {
        boolean result = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
            result = prefs.getBoolean(key, result);
        } catch (Exception e) {
        }
        return result;
    }

}
