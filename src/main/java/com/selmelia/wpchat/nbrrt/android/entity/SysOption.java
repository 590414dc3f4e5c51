/*
 * Holds one system option row, with its name, value and description set through setters. The class
 * also gives the list of option names to request from the server.
 */
package com.selmelia.wpchat.nbrrt.android.entity;

/**
 * 系统参数, a row of sys_option. The fields carry the column names, since SysOptionDao inserts
 * the objects themselves.
 */
public class SysOption {

    /**
     * 蒲公英网址, the one option the app reads (SysOptionModel).
     */
    public static final String DANDELION_WEBSITE = "nbrrt.dandelion.website";

    private int id;
    private String name;
    private String value;
    private String description;

    /**
     * The option names asked of the server, joined by commas.
     */
    public static String getQueryNames() {
        // With a single name there is no comma; more names must be joined as "a,b".
        return DANDELION_WEBSITE;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
