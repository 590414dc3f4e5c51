/*
 * Describes one app listing. Everything except the downloaded flag is fixed at construction, and
 * the flag starts false until setDownloaded marks it.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

/**
 * A companion app of the app centre: pkg is its package name, url and apkName where to download
 * it; downloaded is set once the package is installed.
 */
public class AppItem {

    private String name;
    /**
     * An int resource id for the icon, as Android resources use, not a bitmap.
     */
    private int icon;
    private String description;
    private String pkg;
    private String url;
    private String apkName;
    /**
     * False for every new item; only setDownloaded changes it, so each freshly built list needs
     * its install check run again.
     */
    private boolean downloaded;

    public AppItem(String name, int icon, String description, String pkg, String url, String apkName) {
        this.name = name;
        this.icon = icon;
        this.description = description;
        this.pkg = pkg;
        this.url = url;
        this.apkName = apkName;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getPkg() {
        return pkg;
    }

    public String getUrl() {
        return url;
    }

    public String getApkName() {
        return apkName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
