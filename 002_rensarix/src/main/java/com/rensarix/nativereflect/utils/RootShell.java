package com.rensarix.nativereflect.utils;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.inf.RootCallback;

import java.io.DataOutputStream;
import java.io.File;

/**
 * Runs the touch-injection program through su on rooted phones.
 */
public class RootShell {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    public static boolean isRootSystem() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the program as root on a background thread; the callback gets whether su ran it.
     */
    public static void runRootCommand(final RootCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = runCommand(CopyDrivers.getStartCommand());
                if (success) {
                    MyApplication.getApplication().getLinuxServiceManager().setStartedDriver();
                }
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        }).start();
    }

    private static boolean runCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
