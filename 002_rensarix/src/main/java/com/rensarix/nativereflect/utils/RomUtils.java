package com.rensarix.nativereflect.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the phone runs.
 */
public class RomUtils {

    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei")
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean checkIsOppoRom() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo")
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean checkIsVivoRom() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo")
                || !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(clz, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
