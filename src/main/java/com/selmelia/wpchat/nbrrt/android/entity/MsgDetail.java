/*
 * Represents one chat message, stored as a row of msg_detail. The twelve-argument constructor
 * takes its values in the same order as getAllColumns, and toContentValues writes exactly those
 * twelve columns, turning the three booleans into 1 or 0 and a null receive time into the current
 * time. picSdPath and contentObj live only on the object: neither is part of the row, so they must
 * be set separately wherever a message is built.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgDetail implements Serializable {

    private static final long serialVersionUID = 5141426597400905296L;

    public final static String TABLE_NAME = "msg_detail";

    public final static String ID = "id";

    public final static String ACCOUNT_ID = "account_id";

    public final static String FROM_ACCOUNT_ID = "from_account_id";

    public final static String IS_SENT = "is_sent";

    public final static String TO_TYPE = "to_type";

    public final static String TO_ID = "to_id";

    public final static String IS_OUT = "is_out";

    public final static String MSG_TYPE = "msg_type";

    public final static String CONTENT = "content";

    public final static String RECEIVE_TIME = "receive_time";

    public final static String IS_READED = "is_readed";

    public static final String VOICE_LENGTH = "voice_length";

    /**
     * No value is generated here; a new object has a null id until a constructor or setId supplies
     * one.
     */
    private String id;

    private String accountId;

    private String fromAccountId;

    private boolean isSent;

    private int toType;

    private String toId;

    private boolean isOut;

    private int msgType;

    private String content;

    /**
     * Not a column; toContentValues never writes it.
     */
    private String picSdPath;

    private Date receiveTime;

    private boolean isReaded;

    /**
     * Untyped and not a column. Because the class is Serializable, serializing a MsgDetail whose
     * contentObj is not Serializable throws NotSerializableException.
     */
    private Object contentObj;

    private int voiceLength;

    /**
     * Builds the msg_detail row from the current fields; strings are put as given, nulls included.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ID, id);
        contentValues.put(ACCOUNT_ID, accountId);
        contentValues.put(FROM_ACCOUNT_ID, fromAccountId);
        contentValues.put(TO_TYPE, toType);
        contentValues.put(TO_ID, toId);
        // Booleans become 1 or 0 here and for IS_READED and IS_SENT, e.g. an outgoing, unread,
        // unsent message gives IS_OUT = 1, IS_READED = 0, IS_SENT = 0.
        contentValues.put(IS_OUT, isOut ? 1 : 0);
        contentValues.put(MSG_TYPE, msgType);
        contentValues.put(CONTENT, content);
        // A null receiveTime makes each call write the time of that call; the field stays null.
        contentValues.put(RECEIVE_TIME, DateUtils.date2StringBySecond(receiveTime == null ? new Date() : receiveTime));
        contentValues.put(IS_READED, isReaded ? 1 : 0);
        contentValues.put(IS_SENT, isSent ? 1 : 0);
        contentValues.put(VOICE_LENGTH, voiceLength);

        return contentValues;
    }

    /**
     * A new array on each call, in the same order as the full constructor's parameters.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, TO_TYPE, TO_ID, IS_OUT, MSG_TYPE, CONTENT, RECEIVE_TIME,
                             IS_READED, IS_SENT, VOICE_LENGTH };
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Leaves every field at its default: strings and the date null, flags false, numbers 0.
     */
    public MsgDetail() {}

    /**
     * Parameters match getAllColumns position by position, e.g. isReaded comes before isSent;
     * swapping two booleans still compiles but stores the wrong flags.
     */
    public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId, boolean isOut, int msgType, String content,
            Date receiveTime, boolean isReaded, boolean isSent, int voiceLength) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.voiceLength = voiceLength;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public Object getContentObj() {
        return contentObj;
    }

    public void setContentObj(Object contentObj) {
        this.contentObj = contentObj;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getPicSdPath() {
        return picSdPath;
    }

    public void setPicSdPath(String picSdPath) {
        this.picSdPath = picSdPath;
    }

}
