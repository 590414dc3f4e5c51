/*
 * A serializable holder of an answering agency's data, filled by setters from server data and
 * written to the agency table by toContentValues, which maps each stored field to its snake_case
 * column. Because the class is Serializable, a whole agency, with any attached FeeService, can be
 * passed as one object. The ordered fee service travels along in memory but is never written as a
 * column.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 答疑机构, a row of agency. The times are kept as the strings the server sends. orderFeeService
 * is not stored; it comes only with the agencies the user ordered.
 */
public class Agency implements Serializable {

    /**
     * A fixed serial version; changing or removing fields affects reading agencies that were
     * serialised earlier.
     */
    private static final long serialVersionUID = -7725140431635380241L;

    private String id;
    private String name;
    private String publicCode;
    private String openTime;
    private String pictureUrl;
    private String phone;
    private String description;
    /**
     * A plain int status as received; this class gives its values no meaning.
     */
    private int state;
    /**
     * Star level as an int; no range is checked here.
     */
    private int levelStar;
    private String levelCode;
    private String scale;
    private String creationTime;
    private String modifyTime;
    private String remark;
    /**
     * Counts stay 0 when their setters are never called.
     */
    private int teacherNum;
    private int answerNum;
    /**
     * Must itself be Serializable, which FeeService is; otherwise serialising the agency would
     * fail.
     */
    private FeeService orderFeeService;

    /**
     * Builds one new row per call with 16 columns, one for every field except orderFeeService. The
     * column names must match the agency table schema, and a null String field is stored as NULL.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("public_code", publicCode);
        contentValues.put("open_time", openTime);
        contentValues.put("picture_url", pictureUrl);
        contentValues.put("phone", phone);
        contentValues.put("description", description);
        // Int fields go in as integer values, so state 1 is stored as the number 1, not as text.
        contentValues.put("state", state);
        contentValues.put("level_star", levelStar);
        contentValues.put("level_code", levelCode);
        contentValues.put("scale", scale);
        // Times are put as the strings held, with no conversion here.
        contentValues.put("creation_time", creationTime);
        contentValues.put("modify_time", modifyTime);
        contentValues.put("remark", remark);
        contentValues.put("teacher_num", teacherNum);
        contentValues.put("answer_num", answerNum);

        return contentValues;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublicCode() {
        return publicCode;
    }

    public void setPublicCode(String publicCode) {
        this.publicCode = publicCode;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLevelStar() {
        return levelStar;
    }

    public void setLevelStar(int levelStar) {
        this.levelStar = levelStar;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTeacherNum() {
        return teacherNum;
    }

    public void setTeacherNum(int teacherNum) {
        this.teacherNum = teacherNum;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public FeeService getOrderFeeService() {
        return orderFeeService;
    }

    public void setOrderFeeService(FeeService orderFeeService) {
        this.orderFeeService = orderFeeService;
    }
}
