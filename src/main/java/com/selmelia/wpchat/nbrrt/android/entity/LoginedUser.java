/*
 * A mutable in-memory holder for the signed-in account, filled field by field through setters and
 * read back through getters. It does no validation, and every field stays null until it is set.
 * The account identity (accountId, accountCode, username, realName), the region and unit, and the
 * user type are kept together here, so one object answers who is logged in and where.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

import com.selmelia.wpchat.nbrrt.android.enums.UserType;

/**
 * The user logged in for this run, held in memory (the saved login row is {@link LoginUser}).
 * password is sent as the auth of requests; websiteConfig gives the servers of the user's region.
 */
public class LoginedUser {

    private String accountId;
    /**
     * Kept as plain text in memory and returned unchanged by getPassword; this class never
     * transforms or clears it.
     */
    private String password;
    /**
     * Null until set, so it must be filled after login before anyone asks for the region's
     * servers.
     */
    private WebsiteConfig websiteConfig;
    private String headIcon;
    private String username;
    private String realName;
    private String regionId;
    private String unitId;
    /**
     * An enum that stays null until set; no default type is assumed.
     */
    private UserType userType;
    private String accountCode;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    public void setWebsiteConfig(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }
}
