/*
 * Sends all app logging to android.util.Log under one tag. String.valueOf makes a null message log
 * as the text "null" instead of failing.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.util.Log;

import com.selmelia.wpchat.nbrrt.android.common.Constants;

/**
 * 日志输出，统一使用Constants.TAG
 */
public abstract class LogUtils {

    public static void debug(String msg) {
        Log.d(Constants.TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(Constants.TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        // The message is empty, so only the throwable and its stack trace appear.
        Log.e(Constants.TAG, "", e);
    }

    public static void error(String msg, Throwable e) {
        Log.e(Constants.TAG, String.valueOf(msg), e);
    }

}
