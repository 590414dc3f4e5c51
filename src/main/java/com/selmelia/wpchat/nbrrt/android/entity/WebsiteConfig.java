/*
 * Describes one region's three server URLs (web, Weixin and credit) along with its ID and display
 * name, and maps them to the website_config table. The array constructor fills the five fields
 * from positional values in the order of getAllColumns, toContentValues writes them back as one
 * row, and toString returns the region name so a list of these objects displays names.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class WebsiteConfig implements Serializable {

    private static final long serialVersionUID = -7408017994895858166L;

    public static final String TABLE_NAME = "website_config";

    public static final String REGION_ID = "region_id";

    public static final String REGION_NAME = "region_name";

    public static final String WEB_SERVER_URL = "web_server_url";

    public static final String WEIXIN_SERVER_URL = "weixin_server_url";

    public static final String CREDIT_SERVER_URL = "credit_server_url";

    private String regionId;

    private String regionName;

    private String webServerUrl;

    private String weixinServerUrl;

    private String creditServerUrl;

    public WebsiteConfig() {}

    /**
     * Reads value[0] to value[4] as region ID, region name, web URL, Weixin URL and credit URL; an
     * array shorter than five throws ArrayIndexOutOfBoundsException, a null array throws
     * NullPointerException, and elements past the fifth are ignored.
     */
    public WebsiteConfig(String[] value) {
        this.regionId = value[0];
        this.regionName = value[1];
        this.webServerUrl = value[2];
        this.weixinServerUrl = value[3];
        this.creditServerUrl = value[4];
    }

    /**
     * Writes all five fields as given, nulls included, under the column constants.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(REGION_ID, regionId);
        contentValues.put(REGION_NAME, regionName);
        contentValues.put(WEB_SERVER_URL, webServerUrl);
        contentValues.put(WEIXIN_SERVER_URL, weixinServerUrl);
        contentValues.put(CREDIT_SERVER_URL, creditServerUrl);

        return contentValues;
    }

    public static String[] getAllColumns() {
        return new String[] { REGION_ID, REGION_NAME, WEB_SERVER_URL, WEIXIN_SERVER_URL, CREDIT_SERVER_URL };
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public String getWeixinServerUrl() {
        return weixinServerUrl;
    }

    public void setWeixinServerUrl(String weixinServerUrl) {
        this.weixinServerUrl = weixinServerUrl;
    }

    public String getCreditServerUrl() {
        return creditServerUrl;
    }

    public void setCreditServerUrl(String creditServerUrl) {
        this.creditServerUrl = creditServerUrl;
    }

    /**
     * Widgets that show items through toString, such as ArrayAdapter, display the region name; a
     * null regionName is returned as null.
     */
    @Override
    public String toString() {
        return regionName;
    }
}
