package com.rensarix.nativereflect.utils;

import android.content.Context;

import com.rensarix.nativereflect.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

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
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(DRIVER_NAME);
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            file.setReadable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
