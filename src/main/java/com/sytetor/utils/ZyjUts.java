/*
 * Answers whether a usable network is connected, using the same check as the log library's
 * HttpUtil.
 */
package com.sytetor.utils;

import android.content.Context;

import com.example.loglib.Util.HttpUtil;

public class ZyjUts {
	/**
	 * 是否有可用网络（与日志库的判断相同）
	 */
	public static boolean hasConnectedNetwork(Context context) {
		return HttpUtil.isNetworkAvailable(context);
	}
}
