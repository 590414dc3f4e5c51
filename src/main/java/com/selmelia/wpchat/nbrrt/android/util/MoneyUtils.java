/*
 * Converts yuan amount strings to whole fen with exact BigDecimal arithmetic.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import java.math.BigDecimal;

/**
 * 金额转换：元 转为 分
 */
public abstract class MoneyUtils {

    /**
     * "12.5"元 转为 1250分，超过两位的小数舍去
     */
    public static long amountStrToPoint(String amount) {
        // movePointRight(2) multiplies by 100 exactly and longValue drops the rest, so "12.345"
        // gives 1234. Non-numeric text throws NumberFormatException.
        return new BigDecimal(amount.trim()).movePointRight(2).longValue();
    }

    public static String amountStrToPointStr(String amount) {
        return String.valueOf(amountStrToPoint(amount));
    }

}
