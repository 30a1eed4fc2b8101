/*
 * Writes info-level log lines under one fixed tag, so all of the app's messages can be filtered
 * together.
 */
package com.sytetor.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "sytetor";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
