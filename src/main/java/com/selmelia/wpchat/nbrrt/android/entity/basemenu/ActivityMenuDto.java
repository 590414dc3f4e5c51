/*
 * Name, target activity class and bundle fix what tapping the entry starts. No setter changes them
 * after construction.
 */
package com.selmelia.wpchat.nbrrt.android.entity.basemenu;

import android.os.Bundle;

/**
 * Menu entry that opens an activity with an optional bundle; accountId is set for entries that
 * stand for a friend.
 */
public class ActivityMenuDto extends BaseMenuDto {

    private String name;

    private Class<?> activityClass;

    private Bundle bundle;

    /**
     * Null when the entry is built with the three-argument constructor, which marks an entry that
     * is not a friend.
     */
    private String accountId;

    public ActivityMenuDto(String name, Class<?> activityClass, Bundle bundle) {
        this.name = name;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public ActivityMenuDto(String name, Class<?> activityClass, Bundle bundle, String accountId) {
        // Chains to the three-argument constructor, so both constructors set the common fields the
        // same way.
        this(name, activityClass, bundle);
        this.accountId = accountId;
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

    public String getAccountId() {
        return accountId;
    }
}
