// Stands in for the andframe library class DateUtils: dates to and from "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd" text.
package com.selmelia.andframe.bigapple.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions are null-safe: a null date gives null text, and null or unparsable text gives a
 * null date.
 */
public abstract class DateUtils {

    private static final String SECOND_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String date2StringBySecond(Date date) {
        return date == null ? null : new SimpleDateFormat(SECOND_PATTERN).format(date);
    }

    public static String date2StringByDay(Date date) {
        return date == null ? null : new SimpleDateFormat(DAY_PATTERN).format(date);
    }

    public static String currentDate2StringByDay() {
        return new SimpleDateFormat(DAY_PATTERN).format(new Date());
    }

    public static Date string2DateTime(String str) {
        return parse(str, SECOND_PATTERN);
    }

    /**
     * Reads only the day part, so "2014-05-06 12:30:00" gives 2014-05-06 00:00:00.
     */
    public static Date string2Date(String str) {
        return parse(str, DAY_PATTERN);
    }

    private static Date parse(String str, String pattern) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
