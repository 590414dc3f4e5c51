/*
 * Static date helpers for minute differences and minute offsets, plus formatting with a fresh
 * SimpleDateFormat on every call.
 */
package com.selmelia.base.wpcf.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算与格式化
 */
public class DateUtils {

    /**
     * 两个时间相差的分钟数(date2 - date1)
     */
    public static int compareHourAndMinute(Date date1, Date date2) {
        // Integer division truncates toward zero, so 90 seconds apart gives 1 and -90 seconds
        // gives -1.
        return (int) ((date2.getTime() - date1.getTime()) / 60000L);
    }

    public static Date addMinute(Date date, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into hours and days, so 23:50 plus 15 minutes gives 00:05 of the
        // next day.
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * date为null时返回null
     */
    public static String date2String(Date date, String pattern) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String date2StringBySecond(Date date) {
        return date2String(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String date2StringByMinute(Date date) {
        return date2String(date, "yyyy-MM-dd HH:mm");
    }
}
