package com.selmelia.wpchat.nbrrt.android.pay.api;

import android.app.Activity;

/**
 * 支付结果回调
 */
public interface PayCallBack {

    /**
     * 支付成功且结果已验证
     */
    void onSuccess(Activity c, PayResult result);

    /**
     * 支付未完成，errcode为支付宝的结果码
     */
    void onFailure(Activity c, short errcode);
}
