/*
 * Turns a Date into a short label relative to the current clock, with one scale for conversation
 * lists and another for question lists. Both first compare the elapsed milliseconds against the
 * fixed MINUTE, HOUR and DAY lengths. After that, only friendlyTime switches to counting calendar
 * days.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 友好的时间显示，如"刚刚"、"5分钟前"
 */
public abstract class FriendlyTimeUtils {

    private static final long MINUTE = 60 * 1000L;

    private static final long HOUR = 60 * MINUTE;

    private static final long DAY = 24 * HOUR;

    /**
     * 会话列表用：1分钟内"刚刚"，1小时内"n分钟前"，今天"今天 HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd"
     */
    public static String friendlyTime(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A future date gives a negative diff, so it also shows as 刚刚.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division floors: a diff of 150000 ms gives 2.
            return diff / MINUTE + "分钟前";
        }
        // Comparing midnights counts calendar days, and rounding absorbs 23- or 25-hour days
        // around daylight-saving changes. Example: 23:50 yesterday seen at 01:10 counts as 1 day,
        // though under 24 hours passed. Seen at 00:20, it was already caught by the minute check.
        long days = Math.round((startOfDay(new Date()) - startOfDay(date)) / (double) DAY);
        if (days == 0) {
            return "今天 " + format(date, "HH:mm");
        }
        if (days == 1) {
            return "昨天 " + format(date, "HH:mm");
        }
        // Years are compared as their formatted strings.
        if (format(date, "yyyy").equals(format(new Date(), "yyyy"))) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd");
    }

    /**
     * 问题列表用：1分钟内"刚刚"，1小时内"n分钟前"，1天内"n小时前"，30天内"n天前"，更早"yyyy-MM-dd"
     */
    public static String friendlyTime2(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 30 * DAY) {
            // Example: a diff of 29.5 days floors to 29.
            return diff / DAY + "天前";
        }
        return format(date, "yyyy-MM-dd");
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String format(Date date, String pattern) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.CHINA keeps the output the same whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

}
