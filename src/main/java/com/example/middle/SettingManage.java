/*
 * Stores app settings in the private SharedPreferences file "attendance" under the key constants
 * below. Construction writes the device UUID and app name, and registers the instance in a static
 * field that getSettingManage returns. That accessor therefore yields null until one is built, and
 * the latest instance afterwards.
 */
package com.example.middle;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.loglib.Util.DeviceUuidFactory;

/**
 * 保存一些常用的数据
 */
public class SettingManage {

	SharedPreferences sp;

	private Context mContext;

	public static SettingManage mSettingManage;
	/**
	 * Key names in the preferences file; renaming one orphans values already stored under the old
	 * key.
	 */
	public static String TAGID = "tagid";// 设备的id
	public static String APPNAME = "appname";// app的名字
	public static String OLDVERSION = "oldversion";// app旧的版本号
	public static String NEWOVERSION = "newversion";// app新的版本号
	public static String UPDATETIME = "updatetime";// 更新时间
	public static String ISUPDATE = "isupdate";// 是否有新的版本

	/**
	 * Each construction overwrites the stored tag id and app name, since both setters commit
	 * immediately.
	 */
	public SettingManage(Context ctx,String appname) {

		sp = ctx.getSharedPreferences("attendance", Context.MODE_PRIVATE);
		this.mContext = ctx;
		mSettingManage = this;
		setTagId(new DeviceUuidFactory(ctx).getDeviceUuid().toString());
		setAppName(appname);

	}

	public  static SettingManage getSettingManage() {
		return mSettingManage;
	}

	/**
	 * 获取设备id
	 * 
	 * @return
	 */
	public String getTagId() {
		// Reads default to an empty string, or false for the update flag, when nothing has been
		// saved.
		return sp.getString(TAGID, "");
	}

	/**
	 * 设置设备id
	 * 
	 * @param str
	 * @return
	 */
	public boolean setTagId(String str) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(TAGID, str);
		// commit writes synchronously and returns whether the write succeeded; every setter here
		// follows this pattern.
		return editor.commit();
	}

	public String getAppName() {
		return sp.getString(APPNAME, "");
	}

	public boolean setAppName(String str) {
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(APPNAME, str);
		return editor.commit();
	}

	/**
	 * 获取旧的版本号
	 * 
	 * @return
	 */
	public String getOldVersion() {
		return sp.getString(OLDVERSION, "");
	}

	/**
	 * 设置旧的版本号
	 * 
	 * @param str
	 * @return
	 */
	public boolean setOldVersion(String str) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(OLDVERSION, str);
		return editor.commit();
	}

	/**
	 * 获取新的版本号
	 * 
	 * @return
	 */
	public String getNewVersion() {
		return sp.getString(NEWOVERSION, "");
	}

	/**
	 * 设置新的版本号
	 * 
	 * @param str
	 * @return
	 */
	public boolean setNewVersion(String str) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(NEWOVERSION, str);
		return editor.commit();
	}

	/**
	 * 获取更新的时间
	 * 
	 * @return
	 */
	public String getUpDateTime() {
		return sp.getString(UPDATETIME, "");
	}

	/**
	 * 设置更新的时间
	 * 
	 * @param str
	 * @return
	 */
	public boolean setUpDateTime(String str) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(UPDATETIME, str);
		return editor.commit();
	}

	/**
	 * 获取是否更新的状态
	 * 
	 * @return
	 */
	public boolean getISUpDate() {
		return sp.getBoolean(ISUPDATE, false);
	}

	/**
	 * 设置是否更新的状态
	 * 
	 * @param isupdate
	 * @return
	 */
	public boolean setIsUpDate(boolean isupdate) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ISUPDATE, isupdate);
		return editor.commit();
	}

	public String getAppApkName() {
		// Appends the extension to the stored name, e.g. "demo" gives "demo.apk" and an unset name
		// gives ".apk".
		return getAppName() + ".apk";

	}
}
