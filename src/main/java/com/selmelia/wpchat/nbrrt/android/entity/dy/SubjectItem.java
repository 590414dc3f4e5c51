/*
 * A catalogue entry whose id, name and icon are set by a constructor and only read afterwards.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

/**
 * An entry of the static subject catalogue (TextResource); icon is a drawable id, 0 when none.
 */
public class SubjectItem {

    private String id;
    private String name;
    private int icon;

    public SubjectItem(String id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Delegates with icon 0, so callers must check for 0 before loading a drawable.
     */
    public SubjectItem(String id, String name) {
        this(id, name, 0);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
