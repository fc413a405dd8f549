package com.rensarix.nativereflect.utils;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;
import com.rensarix.nativereflect.MyApplication;

import java.io.File;

/**
 * Copies the touch-injection program shipped in the assets to the external files dir, from where the
 * shell starts it with app_process.
 */
public class CopyDrivers {
    public static final String DRIVER_NAME = "elfdriver.jar";
    public static final String DRIVER_CLASS = "Elfdriver";

    public static void copydriver() {
        Context context = MyApplication.getApplication();
        File file = new File(getDriverPath());
        try {
            if (FileIOUtils.writeFileFromIS(file, context.getAssets().open(DRIVER_NAME))) {
                file.setReadable(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDriverPath() {
        return MyApplication.getApplication().getExternalFilesDir(null).getAbsolutePath() + File.separator + DRIVER_NAME;
    }

    /**
     * Shell command that starts the program in the background.
     */
    public static String getStartCommand() {
        return "CLASSPATH=" + getDriverPath() + " nohup app_process /system/bin " + DRIVER_CLASS + " > /dev/null 2>&1 &";
    }
}
