package com.rensarix.nativereflect.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensarix.nativereflect.bean.LocalPressConfigBean;

import java.util.List;

/**
 * Configs saved on this phone, kept as one JSON list in the app's preferences.
 */
public class LocalConfigUtil {
    public static final String KEY_LOCAL_CONFIGS = "LOCAL_PRESS_CONFIGS";
    public static Gson gson = new Gson();

    /**
     * Null when nothing was saved.
     */
    public static List<LocalPressConfigBean> loadConfigs() {
        String json = SharePerfenceUtils.getInstance().getValue(KEY_LOCAL_CONFIGS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, new TypeToken<List<LocalPressConfigBean>>() {
        }.getType());
    }
}
