/*
 * A serializable holder of a fee plan's fields, set by whoever parses the data. Only restQaNum can
 * be read back; the other fields are write-only here.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

import java.io.Serializable;

/**
 * The fee service an agency was ordered with; restQaNum is the questions left, -100 for unlimited.
 * Not stored, but carried inside a serialised {@link Agency}.
 */
public class FeeService implements Serializable {

    /**
     * A fixed serial version, since instances travel inside serialised agencies.
     */
    private static final long serialVersionUID = 6349172210958476317L;

    private String id;
    private String name;
    /**
     * Price as a whole int; this class does not fix its unit.
     */
    private int price;
    private String description;
    private String creationTime;
    private int qaNumber;
    /**
     * Compare against -100 before treating this as a count; otherwise unlimited would read as a
     * negative remainder.
     */
    private int restQaNum;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public void setQaNumber(int qaNumber) {
        this.qaNumber = qaNumber;
    }

    public int getRestQaNum() {
        return restQaNum;
    }

    public void setRestQaNum(int restQaNum) {
        this.restQaNum = restQaNum;
    }
}
