/*
 * Random 32-character lowercase hex id made from a fresh 16-byte value.
 */
package com.selmelia.base.wpcf.util;

/**
 * 32位小写十六进制的唯一id，可直接作为messageId（Tools.hexString2bytes后即序列号）
 */
public class UUIDUtils {

    public static String createId() {
        return Tools.toHexString(UUIDGenerator.generateBytes());
    }
}
