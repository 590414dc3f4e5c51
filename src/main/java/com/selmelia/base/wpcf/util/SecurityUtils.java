/*
 * MD5 digests as lowercase hex, and a reversible text encoding for stored passwords in which
 * encodeBySelf and decodeBySelf undo each other.
 */
package com.selmelia.base.wpcf.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * md5摘要与可逆加密(保存和传送的密码)
 */
public class SecurityUtils {
    /** 可逆加密时每个字节异或的值 */
    private static final int SELF_KEY = 0x5A;

    /**
     * md5，小写十六进制
     */
    public static String encodeByMD5(byte[] bytes) {
        try {
            // Two hex chars per digest byte, so the result is always 32 characters.
            return Tools.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 字符串按UTF-8取字节后md5
     */
    public static String encodeByMD5(String text) {
        return encodeByMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 可逆加密：UTF-8字节逐个异或后做URL安全的Base64(无填充)，decodeBySelf还原；null得null
     */
    public static String encodeBySelf(String text) {
        if (text == null) {
            return null;
        }
        // Steps: take the UTF-8 bytes, XOR each with SELF_KEY, then apply URL-safe Base64 without
        // padding; decodeBySelf runs the steps in reverse.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decodeBySelf(String text) {
        if (text == null) {
            return null;
        }
        return new String(xor(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /**
     * XOR with the same key twice gives back the original byte, so one routine serves both
     * directions; it changes the array in place and returns it.
     */
    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ SELF_KEY);
        }
        return bytes;
    }
}
