/*
 * Abstract payment setup that subclasses complete with the two server URLs. The callback is a
 * plain settable field and stays null until setPayCallBack is called.
 */
package com.selmelia.wpchat.nbrrt.android.pay.api;

/**
 * 支付配置: the server addresses the payment client uses (order creation and sign check) and the
 * callback told the outcome.
 */
public abstract class PayConfig {

    private PayCallBack payCallBack;

    /**
     * 验证支付结果签名的地址
     */
    public abstract String getAlipayCheckSignUrl();

    /**
     * 生成订单的地址
     */
    public abstract String getAlipayOrderUrl();

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }

    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }
}
