package com.rensarix.nativereflect.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties by reflection.
 */
public class SystemPropertiesProxy {

    /**
     * Returns "" when the property is not set or cannot be read.
     */
    public static String getString(Context context, String key) {
        String value = "";
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> systemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            value = (String) get.invoke(systemProperties, key, "");
        } catch (Exception e) {
            value = "";
        }
        return value == null ? "" : value;
    }
}
