/*
 * Lenient readers for optional JSON fields, built on the isNull and optInt methods of org.json.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import org.json.JSONObject;

/**
 * 读取可选的json字段：字段不存在或为null时不抛异常
 */
public abstract class JsonUtils {

    /**
     * 字段不存在或为JSON null时返回null
     */
    public static String getString(JSONObject obj, String key) {
        // isNull is checked first because optString alone would return text, not null, for a
        // missing or JSON-null field.
        return obj.isNull(key) ? null : obj.optString(key);
    }

    /**
     * 字段不存在、为null或不是数字时返回0
     */
    public static int getInt(JSONObject obj, String key) {
        return obj.optInt(key, 0);
    }

}
