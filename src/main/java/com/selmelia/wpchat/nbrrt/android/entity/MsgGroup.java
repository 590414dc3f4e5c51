/*
 * Row model for one chat group, mapped to the msg_group table. The column-name constants are
 * shared by toContentValues, which builds writes, and getAllColumns, which builds query
 * projections, so both always list the same three columns in the same order.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * Row model for msg_group, one row per chat group.
 */
public class MsgGroup implements Serializable {

    /**
     * A fixed serial version; changing the fields affects reading groups that were serialised
     * earlier.
     */
    private static final long serialVersionUID = -2871563046253120547L;

    public static final String TABLE_NAME = "msg_group";

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String MEMBER_HASH = "member_hash";

    private String id;

    private String name;

    private String memberHash;

    public MsgGroup() {}

    public MsgGroup(String id, String name, String memberHash) {
        super();
        this.id = id;
        this.name = name;
        this.memberHash = memberHash;
    }

    /**
     * A null field is put as a SQL NULL value in the returned ContentValues.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ID, id);
        contentValues.put(NAME, name);
        contentValues.put(MEMBER_HASH, memberHash);

        return contentValues;
    }

    /**
     * Returns a new array on each call, so callers may change it without touching the constants.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, NAME, MEMBER_HASH };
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

    public String getMemberHash() {
        return memberHash;
    }

    public void setMemberHash(String memberHash) {
        this.memberHash = memberHash;
    }
}
