/*
 * Singleton giving version code, version name and icon via VersionUtils for BaseActivity's
 * package, plus a secondary version code from preferences.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.VersionUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;

public class SystemConfigModel {
    private static final SystemConfigModel systemConfig = new SystemConfigModel();

    private Context context;

    private SystemConfigModel() {
    }

    /**
     * Each call replaces the shared context, so every caller sees the context passed most
     * recently.
     */
    public static SystemConfigModel instance(Context context) {
        systemConfig.context = context;
        return systemConfig;
    }

    public int getVersionCode() {
        return VersionUtils.getVersionCode(context, BaseActivity.class);
    }
    
	public int getApplicationIcon() {
		return VersionUtils.getApplicationIcon(context, BaseActivity.class);
	}

    public String getVersionName() {
        return VersionUtils.getVersionName(context, BaseActivity.class);
    }

    public int getSecondaryVersionCode() {
        // Falls back to 1 when the wpchat.secondaryVersionCode property is unset.
        return (Integer) PreferenceModel.instance(context).getSystemProperties("wpchat.secondaryVersionCode", 1,
                Types.INTEGER);
    }

}
