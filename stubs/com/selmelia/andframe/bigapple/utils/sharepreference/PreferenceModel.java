// Stands in for the andframe library class PreferenceModel: typed values kept in the app's SharedPreferences.
package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

public class PreferenceModel {

    private static final String PREFERENCES_NAME = "system.properties";

    private final SharedPreferences preferences;

    private PreferenceModel(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context caches its SharedPreferences, so every instance reads and writes the same
     * values.
     */
    public static PreferenceModel instance(Context context) {
        return new PreferenceModel(context);
    }

    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (type) {
        case INTEGER:
            editor.putInt(key, (Integer) value);
            break;
        case BOOLEAN:
            editor.putBoolean(key, (Boolean) value);
            break;
        default:
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * 键不存在时返回defValue(可为null)
     */
    public Object getSystemProperties(String key, Object defValue, Types type) {
        if (!preferences.contains(key)) {
            return defValue;
        }
        switch (type) {
        case INTEGER:
            return preferences.getInt(key, 0);
        case BOOLEAN:
            return preferences.getBoolean(key, false);
        default:
            return preferences.getString(key, null);
        }
    }
}
