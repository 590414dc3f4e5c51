/*
 * Holds one phone-book contact: name and phone are fixed by the constructor, while accountId and
 * type are filled in later through setters.
 */
package com.selmelia.wpchat.nbrrt.android.content.address.helper;

/**
 * A contact of the phone book. type is the phone's state on the server: 0 not yet checked,
 * 1 has an account (accountId), 2 has none, 3 already a friend.
 */
public class AddrEntity {

    private String name;

    private String phone;

    private String accountId;

    /**
     * Starts at 0, Java's default for int, until setType is called. accountId likewise stays null
     * until it is set.
     */
    private int type;

    public AddrEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
