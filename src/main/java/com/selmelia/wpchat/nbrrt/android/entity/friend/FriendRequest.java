/*
 * Models a friend request row of the friend_request table, plus two display-only fields, and turns
 * it into ContentValues for storage. State and read flags are plain ints matched against the
 * STATE_ and READED/UNREAD constants, and nothing here checks them, so setState accepts any int.
 * toContentValues writes exactly the seven columns that getAllColumns lists and leaves out
 * fromName and fromAccount.
 */
package com.selmelia.wpchat.nbrrt.android.entity.friend;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.wpchat.nbrrt.android.entity.Account;

import java.util.Date;

/**
 * 好友请求
 * 
 */
public class FriendRequest {

    public final static String TABLE_NAME = "friend_request";

    public final static String ID = "id";
    public final static String ACCOUNT_ID = "account_id";
    public final static String FROM_ACCOUNT_ID = "from_account_id";
    public final static String STATE = "state";
    /**
     * The constant is named VERITY_MESSAGE but the column it names is verify_message, so queries
     * and writes must use this constant to reach that column.
     */
    public final static String VERITY_MESSAGE = "verify_message";
    public final static String CREATION_TIME = "creation_time";
    public final static String IS_READ = "is_read";

    /**
     * 等待验证
     */
    public static final int STATE_WAIT = 0;
    /**
     * 已同意
     */
    public static final int STATE_AGREE = 3;
    /**
     * 已拒绝
     */
    public static final int STATE_REJECT = 4;

    /**
     * 已读
     */
    public static final int READED = 1;
    /**
     * 未读
     */
    public static final int UNREAD = 0;

    public static String[] getAllColumns() {
        return new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, STATE, VERITY_MESSAGE, CREATION_TIME, IS_READ };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The id is written from the field, so the primary key comes from the caller, and a
        // request whose id was never set writes a null id.
        values.put(ID, id);
        values.put(ACCOUNT_ID, accountId);
        values.put(FROM_ACCOUNT_ID, fromAccountId);
        values.put(STATE, state);
        values.put(VERITY_MESSAGE, verifyMessage);
        // creationTime is stored as the string DateUtils.date2StringBySecond produces, not as a
        // Date or number, so the column holds text. Unlike MsgList, there is no current-time
        // substitute here.
        values.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
        values.put(IS_READ, isRead);
        return values;
    }

    /**
     * 主键
     */
    private String id;

    /**
     * 接收人账号id
     */
    private String accountId;

    /**
     * 发起人账号id
     */
    private String fromAccountId;

    /**
     * 状态 0：等待验证，3：已同意，4：已拒绝
     */
    private int state;

    /**
     * 验证消息
     */
    private String verifyMessage;

    /**
     * 添加时间
     */
    private Date creationTime;

    /**
     * 是否已读 0：未读，1：已读
     */
    private int isRead;

    /**
     * 好友请求发起人姓名，显示用，非表字段
     */
    private String fromName;

    /**
     * 好友请求发起人，显示用，非表字段
     */
    private Account fromAccount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public Account getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(Account fromAccount) {
        this.fromAccount = fromAccount;
    }

}
