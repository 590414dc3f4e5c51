/*
 * Supplies a PayConfig with two endpoint addresses fixed at construction and returned unchanged by
 * the getters.
 */
package com.selmelia.wpchat.nbrrt.android.pay;

import com.selmelia.wpchat.nbrrt.android.pay.api.PayConfig;

public class ClientPayConfig extends PayConfig {

    private final String alipayCheckSignUrl;
    private final String alipayOrderUrl;

    /**
     * Both URLs are final, so building a new config is the only way to point at other endpoints.
     */
    public ClientPayConfig(String alipayCheckSignUrl, String alipayOrderUrl) {
        this.alipayCheckSignUrl = alipayCheckSignUrl;
        this.alipayOrderUrl = alipayOrderUrl;
    }

    @Override
    public String getAlipayCheckSignUrl() {
        return alipayCheckSignUrl;
    }

    @Override
    public String getAlipayOrderUrl() {
        return alipayOrderUrl;
    }
}
