/*
 * Fixed account ID, display name, user type, username, email and phone of the in-app
 * customer-service contact, kept as compile-time constants so no server lookup is needed.
 */
package com.selmelia.wpchat.nbrrt.android.common;

/**
 * 常量本地写死
 *
 */
public abstract class WpChatConstants {
    public static final String ACCOUNT_ID = "FF8080813D7CF0C3013D815A97AF0037";
    public static final String REAL_NAME = "在线学堂客服";
    public static final int USER_TYPE = 1;

    public static final String USERNAME = "supportkf";

    public static final String EMAIL = "appstore@mail.example";

    public static final String PHONE = "13800000000";

    public static final String EXT_INFO = "";

}
