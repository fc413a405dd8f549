/*
 * Runs update checks and downloads on a single HandlerThread and hands their results to the bound
 * client. Clients bind with bindservice() and register the callbacks. They then pass update() an
 * intent from getUpdateIntent(), from getUpdateFwIntent(), or one carrying the download extras.
 * isRunning is set on the calling thread and cleared in the worker's finally block, so update()
 * accepts one task at a time. Network and file work stay on the worker, and every callback is
 * posted to mMainHandler so listeners may touch views.
 */
package com.rensarix.nativereflect.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.inf.IDownloadCallback;
import com.rensarix.nativereflect.inf.ILocalUpdateCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Background worker for the app update check, the firmware check and file downloads. One task
 * runs at a time; update() refuses a task while another runs. Results reach the callbacks on the
 * main thread.
 */
public class OtherTaskService extends Service {
    private static final String UPDATE_URL = "http://community.example/home/Update/check";

    /**
     * Flags read only by update(), which checks download first, then firmware, then app. An intent
     * with several flags runs only the first one that matches.
     */
    public static final String EXTRA_UPDATE_APP = "com.updateapp";
    public static final String EXTRA_UPDATE_FW = "com.updatefw";
    public static final String EXTRA_DOWNLOAD = "com.download";
    public static final String EXTRA_DOWNLOAD_PATH = "com.downloadfilepath";
    public static final String EXTRA_DOWNLOAD_URL = "com.downloadurlonHandleIntent";

    /**
     * Hands the service instance itself to clients in the same process.
     */
    private OtherBinder binder = new OtherBinder();
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private Handler mMainHandler;
    /**
     * Written on the worker and read on the calling thread, so it is volatile.
     */
    private volatile boolean isRunning = false;
    /**
     * Read only inside runnables posted to the main thread. Either callback may be unset, and each
     * use checks for null.
     */
    private IDownloadCallback callback;
    private ILocalUpdateCallback localUpdateCallback;

    public class OtherBinder extends Binder {
        public OtherTaskService getService() {
            return OtherTaskService.this;
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service on the first bind.
     */
    public static void bindservice(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, OtherTaskService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    /**
     * The intent names no component. It is meant to be passed to update(), not used to start the
     * service.
     */
    public static Intent getUpdateIntent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_UPDATE_APP, true);
        return intent;
    }

    public static Intent getUpdateFwIntent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_UPDATE_FW, true);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMainHandler = new Handler(Looper.getMainLooper());
        // A single worker thread runs posted tasks one after another, in order.
        mWorkThread = new HandlerThread("othertask");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit() drops tasks not yet started. A task already running goes on, and its results are
        // still posted to the main thread.
        mWorkThread.quit();
    }

    public void setCallback(IDownloadCallback callback) {
        this.callback = callback;
    }

    public void setLocalUpdateCallback(ILocalUpdateCallback localUpdateCallback) {
        this.localUpdateCallback = localUpdateCallback;
    }

    /**
     * False when another task is still running.
     */
    public boolean update(final Intent intent) {
        // Both a running task and a null intent make update() return false without queueing
        // anything.
        if (isRunning || intent == null) {
            return false;
        }
        isRunning = true;
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An intent with none of the flags runs nothing, but isRunning is still
                    // cleared.
                    if (intent.getBooleanExtra(EXTRA_DOWNLOAD, false)) {
                        download(intent.getStringExtra(EXTRA_DOWNLOAD_URL), intent.getStringExtra(EXTRA_DOWNLOAD_PATH));
                    } else if (intent.getBooleanExtra(EXTRA_UPDATE_FW, false)) {
                        checkFw();
                    } else if (intent.getBooleanExtra(EXTRA_UPDATE_APP, false)) {
                        checkApp();
                    }
                } finally {
                    // Cleared even when the task throws, so one failure does not block every later
                    // update() call.
                    isRunning = false;
                }
            }
        });
        return true;
    }

    private void checkFw() {
        // The device type comes from the "select_device" preference. Only a non-null answer is
        // cached, but the callback always runs, with null when there was no answer.
        final UpdateAppBean bean = requestUpdate(SharePerfenceUtils.getInstance().getValue("select_device"));
        if (bean != null) {
            MyApplication.getApplication().setLatestFwBean(bean);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localUpdateCallback != null) {
                    localUpdateCallback.updateFw(bean);
                }
            }
        });
    }

    /**
     * A newer version is reported with update(true, ...) (the callers show the update dialog on
     * true) and then downloaded to the cache, unless
     * that file is already there (updateLocal). No newer version gives update(false, ...).
     */
    private void checkApp() {
        UpdateAppBean bean = requestUpdate("app");
        // A failed or empty answer returns here without calling either callback.
        if (bean == null || bean.data == null || bean.data.size() == 0) {
            return;
        }
        UpdateAppBean.Data data = bean.data.get(0);
        final String content = MyApplication.getApplication().isCn() ? data.updatemsg : data.updatemsgEN;
        final String versionName = data.versionName;
        // A version code that cannot be parsed stays 0. That is never above the installed code, so
        // it is reported as no update.
        long versionCode = 0;
        try {
            versionCode = Long.parseLong(data.getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a server code of 12 with 12 installed gives update(false, ...). A code of
        // 13 goes on to the cache check.
        if (versionCode <= getVersionCode()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (localUpdateCallback != null) {
                        localUpdateCallback.update(false, versionName, content);
                    }
                }
            });
            return;
        }
        // The name depends only on versionName. download() writes to a .tmp file and renames it
        // only on success, so an existing file here is a finished download of that version.
        final File apk = new File(getExternalCacheDir(), "update_" + versionName + ".apk");
        if (apk.exists()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (localUpdateCallback != null) {
                        localUpdateCallback.updateLocal(apk.getPath(), content);
                    }
                }
            });
            return;
        }
        // The update notice is posted before the download starts. Progress then reaches
        // IDownloadCallback, and the outcome reaches both IDownloadCallback and downfinish()
        // below.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localUpdateCallback != null) {
                    localUpdateCallback.update(true, versionName, content);
                }
            }
        });
        final boolean success = download(data.path, apk.getPath());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localUpdateCallback != null) {
                    localUpdateCallback.downfinish(success, apk.getPath());
                }
            }
        });
    }

    private long getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // On any failure 0 is returned, so any server code above 0 counts as newer.
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Asks the server for the latest entry of type ("app" or the selected device); null when
     * there is no answer.
     */
    private UpdateAppBean requestUpdate(String type) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", type);
        builder.add("mobile_type", "2");
        // The android id is sent under the PhoneModel field.
        builder.add("PhoneModel", MyApplication.getAndroidId());
        Request request = new Request.Builder()
                .url(UPDATE_URL)
                .post(builder.build())
                .build();
        try {
            // execute() blocks, which is why this only runs on the worker thread. Only a
            // successful status is parsed, and any exception, including a Gson parse error, gives
            // null.
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                return new Gson().fromJson(response.body().string(), UpdateAppBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Downloads url to path (through a temporary file), reporting download(total, read), then
     * downloadfinish() or downloadfailed().
     */
    private boolean download(String url, String path) {
        boolean success = false;
        File target = new File(path);
        // The body is written to path plus ".tmp" and renamed only after it has been read to the
        // end, so the target never holds a partial file.
        File temp = new File(path + ".tmp");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                // contentLength() is -1 when the server gives no length. Progress reports are then
                // skipped, but the copy still runs.
                final long total = response.body().contentLength();
                in = response.body().byteStream();
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                long read = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    read += len;
                    if (total > 0) {
                        // Each buffer read posts one progress report with the byte count copied
                        // into a final local.
                        final long current = read;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.download(total, current);
                                }
                            }
                        });
                    }
                }
                out.flush();
                // The old target is removed first so that renameTo() does not run into an existing
                // file. success is the result of the rename.
                target.delete();
                success = temp.renameTo(target);
            }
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
        // Exactly one of downloadfinish() or downloadfailed() is posted, also after an exception
        // or a failed status.
        final boolean result = success;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (result) {
                        callback.downloadfinish();
                    } else {
                        callback.downloadfailed();
                    }
                }
            }
        });
        return success;
    }
}
