/*
 * Holds app-wide settings read once from the classpath resource /applicationConfig.properties, and
 * stores and restores the last logged-in user as JSON in shared preferences. Missing settings fall
 * back to defaults: edition "Common", dev mode off, a fixed app store URL and no upgrade check
 * URL. The region id comes from LocalizationHelper, whose static setup reads the custom edition
 * from here, so these properties must be loaded first. setLastLoginUserInfo writes the JSON that
 * getLastLoginedUserInfo parses, and the two must agree on key names.
 */
package com.selmelia.wpchat.nbrrt.android.helper;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.enums.UserType;
import com.selmelia.wpchat.nbrrt.android.localization.impl.Nbrrt;
import com.selmelia.wpchat.nbrrt.android.model.WebsiteConfigModel;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用项目配置
 * 
 */
public abstract class ApplicationConfigHelper {

    /**
     * Property keys looked up in applicationConfig.properties.
     */
    private static String KEY_CUSTOM_EDITION = "app.custom.edition";
    private static String KEY_IS_DEV_MODE = "app.devMode";
    private static String KEY_UPGRADE_CHECK_URL = "upgrade.check.url";
    private static String KEY_APP_STORE_URL = "app.store.url";

    private static String customEdition;
    private static boolean isDevMode;
    private static String upgradeCheckUrl;
    private static String appStoreUrl;

    private ApplicationConfigHelper() {
    }

    static {
        Properties p = new Properties();
        try {
            // A read failure is only logged. p keeps whatever was read, and the getProperty
            // defaults below cover missing keys.
            p.load(ApplicationConfigHelper.class.getResourceAsStream("/applicationConfig.properties"));
        } catch (IOException e) {
            Log.d("ApplicationConfigHelper", "", e);
        }
        customEdition = p.getProperty(KEY_CUSTOM_EDITION, "Common");
        String temp = p.getProperty(KEY_IS_DEV_MODE, "false");
        // Only the exact strings "1" or "true" turn dev mode on; "TRUE" or "yes" leave it off.
        isDevMode = "1".equals(temp) || "true".equals(temp);
        // No default here, so getUpGradeCheckUrl returns null when the key is absent.
        upgradeCheckUrl = p.getProperty(KEY_UPGRADE_CHECK_URL);
        appStoreUrl = p.getProperty(KEY_APP_STORE_URL, "http://file.vendor.example/appstore/apk4ap/");
    }

    public static String getCustomEdition() {
        return customEdition;
    }

    public static boolean isNbrrtEdition(Context context) {
        // True when the region id equals Nbrrt's "330200" or when the edition name is exactly
        // "Nbrrt". StringUtils.equals tolerates nulls.
        return StringUtils.equals(getLastLoginRegionId(context), new Nbrrt().getRegionId())
                || "Nbrrt".equals(getCustomEdition());
    }

    public static String getLastLoginRegionId(Context context) {
        // The context is unused; the result is the configured edition's region, not a region
        // stored with the last login.
        return getRegionIdOfCustomEdition();
    }

    public static String getLastLoginAccountId(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // Returns "" when no account id has been saved.
        String accountId = (String) preferenceModel.getSystemProperties("last.login.account.id", "",
                Types.STRING);
        return accountId;
    }

    public static LoginedUser getLastLoginedUserInfo(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // The "{}" default lets a first-run read parse, but getString("accountId") then throws
        // JSONException, which is logged, and an empty LoginedUser is returned.
        String temp = (String) preferenceModel.getSystemProperties("last.login.user.info", "{}",
                Types.STRING);

        LoginedUser loginedUser = new LoginedUser();
        // Any missing key except regionId aborts the remaining setters. For example, a missing
        // "headIcon" leaves accountId and password set but username, realName and the later fields
        // unset.
        try {
            JSONObject obj = new JSONObject(temp);
            loginedUser.setAccountId(obj.getString("accountId"));
            loginedUser.setPassword(obj.getString("password"));
            if (obj.has("regionId")) {
                loginedUser.setRegionId(obj.getString("regionId"));
            }
            loginedUser.setHeadIcon(obj.getString("headIcon"));
            loginedUser.setUsername(obj.getString("username"));
            loginedUser.setRealName(obj.getString("realName"));
            // The stored int code is mapped back through UserType.valueOf, so unlisted codes
            // become UNKNOWN.
            loginedUser.setUserType(UserType.valueOf(obj.getInt("ownertype")));
            loginedUser.setUnitId(obj.getString("unitId"));
            loginedUser
                    .setWebsiteConfig(WebsiteConfigModel.instance(context).getWebsiteConfig(getRegionIdOfCustomEdition()));
            loginedUser.setAccountCode(obj.getString("accountCode"));
        } catch (JSONException e) {
            Log.e("wpchat", "", e);
        }
        return loginedUser;
    }

    public static void setLastLoginUserInfo(Context context, LoginedUser user) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // Keys must match those read in getLastLoginedUserInfo, including the int "ownertype".
        JSONObject obj = new JSONObject();
        try {
            obj.put("accountId", user.getAccountId());
            obj.put("unitId", user.getUnitId());
            obj.put("password", user.getPassword());
            // With org.json, putting a null value removes the key; the reader tolerates a missing
            // regionId through has().
            obj.put("regionId", user.getRegionId());
            obj.put("username", user.getUsername());
            obj.put("realName", user.getRealName());
            obj.put("ownertype", user.getUserType().getValue());
            obj.put("headIcon", user.getHeadIcon());
            obj.put("accountCode", user.getAccountCode());
            // The save is only reached when every put succeeds; otherwise nothing is written and
            // the error is logged.
            preferenceModel.saveSystemProperties("last.login.user.info", obj.toString(), Types.STRING);
        } catch (JSONException e) {
            Log.e("wpchat", "", e);
        }
    }

    public static String getRegionIdOfCustomEdition() {
        // The first call triggers LocalizationHelper's static initialization.
        return LocalizationHelper.getRegionId();
    }

    public static boolean isDevMode() {
        return isDevMode;
    }

    public static String getUpGradeCheckUrl() {
        return upgradeCheckUrl;
    }

    /**
     * 应用中心的安装包所在目录的地址，以"/"结尾
     */
    public static String getAppStoreUrl() {
        // Because the value ends with "/", callers can append a file name directly.
        return appStoreUrl;
    }

}
