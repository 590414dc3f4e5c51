/*
 * Holds one saved login (region, username, password, auto-login flag, account code and two
 * timestamps) and maps it to the login_user table. toContentValues produces the row and
 * getAllColumns gives the projection of the same seven columns. A null timestamp is replaced by
 * the current time only in the written row; the object itself keeps null.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class LoginUser implements Serializable {

    private static final long serialVersionUID = -4481445906895391614L;

    public static final String TABLE_NAME = "login_user";

    public static final String REGION_ID = "region_id";

    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String CREATION_TIME = "creation_time";

    public static final String MODIFY_TIME = "modify_time";

    public static final String AUTO_LOGIN = "auto_login";
    /**
     * Integer forms of the auto_login flag, 1 for yes and 0 for no; toContentValues itself puts
     * the boolean field rather than these constants.
     */
    public static final int AUTO_LOGIN_YES = 1;
    public static final int AUTO_LOGIN_NO = 0;

    public static final String ACCOUNT_CODE = "account_code";

    private String regionId;
    private String username;
    private String password;
    private Date creationTime;
    private Date modifyTime;
    private boolean autoLogin;
    private String accountCode;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(REGION_ID, regionId);
        contentValues.put(USERNAME, username);
        contentValues.put(PASSWORD, password);
        // Put as a Boolean value, whereas Account and MsgDetail put their flags as the integers 1
        // or 0.
        contentValues.put(AUTO_LOGIN, autoLogin);
        // For an object with neither time set, both columns get the current time from two separate
        // Date objects, normally the same second.
        contentValues.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
        contentValues.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        contentValues.put(ACCOUNT_CODE, accountCode);

        return contentValues;
    }

    public static String[] getAllColumns() {
        return new String[] { REGION_ID, USERNAME, PASSWORD, AUTO_LOGIN, CREATION_TIME, MODIFY_TIME, ACCOUNT_CODE };
    }
}
