/*
 * Charset conversion helpers that turn an unknown charset name into an unchecked
 * IllegalArgumentException.
 */
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符串与字节数组按指定字符集互转
 */
public class StringUtils {

    public static byte[] getBytes(String s, String charset) {
        // Null becomes an empty array, not null, so callers never get null from here.
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes(charset);
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String newString(byte[] b, String charset) {
        // Unlike getBytes, null maps back to null.
        if (b == null) {
            return null;
        }
        try {
            return new String(b, charset);
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
