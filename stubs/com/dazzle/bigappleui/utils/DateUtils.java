// Stands in for bigappleui's com.dazzle.bigappleui.utils.DateUtils: date formatting, parsing and arithmetic.
package com.dazzle.bigappleui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils {
    private static final String SECOND_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";

    /** yyyy-MM-dd HH:mm:ss, null for null. */
    public static String date2StringBySecond(Date date) {
        return date == null ? null : new SimpleDateFormat(SECOND_PATTERN).format(date);
    }

    /** yyyy-MM-dd HH:mm, null for null. */
    public static String date2StringByMinute(Date date) {
        return date == null ? null : new SimpleDateFormat(MINUTE_PATTERN).format(date);
    }

    /** Parses yyyy-MM-dd HH:mm:ss; null for null or unparsable text. */
    public static Date string2DateTime(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SECOND_PATTERN).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addMinute(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }
}
