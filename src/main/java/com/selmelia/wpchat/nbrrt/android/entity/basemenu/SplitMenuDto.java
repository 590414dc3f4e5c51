/*
 * A BaseMenuDto that holds only its label text, fixed at construction and read through getName.
 */
package com.selmelia.wpchat.nbrrt.android.entity.basemenu;

/**
 * Letter header between groups of menu entries.
 */
public class SplitMenuDto extends BaseMenuDto {

    private String name;

    public SplitMenuDto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
