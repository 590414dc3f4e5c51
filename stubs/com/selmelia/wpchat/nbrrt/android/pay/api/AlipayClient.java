// Stands in for the Alipay payment client (order, pay, sign check), which can't be had: every payment answers unpaid.
package com.selmelia.wpchat.nbrrt.android.pay.api;

import android.app.Activity;

import com.selmelia.wpchat.nbrrt.android.pay.util.http.RequestParams;

public class AlipayClient {

    /**
     * 支付宝结果码: 订单支付失败
     */
    public static final short UNPAID = 4000;

    private static PayResult nextResult;

    private final PayConfig config;

    private final Activity activity;

    public AlipayClient(PayConfig config, Activity activity) {
        this.config = config;
        this.activity = activity;
    }

    /**
     * Only a test may make the next payment succeed with this result.
     */
    public static void setNextResultForTest(PayResult result) {
        nextResult = result;
    }

    /**
     * Ignores params, so no order is placed and no sign is checked; the callback runs before pay
     * returns.
     */
    public void pay(RequestParams params) {
        PayResult result = nextResult;
        nextResult = null;
        if (result != null) {
            config.getPayCallBack().onSuccess(activity, result);
        } else {
            config.getPayCallBack().onFailure(activity, UNPAID);
        }
    }
}
