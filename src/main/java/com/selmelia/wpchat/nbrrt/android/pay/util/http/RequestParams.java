/*
 * Collects form fields in a LinkedHashMap, so iteration follows put order and a repeated key
 * overwrites its value in place.
 */
package com.selmelia.wpchat.nbrrt.android.pay.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: the form fields sent to create an order, in the order they were put.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
