package com.selmelia.wpchat.nbrrt.android.entity;

/**
 * One labelled row of a detail list, such as a teacher's information.
 */
public class DetailDto {

    private String name;

    private String value;

    public DetailDto(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
