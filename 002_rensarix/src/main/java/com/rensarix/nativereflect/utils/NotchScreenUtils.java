package com.rensarix.nativereflect.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * Notch (display cutout) checks, with the vendor ways of the phones older than Android P.
 */
public class NotchScreenUtils {
    private static final int VIVO_NOTCH = 0x00000020;

    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    return true;
                }
            }
        }
        if (RomUtils.checkIsHuaweiRom()) {
            return hasNotchAtHuawei(activity);
        } else if (RomUtils.checkIsOppoRom()) {
            return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } else if (RomUtils.checkIsVivoRom()) {
            return hasNotchAtVivo(activity);
        } else if (RomUtils.checkIsMiuiRom()) {
            return "1".equals(SystemPropertiesProxy.getString(activity, "ro.miui.notch"));
        }
        return false;
    }

    private static boolean hasNotchAtHuawei(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (Boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasNotchAtVivo(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            return (Boolean) method.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Notch height in px on Huawei phones; 0 when it cannot be read.
     */
    public static int getNotchSizeAtHuawei(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            int[] size = (int[]) get.invoke(hwNotchSizeUtil);
            return size[1];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Oppo publishes a fixed notch height of 80 px.
     */
    public static int getNotchSizeAtOppo() {
        return 80;
    }

    /**
     * Vivo publishes a notch height of 27 dp.
     */
    public static int getNotchSizeAtVivo(Context context) {
        return (int) (27 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
