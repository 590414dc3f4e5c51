/*
 * Holds one friend link for the friend table: the owning account, the friend's account and a hash
 * string, converted to Android ContentValues for writes. getAllColumns and toContentValues both
 * build on the same static column-name constants, so renaming a column in one constant changes
 * both the projection and the write keys together.
 */
package com.selmelia.wpchat.nbrrt.android.entity.friend;

import android.content.ContentValues;

/**
 * 好友账号
 * 
 */
public class Friend {
    public static final String ACCOUNT_ID = "account_id";
    public static final String FRIEND_ACCOUNT_ID = "friend_account_id";
    public static final String FRIEND_HASH = "friend_hash";
    public static final String TABLE_NAME = "friend";

    public Friend() {

    }

    /**
     * Unlike the no-arg constructor, this one never leaves friendHash null: it gets a fixed
     * 32-character constant, so toContentValues always has a non-null hash to write.
     */
    public Friend(String accountId, String friendAccountId) {
        this.accountId = accountId;
        this.friendAccountId = friendAccountId;
        this.friendHash = "00000000000000000000000000000000";
    }

    public Friend(String accountId, String friendAccountId, String friendHash) {
        this.accountId = accountId;
        this.friendAccountId = friendAccountId;
        this.friendHash = friendHash;
    }

    /**
     * 账号
     */
    private String accountId;

    /**
     * 好友账号
     */
    private String friendAccountId;

    /**
     * 好友hash值
     */
    private String friendHash;

    /**
     * A new array is built on each call, so a caller may change it without affecting later calls.
     */
    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, FRIEND_ACCOUNT_ID, FRIEND_HASH };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, accountId);
        values.put(FRIEND_ACCOUNT_ID, friendAccountId);
        values.put(FRIEND_HASH, friendHash);
        return values;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFriendAccountId() {
        return friendAccountId;
    }

    public void setFriendAccountId(String friendAccountId) {
        this.friendAccountId = friendAccountId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }

}
