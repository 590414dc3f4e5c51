/*
 * Immutable wrapper around the raw result string; toString returns it unchanged, even when it is
 * null.
 */
package com.selmelia.wpchat.nbrrt.android.pay.api;

/**
 * 支付结果: the answer of the payment as the payment service gave it.
 */
public class PayResult {

    private final String result;

    public PayResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return result;
    }
}
