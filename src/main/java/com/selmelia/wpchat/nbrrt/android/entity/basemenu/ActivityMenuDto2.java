/*
 * Holds a fixed address-book entry. Name, activity, bundle and type are set once in the
 * constructor, while the badge count and the callback can change afterwards through their setters.
 */
package com.selmelia.wpchat.nbrrt.android.entity.basemenu;

import android.os.Bundle;

import com.selmelia.wpchat.nbrrt.android.interfaces.Callback;

/**
 * Fixed entry at the top of the address book. type 1: new friends, with num as its badge; 2: the
 * school directory. The callback runs before the activity is started.
 */
public class ActivityMenuDto2 extends BaseMenuDto {

    private String name;

    private Class<?> activityClass;

    private Bundle bundle;

    private int type;

    /**
     * Badge count, 0 until setNum is called; it is read for type 1 entries.
     */
    private int num;

    /**
     * Null until setCallback is called, so code that reads it must handle the null case before
     * running it.
     */
    private Callback callback;

    public ActivityMenuDto2(String name, Class<?> activityClass, Bundle bundle, int type) {
        this.name = name;
        this.activityClass = activityClass;
        this.bundle = bundle;
        this.type = type;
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

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
