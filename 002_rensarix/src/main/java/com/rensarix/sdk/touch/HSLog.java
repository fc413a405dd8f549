/*
 * Creates or opens bledata.txt in the app's external cache on a background thread and keeps an
 * output stream to it, queuing every file task on that thread's handler. The constructor posts the
 * setup task first, so tasks that save posts later run after it.
 */
package com.rensarix.sdk.touch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileOutputStream;

public class HSLog {
    private HandlerThread handlerThread;
    private Handler handler;
    private File logFile;

    public HSLog(Context context) {
        handlerThread = new HandlerThread("hslog");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    logFile = new File(context.getExternalCacheDir().getAbsolutePath() + File.separator + "bledata.txt");
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    // Opening without append clears earlier contents; if any step throws, the
                    // trace is printed and the stream stays null.
                    fileOutputStream = new FileOutputStream(logFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private FileOutputStream fileOutputStream;

    public void save(byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
