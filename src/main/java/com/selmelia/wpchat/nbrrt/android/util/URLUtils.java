/*
 * Appends URL-encoded query parameters to a URL string.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.net.Uri;

public abstract class URLUtils {

    /**
     * 在url后追加查询参数，参数值按utf-8编码
     */
    public static String addQueryString(String url, String[] names, String[] values) {
        StringBuilder sb = new StringBuilder(url);
        // The first parameter starts with '?' when the URL has none yet, otherwise with '&'. For
        // example, "a?x=1" plus y = "z w" gives "a?x=1&y=z%20w".
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        // names and values are paired by index, so values must be at least as long as names.
        for (int i = 0; i < names.length; i++) {
            sb.append(separator).append(Uri.encode(names[i])).append('=').append(Uri.encode(values[i] == null ? "" : values[i]));
            separator = '&';
        }
        return sb.toString();
    }

}
