/*
 * Thin helpers for network and storage checks and for dp-to-pixel conversion, each delegating to
 * the framework or the bigapple library.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.content.Context;
import android.os.Environment;

import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;

public abstract class ContextUtils {

    /**
     * 是否有可用网络
     */
    public static boolean hasNetwork(Context context) {
        return com.selmelia.andframe.bigapple.utils.ContextUtils.hasNetwork(context);
    }

    /**
     * 是否装有SD卡(外部存储已挂载)
     */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int dip2px(int dip, Context context) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 4.5 becomes
        // 5, and 4.4 becomes 4.
        return (int) (DisplayUtils.getPxByDp(context, dip) + 0.5f);
    }

}
