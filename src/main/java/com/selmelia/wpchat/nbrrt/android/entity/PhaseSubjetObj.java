/*
 * A write-only holder of a subject's id and name: setters exist, but nothing here reads the fields
 * back.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

/**
 * A subject of one grade of a school phase.
 */
public class PhaseSubjetObj {

    private String id;

    private String subName;

    public void setId(String id) {
        this.id = id;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
