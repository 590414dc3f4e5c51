/*
 * Holds handler message ids for payment steps, counted up from BASE_ID so pay, install check,
 * download failure and install-without-download get 1 to 4.
 */
package com.selmelia.wpchat.nbrrt.android.pay.alipay;

/**
 * <p>
 * 放置支付宝相关的各种id，
 * </p>
 * <p>
 * 这些id用于处理线程的信息问题
 * </p>
 *
 */
public final class AlixId {

    public static final int BASE_ID = 0x0000;

    public static final int RQF_PAY = BASE_ID + 1;

    public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

    public static final int RQF_DOWNLOAD_FAILED = BASE_ID + 3;

    public static final int RQF_INSTALL_WITHOUT_DOWNLOAD = BASE_ID + 4;
}
