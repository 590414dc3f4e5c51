/*
 * Package name, local file name and download location for each of two companion apps, grouped by
 * the HDCP_ and HDYY_ prefixes so that each triple is used together.
 */
package com.selmelia.wpchat.nbrrt.android.common;

public abstract class ApkConstants {

    public static final String HDCP_PKG = "com.linghong.activity";
    public static final String HDCP_APKNAME = "hdcp.apk";
    public static final String HDCP_DOWNLOAD_URL = "http://file.appstore.example/appstore/apk4ap/WPTestPhone.apk";


    public static final String HDYY_PKG = "com.aispeech.wptalk";
    public static final String HDYY_APKNAME = "hdyy.apk";
    public static final String HDYY_DOWNLOAD_URL = "http://file.appstore.example/appstore/apk4ap/WPEnglish.apk";
}
