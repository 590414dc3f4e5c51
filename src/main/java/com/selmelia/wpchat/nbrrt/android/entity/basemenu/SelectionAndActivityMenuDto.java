/*
 * Pairs an Account with a check state and the activity to open. Only the check flag changes after
 * construction, so a list can toggle selection in place.
 */
package com.selmelia.wpchat.nbrrt.android.entity.basemenu;

import android.os.Bundle;

import com.selmelia.wpchat.nbrrt.android.entity.Account;

/**
 * Menu entry for an account that can be checked and also opens an activity when tapped.
 */
public class SelectionAndActivityMenuDto extends BaseMenuDto {

    private Account account;

    /**
     * Every new entry starts unchecked; setChecked is the only way to change it.
     */
    private boolean isChecked = false;

    private String name;

    private Class<?> activityClass;

    private Bundle bundle;

    public SelectionAndActivityMenuDto(Account account, String name, Class<?> activityClass, Bundle bundle) {
        this.account = account;
        this.name = name;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getName() {
        return name;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
