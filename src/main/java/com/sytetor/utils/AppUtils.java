/*
 * Looks up the versionName of the app's own package through the package manager, giving an empty
 * string when the lookup fails.
 */
package com.sytetor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
	/**
	 * 当前应用的版本名（如 1.0.0）；取不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
