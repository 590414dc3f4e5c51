/*
 * Holds one user account in memory and maps it to and from the account_user table. The string
 * constants name the table's columns, and getAllColumns lists the same sixteen columns that
 * toContentValues writes, so a query projection and an inserted row cover the same set. The school
 * name and unit ID have no columns of their own: getExtInfo packs them into a JSON string for the
 * ext_info column, and setExtInfo unpacks that string into the two fields. Sex, password and the
 * two fields with the DyTeacher prefix are not part of the row.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.wpchat.nbrrt.android.enums.UserType;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Account implements Serializable {
    /**
     * Kept fixed so that Java serialization treats instances written earlier as the same class
     * version.
     */
    private static final long serialVersionUID = 4660124933665403836L;

    public static final String TABLE_NAME = "account_user";

    public static final String ACCOUNT_ID = "account_id";

    public static final String USERNAME = "username";

    public static final String REAL_NAME = "real_name";

    public static final String PHONE = "phone";

    public static final String EMAIL = "email";

    public static final String USER_TYPE = "user_type";

    /**
     * Column for the JSON text built by getExtInfo; no field of this name exists, the value is
     * derived from schoolName and unitId.
     */
    public static final String EXT_INFO = "ext_info";

    public static final String IS_FRIEND = "is_friend";

    public static final String PHOTO_URL = "photo_url";

    public static final String UPDATE_TIME = "update_time";

    public static final String BALANCE = "balance";

    public static final String STARLEVEL = "star_level";

    public static final String REMARK = "remark";

    public static final String DRAWPASSWORD = "draw_password";

    public static final String CREDIT = "credit";

    private String accountId;

    private String realName;

    /**
     * Not a column itself: it travels inside the ext_info JSON, and isDyTeacher compares it with a
     * fixed ID.
     */
    private String unitId;

    private String schoolName;

    private String username;

    private int sex;

    private String phone;

    private String password;

    private String email;

    private int userType;

    private boolean isFriend;

    private String dyTeacherRemark;

    private int dyTeacherStarLevel;

    /**
     * May be null; toContentValues then writes the current time in its place without changing this
     * field.
     */
    private Date updateTime;

    private String photoUrl;

    private long balance;

    private int starLevel;

    private String remark;

    private String drawPassword;

    private int credit;

    private String code;

    public static final String CODE = "code";

    /**
     * True only when userType equals the value of UserType.TEACHER and unitId equals the fixed ID
     * literally; a null unitId gives false because equals is called on the literal, not on the
     * field.
     */
    public boolean isDyTeacher() {
        return UserType.TEACHER.getValue() == userType && "4028819C3EC10D93013EF816B7E804D0".equals(unitId);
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

    public int getSex() {
        return sex;
    }

    /**
     * Maps the numeric code to display text: 1 gives the word for male, 2 the word for female, and
     * any other value, including the 0 of a new object, gives the word for unknown.
     */
    public String getSexStr() {
        switch (sex) {
        case 1:
            return "男";
        case 2:
            return "女";
        default:
            return "未知";
        }
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * 创建一个account，只设置account_id和real_name
     * @param accountId
     * @param realName
     */
    public Account(String accountId, String realName) {
        // Every other field keeps its default, so for example userType is 0 and isFriend is false
        // until set.
        super();
        this.accountId = accountId;
        this.realName = realName;
    }
    
    public Account() {
        super();
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDyTeacherRemark() {
        return dyTeacherRemark;
    }

    public void setDyTeacherRemark(String dyTeacherRemark) {
        this.dyTeacherRemark = dyTeacherRemark;
    }

    public int getDyTeacherStarLevel() {
        return dyTeacherStarLevel;
    }

    public void setDyTeacherStarLevel(int dyTeacherStarLevel) {
        this.dyTeacherStarLevel = dyTeacherStarLevel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Builds a new array on each call, so callers can change it freely; cursor indexes for a query
     * using this projection follow this order, which differs from the order of puts in
     * toContentValues.
     */
    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, USERNAME, REAL_NAME, PHONE, EMAIL, USER_TYPE, EXT_INFO, IS_FRIEND,
                             UPDATE_TIME, PHOTO_URL, BALANCE, STARLEVEL, REMARK, DRAWPASSWORD, CREDIT, CODE };
    }

    /**
     * Builds the row for account_user from the current field values; nulls in string fields are
     * put as null column values.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ACCOUNT_ID, accountId);
        contentValues.put(USERNAME, username);
        contentValues.put(REAL_NAME, realName);
        contentValues.put(USER_TYPE, userType);
        // The JSON is built at this moment from schoolName and unitId, so it reflects their latest
        // values.
        contentValues.put(EXT_INFO, getExtInfo());
        contentValues.put(PHONE, phone);
        contentValues.put(EMAIL, email);
        // Stored as an integer flag, e.g. a friend yields IS_FRIEND = 1 and anyone else 0.
        contentValues.put(IS_FRIEND, isFriend ? 1 : 0);
        // A null updateTime makes each call write the time of that call, formatted by
        // DateUtils.date2StringBySecond.
        contentValues.put(UPDATE_TIME, DateUtils.date2StringBySecond(updateTime == null ? new Date() : updateTime));
        contentValues.put(PHOTO_URL, photoUrl);

        contentValues.put(BALANCE, balance);
        contentValues.put(STARLEVEL, starLevel);
        contentValues.put(REMARK, remark);
        contentValues.put(DRAWPASSWORD, drawPassword);
        contentValues.put(CREDIT, credit);
        contentValues.put(CODE, code);

        return contentValues;
    }

    public String getUserTypeStr() {
        // Looks the numeric type up through UserType.valueOf and returns that constant's
        // description text.
        return UserType.valueOf(userType).getDescription();
    }

    /**
     * Each of the two values passes through StringUtils.defaultIfEmpty with an empty-string
     * default before being put under its key; any exception from put is ignored, so the returned
     * JSON text holds whatever keys were added before it.
     */
    public String getExtInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("schoolName", StringUtils.defaultIfEmpty(schoolName, ""));
            json.put("unitId", StringUtils.defaultIfEmpty(unitId, ""));
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Parses JSON text of the form getExtInfo writes and assigns schoolName, then unitId, through
     * JsonUtils.getString. If parsing or a lookup throws, the exception is ignored and a field not
     * yet assigned keeps its earlier value, so malformed text leaves both fields as they were.
     */
    public void setExtInfo(String extInfo) {
        try {
            JSONObject json = new JSONObject(extInfo);
            this.schoolName = JsonUtils.getString(json, "schoolName");
            this.unitId = JsonUtils.getString(json, "unitId");
        } catch (Exception e) {
        }
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * @return balance
     */
    public long getBalance() {
        return balance;
    }

    /**
     * @param balance 要设置的 balance
     */
    public void setBalance(long balance) {
        this.balance = balance;
    }

    /**
     * @return starLevel
     */
    public int getStarLevel() {
        return starLevel;
    }

    /**
     * @param starLevel 要设置的 starLevel
     */
    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    /**
     * @return remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark 要设置的 remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return drawPassword
     */
    public String getDrawPassword() {
        return drawPassword;
    }

    /**
     * @param drawPassword 要设置的 drawPassword
     */
    public void setDrawPassword(String drawPassword) {
        this.drawPassword = drawPassword;
    }

    /**
     * @return credit
     */
    public int getCredit() {
        return credit;
    }

    /**
     * @param credit 要设置的 credit
     */
    public void setCredit(int credit) {
        this.credit = credit;
    }

}
