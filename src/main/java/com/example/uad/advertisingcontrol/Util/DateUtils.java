/*
 * Turns a Unix timestamp in seconds into a relative label (just now, minutes, hours or one day
 * ago) when it lies less than two days in the past, and into a calendar date otherwise.
 */
package com.example.uad.advertisingcontrol.Util;

import java.text.SimpleDateFormat;

public class DateUtils {
    /**
     * 时间转换函数
     */
    public static  String convertTimeToFormat(long time) {
        // Seconds since the epoch, the same unit as time. Example: a difference of 150 gives
        // 150/60 = 2, so "2分钟前"; 7200 gives "2小时前". The day branch covers only 24 to 48 hours, so
        // it always yields 1. A future time makes duration negative and falls through to
        // formatDate.
        long curTime = System.currentTimeMillis() / 1000;
        long duration = curTime-time;
        if (duration < 60 && duration >= 0) {
            return "刚刚";
        } else if (duration >= 60 && duration < 3600) {
            return duration / 60 + "分钟前";
        } else if (duration >= 3600 && duration < 3600 * 24) {
            return duration / 3600 + "小时前";
        } else if (duration >= 3600 * 24 && duration < 3600 * 24 * 2) {
            return duration / 3600 / 24 + "天前";
        } else {
            return formatDate(time);//直接返回时间
        }
    }
    /**
     * 时间戳转成日期
     */
    public static  String formatDate(long time){
        // Pattern of year, month and day with no suffix after the day, in the default locale and
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
        // Seconds times 1000 gives milliseconds; the boxed Long is accepted by DateFormat.format
        // as a millisecond instant.
        return sdf.format(time*1000);
    }
}
