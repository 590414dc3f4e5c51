/*
 * Links one account to one message group as a row of msg_group_member, which has only the two ID
 * columns. toContentValues writes both IDs as given, nulls included, and getAllColumns returns the
 * same pair in the same order. The no-argument constructor leaves both IDs null; the other takes
 * the group ID first, then the account ID.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class MsgGroupMember implements Serializable {

    private static final long serialVersionUID = 3065273405243891882L;

    public static final String TABLE_NAME = "msg_group_member";

    public static final String GROUP_ID = "group_id";

    public static final String ACCOUNT_ID = "account_id";

    private String groupId;

    private String accountId;

    public MsgGroupMember() {}

    public MsgGroupMember(String groupId, String accountId) {
        super();
        this.groupId = groupId;
        this.accountId = accountId;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(GROUP_ID, groupId);
        contentValues.put(ACCOUNT_ID, accountId);

        return contentValues;
    }

    public static String[] getAllColumns() {
        return new String[] { GROUP_ID, ACCOUNT_ID };
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
