/*
 * A mutable holder filled through setters. The stored fields link the current account to the new
 * friend's account and phone, while the read and state flags drive what the list shows for that
 * person.
 */
package com.selmelia.wpchat.nbrrt.android.entity.friend;

/**
 * 新的朋友, a row of new_friend: someone from the phone contacts with an account. state 4: needs
 * action, 2: waiting for verification, 3: accepted, 1: already a friend; isRead is 0 or 1.
 * name and addressName are only for display and are not stored.
 */
public class NewFriend {

    private String accountId;
    private String newFriAccountId;
    private String newFriPhone;
    /**
     * An int rather than a boolean; values other than 0 or 1 are not rejected here.
     */
    private int isRead;
    /**
     * The numbers do not follow the order of the flow: waiting for verification is 2 while needing
     * action is 4. Compare against each exact code, never against a range.
     */
    private int state;
    /**
     * Null unless it is filled in for display.
     */
    private String name;
    private String addressName;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNewFriAccountId() {
        return newFriAccountId;
    }

    public void setNewFriAccountId(String newFriAccountId) {
        this.newFriAccountId = newFriAccountId;
    }

    public String getNewFriPhone() {
        return newFriPhone;
    }

    public void setNewFriPhone(String newFriPhone) {
        this.newFriPhone = newFriPhone;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }
}
