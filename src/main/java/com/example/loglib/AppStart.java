/*
 * Process-wide static settings for the log module, including the Context used for network checks.
 */
package com.example.loglib;

import android.content.Context;

public class AppStart {
	public static Context MCONTEXT;
	public static String FILEURl ="/uad360/";
	//单个日志文件的名字
	public static String LOGFILENAME="uadLog";
	//一次发送的日志的个数
	public static long LOGLENGHT=0;
	public static String application="日志模块";

}
