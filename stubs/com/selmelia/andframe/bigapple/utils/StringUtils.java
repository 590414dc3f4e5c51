// Stands in for the andframe library class StringUtils: defaults, charset conversion and display-length helpers.
package com.selmelia.andframe.bigapple.utils;

import java.io.UnsupportedEncodingException;

public abstract class StringUtils {

    public static String defaultIfEmpty(String str, String defaultStr) {
        return str == null || str.length() == 0 ? defaultStr : str;
    }

    public static String newString(byte[] bytes, String charsetName) {
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] getBytes(String str, String charsetName) {
        try {
            return str.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 显示长度：ASCII字符计1，其余(如汉字)计2
     */
    public static int getRealLength(String text) {
        int length = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                length += text.charAt(i) < 128 ? 1 : 2;
            }
        }
        return length;
    }

    /**
     * Keeps the leading characters whose display length fits in maxLength and adds appendix only
     * when something was cut off.
     */
    public static String cutOut(String text, int maxLength, String appendix) {
        if (text == null || getRealLength(text) <= maxLength) {
            return text;
        }
        int length = 0;
        int end = 0;
        while (end < text.length()) {
            length += text.charAt(end) < 128 ? 1 : 2;
            if (length > maxLength) {
                break;
            }
            end++;
        }
        return text.substring(0, end) + appendix;
    }
}
