/*
 * Posts toast creation to the main looper, so the call returns at once on any thread and the toast
 * appears later.
 */
package com.sytetor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具：可在任意线程调用（网络回调也在工作线程里调用它），提示总在主线程显示
 */
public class T {
	public static void showShort(final Context context, final CharSequence message) {
		// A new Handler on the main looper each call; the context is held until the queued
		// runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
