/*
 * Holds the process-wide in-memory log queue as a lazily created singleton, plus the static flag
 * that keeps the sender loop running and a counter of records created. Records are appended to
 * logList elsewhere, serialized together by getLog, and removed after a successful upload.
 */
package com.example.loglib;

import android.content.Context;

import com.example.loglib.Module.LogModer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * @说明: 整个程序的入口
 */
public class LogStart {
	private static LogStart logStart;
	private static boolean ISSENDLOG = true;
	public static long batch_seq = 0;
	public List<LogModer> logList = Collections.synchronizedList(new ArrayList<LogModer>());
	public  Object synclock = new Object();

	/**
	 * @说明: 单例模式
	 */
	public static LogStart getLogStart() {
		if (logStart == null) {
			logStart = new LogStart();
		}
		return logStart;
	}
	/**
	 * @说明: 把所有日志拼成JSON数组字符串
	 */
	public String getLog() {
		JSONArray jsonArray = new JSONArray();
		// Locks the synchronized list itself so entries cannot change while being serialized; an
		// empty list yields "[]".
		synchronized (logList) {
			if (logList.size() > 0) {
				for (int i = 0; i < logList.size(); i++) {
					jsonArray.put(logList.get(i).toJson());
				}
			}
		}
		return jsonArray.toString();
	}
	/**
	 * @说明: 删除日志
	 */
	public void clearLog() {
		logList.clear();
	}
    public static boolean ISSENDLOG() {
        return ISSENDLOG;
    }

    public  void setISSENDLOG(boolean ISSENDLOG) {
       LogStart.ISSENDLOG = ISSENDLOG;
    }

    public static long getBatch_seq() {
		return batch_seq;
	}

	/**
	 * @param context
	 * @说明: 上下文
	 */
	public static void setCONTEXT(Context context) {
		AppStart.MCONTEXT = context;
	}
}
