/*
 * Describes one conversation entry in the msg_list table, keyed by account, target id and target
 * type. Its display-only fields (name, last message, unread count) are never written.
 * toContentValues writes five columns and substitutes the current time for any unset timestamp, so
 * a freshly built entry always gets both time columns filled.
 */
package com.selmelia.wpchat.nbrrt.android.entity.msglist;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

/**
 * 消息列表
 * 
 */
public class MsgList {

    public final static String TABLE_NAME = "msg_list";

    public final static String TO_ID = "to_id";
    public final static String TO_TYPE = "to_type";
    public final static String ACCOUNT_ID = "account_id";
    public final static String MODIFY_TIME = "modify_time";
    public final static String CONTACT_MODIFY_TIME = "contact_modify_time";

    public MsgList() {

    }

    /**
     * Leaves modifyTime and contactModifyTime null, and toContentValues then fills both with the
     * time of that call.
     */
    public MsgList(String toId, int toType, String accountId) {
        this.toId = toId;
        this.toType = toType;
        this.accountId = accountId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TO_ID, toId);
        values.put(TO_TYPE, toType);
        values.put(ACCOUNT_ID, accountId);
        // For a null modifyTime, new Date() is used, so converting the same unsaved object twice
        // can store two different times. A Date that has been set is passed through unchanged.
        values.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        values.put(CONTACT_MODIFY_TIME, DateUtils.date2StringBySecond(contactModifyTime == null ? new Date() : contactModifyTime));
        return values;
    }

    /**
     * The order here (account, type, id, then the two times) differs from the order
     * toContentValues writes. This does not matter for ContentValues keys, but a cursor from this
     * projection has account_id at index 0 and to_id at index 2.
     */
    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME };
    }

    /**
     * 接受人
     */
    private String toId;

    /**
     * 接受人类型
     */
    private int toType;

    /**
     * 账号id
     */
    private String accountId;

    /**
     * 最后消息编辑时间(展示编辑时间)
     */
    private Date modifyTime;

    /**
     * 联系人编辑时间(用于显示)
     */
    private Date contactModifyTime;

    /**
     * 名称
     */
    private String name;

    /**
     * 最后消息(用于显示)
     */
    private String lastMsg;

    /**
     * 好友或者聊天室的未读消息数量
     */
    private int unreadedNum;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getToType() {
        return toType;
    }

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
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

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getContactModifyTime() {
        return contactModifyTime;
    }

    public void setContactModifyTime(Date contactModifyTime) {
        this.contactModifyTime = contactModifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

}
