/*
 * Global mutable holder for screen metrics. Every field stays 0 until something assigns it, so
 * readers must run after that assignment.
 */
package com.selmelia.wpchat.nbrrt.android.util;

/**
 * 屏幕尺寸，启动时(Main)写入
 */
public abstract class LocalPxUtils {

    public static int width;

    public static int height;

    /** 屏幕密度 */
    public static float density;

    /** 屏幕密度dpi */
    public static int densityDpi;

}
