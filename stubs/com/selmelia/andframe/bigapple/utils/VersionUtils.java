// Stands in for the andframe library class VersionUtils: version and icon of the running application.
package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The class argument is any class of the application; the package is the context's own.
 */
public abstract class VersionUtils {

    public static int getVersionCode(Context context, Class<?> cls) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context, Class<?> cls) {
        return getPackageInfo(context).versionName;
    }

    public static int getApplicationIcon(Context context, Class<?> cls) {
        return getPackageInfo(context).applicationInfo.icon;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
