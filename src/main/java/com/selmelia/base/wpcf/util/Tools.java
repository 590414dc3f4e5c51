/*
 * Hex conversion between byte arrays and strings, used for message ids and digest text.
 */
package com.selmelia.base.wpcf.util;

/**
 * 字节数组与十六进制字符串互转；toHexString输出小写，与UUIDUtils.createId及md5串一致
 */
public class Tools {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first, so byte 0xA5 gives "a5"; the mask removes the sign bits that
            // shifting a negative byte brings in.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * 大小写均可，如"0aFF"得{0x0a, (byte) 0xff}
     */
    public static byte[] hexString2bytes(String hex) {
        // length/2 rounds down, so an odd-length string's last character is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
