/*
 * Hands MD5 hashing and reversible encoding to the wpcf SecurityUtils, and builds the signature
 * over HTTP request parameters from them.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 加密工具，md5与可逆加密都交给wpcf的SecurityUtils，使客户端与聊天消息得到相同的结果
 */
public abstract class SecurityUtils {

    public static String encodeByMD5(String text) {
        return com.selmelia.base.wpcf.util.SecurityUtils.encodeByMD5(text);
    }

    public static String encodeByMD5(byte[] bytes) {
        return com.selmelia.base.wpcf.util.SecurityUtils.encodeByMD5(bytes);
    }

    /**
     * 可逆加密，decodeBySelf可还原
     */
    public static String encodeBySelf(String text) {
        return com.selmelia.base.wpcf.util.SecurityUtils.encodeBySelf(text);
    }

    public static String decodeBySelf(String text) {
        return com.selmelia.base.wpcf.util.SecurityUtils.decodeBySelf(text);
    }

    /**
     * http请求参数的校验码securyKey：参数(securyKey除外)按名称排序拼成"name=value&"，末尾接accountId，再取md5。
     * 例如 {id=5, accountId=a1} 与 accountId a1 得 md5("accountId=a1&id=5&a1")
     */
    public static String getHttpParamsSecuryKey(Map<String, String> params, String accountId) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys, so the signature does not depend on the iteration order of the
        // caller's map. A null key throws here.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            // securyKey is skipped so the signature can be computed over a map that already holds
            // it.
            if (!"securyKey".equals(entry.getKey())) {
                // A null value becomes empty text, so null and "" sign the same.
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
            }
        }
        // accountId follows the last '&'. A null accountId appends the text "null".
        sb.append(accountId);
        return encodeByMD5(sb.toString());
    }

}
