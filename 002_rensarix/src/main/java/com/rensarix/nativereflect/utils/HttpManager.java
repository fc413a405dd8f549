package com.rensarix.nativereflect.utils;

import com.rensarix.nativereflect.inf.IDownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp helper. The callbacks arrive on the OkHttp thread.
 */
public class HttpManager {
    private static HttpManager instance;
    private OkHttpClient client = new OkHttpClient();

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Downloads url into the file savePath, reporting download(total, read) as it goes, then
     * downloadfinish() or downloadfailed().
     */
    public void httpdownloadnosafe(String url, final String savePath, final IDownloadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            if (callback != null) {
                callback.downloadfailed();
            }
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.downloadfailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    if (callback != null) {
                        callback.downloadfailed();
                    }
                    return;
                }
                InputStream inStream = null;
                FileOutputStream outStream = null;
                try {
                    long total = response.body().contentLength();
                    long read = 0;
                    File file = new File(savePath);
                    inStream = response.body().byteStream();
                    outStream = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = inStream.read(buf)) != -1) {
                        outStream.write(buf, 0, len);
                        read += len;
                        if (callback != null && total > 0) {
                            callback.download(total, read);
                        }
                    }
                    outStream.flush();
                    if (callback != null) {
                        callback.downloadfinish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.downloadfailed();
                    }
                } finally {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                    response.close();
                }
            }
        });
    }
}
