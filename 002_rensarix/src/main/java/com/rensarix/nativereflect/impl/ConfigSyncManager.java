/*
 * Keeps the user's key configs in step between the local database and the server, keyed by the
 * phone number in the stored login data. upload reads every KeyConfig and writes each one as JSON,
 * back to back, into a cache file. It then hands that file's path to
 * LoginNetWorkManager.uploadMyConfig. download asks the server for a file URL, downloads the file
 * to downloadConfig, and parseConfig splits it back into objects by brace depth and inserts them
 * into the database. Both methods need the login flag set and a non-empty "useloginKey", which is
 * parsed into the shared registerBean.
 */
package com.rensarix.nativereflect.impl;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.inf.IDownloadCallback;
import com.rensarix.nativereflect.utils.HttpManager;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfigSyncManager {
    /**
     * Filled from the stored "useloginKey" JSON. upload resets it to null first, but download does
     * not, so download can reuse a bean from an earlier call after the key has been emptied.
     */
    private RegisterBean registerBean;
    private String downloadConfig = "";
    private static final String TAG = ConfigSyncManager.class.getName();

    public ConfigSyncManager() {
        // The file name is appended to the cache directory's path with no separator. For example,
        // "/x/cache" becomes "/x/cachedownloadconfig.txt".
        downloadConfig = MyApplication.getApplication().getExternalCacheDir() + "downloadconfig.txt";
    }

    public void upload() {
        if (!MyApplication.getApplication().isLogin()) {
            return;
        }
        // Cleared so that a bean from an earlier call is not used when the stored key is now
        // empty.
        registerBean = null;
        String userLoginKey = SharePerfenceUtils.getInstance().getValue("useloginKey");
        if (TextUtils.isEmpty(userLoginKey)) {
        } else {
            registerBean = new Gson().fromJson(userLoginKey, RegisterBean.class);
        }
        if (registerBean == null) {
            return;
        }
        DBUtils.getInstance().getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
            @Override
            public void result(List<KeyConfig> data) {
                FileOutputStream fos = null;
                File file = new File(MyApplication.getApplication().getExternalCacheDir() + "myconfig.txt");
                // deleteOnExit only marks the file for deletion when the VM exits.
                // FileOutputStream below truncates any old content, so each upload starts from an
                // empty file.
                file.deleteOnExit();
                try {
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    String deviceInfo = Build.BRAND + "  " + Build.MODEL;
                    for (int i = 0; i < data.size(); i++) {
                        // Objects are written with no separator between them, e.g. {"a":1}{"b":2}.
                        // parseConfig depends on balanced braces to split them again.
                        fos.write(new Gson().toJson(data.get(i)).getBytes());
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The finally block still closes the stream, and the upload is skipped.
                    return;
                } finally {
                    try {
                        // If createNewFile threw, fos is still null. The resulting exception is
                        // caught just below.
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LoginNetWorkManager.getInstance().uploadMyConfig(registerBean.data.phone, file.getPath(), new HttpCallback() {
                    @Override
                    public void onResult(boolean success, String result) {
                        // The success flag is not checked; the logged outcome depends only on the
                        // JSON status. A result that cannot be parsed is logged as failed.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                Log.v(TAG, "upload config success");
                            } else {
                                Log.v(TAG, "upload config failed");
                            }
                        } catch (Exception e) {
                            Log.v(TAG, "upload config failed");
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void download() {

        if (!MyApplication.getApplication().isLogin()) {
            return;
        }
        String userLoginKey = SharePerfenceUtils.getInstance().getValue("useloginKey");
        if (TextUtils.isEmpty(userLoginKey)) {
        } else {
            registerBean = new Gson().fromJson(userLoginKey, RegisterBean.class);
        }
        if (registerBean == null) {
            return;
        }
        // The body is read only when success is true. The URL comes from data.file, and a missing
        // field throws into the catch, which logs the failure.
        LoginNetWorkManager.getInstance().downloadConfig(registerBean.data.phone, new HttpCallback() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.getString("file");
                        // Progress and failure are ignored, and the file is parsed only after
                        // downloadfinish.
                        HttpManager.getInstance().httpdownloadnosafe(url, downloadConfig, new IDownloadCallback() {
                            @Override
                            public void download(long total, long read) {

                            }

                            @Override
                            public void downloadfinish() {
                                parseConfig();
                            }

                            @Override
                            public void downloadfailed() {

                            }
                        });

                    } catch (Exception e) {
                        Log.v(TAG, "download config failed");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the file one char at a time, keeping a brace depth. Whenever the depth is 0 after a
     * char, the buffer is handed to Gson as one KeyConfig and cleared. For example, {"a":{"b":1}}
     * goes 1,2,1,0 and yields one object. Chars outside braces, such as a newline, are flushed as
     * chunks of their own. Braces inside string values count too, since quotes are not tracked.
     * All parsed configs are inserted in one call at the end, and the insert result is ignored.
     */
    private void parseConfig() {
        File resultConfigfile = new File(downloadConfig);
        try (FileInputStream instream = new FileInputStream(resultConfigfile);
             InputStreamReader inputreader = new InputStreamReader(instream, "utf-8")) {
            List<KeyConfig> keyConfigs = new ArrayList<>();
            StringBuilder inputBuilder = new StringBuilder();
            // 按花括号配对拆分出每个 JSON 对象
            int inputStack = 0;
            while (true) {
                int c = inputreader.read();
                if (c != -1) {
                    inputBuilder.append((char) c);
                    // Takes only the char just appended, which is what decides whether the depth
                    // changes.
                    String last = inputBuilder.substring(inputBuilder.length() - 1);
                    if ("{".equals(last)) {
                        inputStack++;
                    } else if ("}".equals(last)) {
                        inputStack--;
                    }
                    if (inputStack == 0) {
                        String jsonStr = inputBuilder.toString();
                        try {
                            // A chunk that fails to parse is printed and skipped, so the other
                            // objects in the file are still collected.
                            keyConfigs.add(new Gson().fromJson(jsonStr,KeyConfig.class));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Log.v("解析的字符", inputBuilder.toString() + "\n");
                        inputBuilder.delete(0, inputBuilder.length());
                    }

                } else {

                    Log.v("解析的字符", "结束");
                    break;
                }
            }
            DBUtils.getInstance().insert(keyConfigs, new IDBCallback() {
                @Override
                public void callback(boolean isSuccess, long rows) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
