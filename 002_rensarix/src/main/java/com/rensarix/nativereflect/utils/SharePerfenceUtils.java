package com.rensarix.nativereflect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.sdk.util.HSSharePerfenceUtils;

/**
 * App preferences. Uses the same "data" file that HSSharePerfenceUtils reads in the sdk.
 */
public class SharePerfenceUtils {
    private static final String DEFAULT_CONFIG = "defaultconfig";
    private static final String APP_CONFIG = "appconfig_";
    private static SharePerfenceUtils instance;
    private SharedPreferences preferences;

    public static SharePerfenceUtils getInstance() {
        if (instance == null) {
            instance = new SharePerfenceUtils(MyApplication.getApplication());
        }
        return instance;
    }

    private SharePerfenceUtils(Context context) {
        preferences = context.getSharedPreferences(HSSharePerfenceUtils.FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Same as putValue, but written at once (commit).
     */
    public void putValueSyn(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * A missing key returns an empty string, not null.
     */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public void putValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void putFValue(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float getFValue(String key) {
        return preferences.getFloat(key, 0f);
    }

    public void putConfig(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getConfig(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Remembers the key config chosen for a game package.
     */
    public void putAppConfig(String pkgName, long configId) {
        preferences.edit().putLong(APP_CONFIG + pkgName, configId).apply();
    }

    /**
     * Returns -1 when no config was chosen for the package.
     */
    public long getAppConfig(String pkgName) {
        return preferences.getLong(APP_CONFIG + pkgName, -1);
    }

    public String getDefaultConfig() {
        return preferences.getString(DEFAULT_CONFIG, "");
    }
}
