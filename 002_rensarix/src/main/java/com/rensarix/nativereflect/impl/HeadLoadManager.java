/*
 * Shows a user's head image in an ImageView, cropped to a circle by Glide, and downloads the image
 * to a local cache when Glide cannot load the path directly. showHead picks the route by file
 * suffix: an image suffix goes to Glide first and falls back to loadBitmap on failure, and any
 * other path goes straight to loadBitmap. loadBitmap hands back either the cached file or a fresh
 * OkHttp download, then calls back with the local path or with null. Callers then post a second
 * Glide load to the view, skipped once the fragment is detached or the activity is finishing. One
 * busy flag, shared by every call, lets only one download run at a time.
 */
package com.rensarix.nativereflect.impl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能：头像加载管理类
 */
public class HeadLoadManager {
    private static HeadLoadManager instance;

    private HeadLoadManager() {
    }

    public static HeadLoadManager getInstance() {
        if (instance == null) {
            instance = new HeadLoadManager();
        }
        return instance;
    }

    /**
     * 加载用户图像
     */
    public void showHead(Fragment fragment, String path, ImageView headIv) {
        // Only these six exact suffixes count, so a path ending in ".jpg" or ".Png" skips the
        // direct Glide load and goes to the download route.
        if (path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".bmp") || path.endsWith(".PNG") || path.endsWith(".JPEG") || path.endsWith(".BMP")) {
            RequestBuilder<Drawable> localRequest = Glide.with(headIv.getContext()).load(path);
            localRequest.apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Glide's failure is answered by downloading the file and loading
                            // again from the local copy.
                            loadBitmap(path, new DataCallback() {
                                @Override
                                public void callback(String path) {
                                    // Here the fragment is checked when the download finishes,
                                    // before posting; the other branch checks inside the posted
                                    // task instead.
                                    if (fragment != null && fragment.isAdded()) {
                                        // The callback may arrive on an OkHttp worker thread, and
                                        // Glide's into() must run on the main thread, so the load
                                        // is posted to the view.
                                        headIv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This path shadows the method's own and is null
                                                // when the download was refused or failed.
                                                Glide.with(headIv.getContext()).load(path).apply(RequestOptions.bitmapTransform(
                                                        new CircleCrop()).placeholder(R.drawable.head_default)).into(headIv);
                                            }
                                        });
                                    }
                                }
                            });
                            // Returning false lets Glide still handle the failure on the target in
                            // its usual way.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // False lets Glide set the loaded drawable into the view itself.
                            return false;
                        }
                    }).into(headIv);
        } else {
            loadBitmap(path, new DataCallback() {
                @Override
                public void callback(String s) {
                    headIv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment != null && fragment.isAdded()) {
                                Glide.with(headIv.getContext()).load(s).apply(RequestOptions.bitmapTransform(
                                        new CircleCrop()).placeholder(R.drawable.head_default)).into(headIv);
                            }
                        }
                    });
                }
            });
        }

    }


    /**
     * 加载用户图像
     */
    public void showHead(Activity activity, String path, ImageView headIv) {
        // Same flow as the Fragment overload, with the activity's finishing state in place of the
        // fragment's attachment.
        if (path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".bmp") || path.endsWith(".PNG") || path.endsWith(".JPEG") || path.endsWith(".BMP")) {
            RequestBuilder<Drawable> localRequest = Glide.with(headIv.getContext()).load(path);
            localRequest.apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadBitmap(path, new DataCallback() {
                                @Override
                                public void callback(String path) {
                                    if (activity != null && !activity.isFinishing()) {
                                        headIv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(headIv.getContext()).load(path).apply(RequestOptions.bitmapTransform(
                                                        new CircleCrop()).placeholder(R.drawable.head_default)).into(headIv);
                                            }
                                        });
                                    }
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            return false;
                        }
                    }).into(headIv);
        } else {
            loadBitmap(path, new DataCallback() {
                @Override
                public void callback(String s) {
                    headIv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null && !activity.isFinishing()) {
                                Glide.with(headIv.getContext()).load(s).apply(RequestOptions.bitmapTransform(
                                        new CircleCrop()).placeholder(R.drawable.head_default)).into(headIv);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * 是否正在下载图片
     */
    private boolean isDownload = false;

    /**
     * Calls back with the cached or downloaded file path, or with null when busy, when the request
     * cannot be built, or when the download fails.
     */
    private void loadBitmap(String path, DataCallback dataCallback) {
        // A second call made during a download is answered at once with null rather than queued,
        // so only the first of two quick loads gets an image.
        if (isDownload) {
            if (dataCallback != null) {
                dataCallback.callback(null);
            }
            return;
        }
        isDownload = true;
        // The cache name is the MD5 hex of the path, so one path always maps to the same
        // <hash>.png in the external cache dir.
        final String cacheFile = getMD5(path);
        File file = new File(MyApplication.getApplication().getExternalCacheDir().getAbsolutePath() + File.separator + cacheFile + ".png");
        // Both the preference flag and the file are required; the flag is written only after a
        // full copy, and the exists() test catches a flag whose file is gone.
        if ("true".equals(SharePerfenceUtils.getInstance().getValue(cacheFile)) && file.exists()) {
            if (dataCallback != null) {
                dataCallback.callback(file.getAbsolutePath());
            }
            // Cleared here because this route returns before any request is made.
            isDownload = false;
            return;
        }
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            Request request = builder.url(path).build();
            // 异步请求，请求加入调度
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    isDownload = false;
                    if (dataCallback != null) {
                        dataCallback.callback(null);
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                    // Naming response as a resource closes it, and its body stream with it, when
                    // the block ends.
                    try (response; FileOutputStream outStream = new FileOutputStream(file)) {
                        // Asks for the file to be deleted when the runtime exits normally, which
                        // can leave a preference flag with no file behind.
                        file.deleteOnExit();
                        // If the file already exists this returns false, and the stream opened above
                        // overwrites it from the start.
                        file.createNewFile();
                        // Copies the body in 2048-byte chunks until read returns -1 at the end of
                        // the stream.
                        byte[] buf = new byte[2048];
                        int len = 0;
                        InputStream inStream = response.body().byteStream();
                        while ((len = inStream.read(buf)) != -1) {
                            outStream.write(buf, 0, len);
                        }
                        outStream.flush();
                        // Set only after the whole body is written and flushed, which the cache
                        // check relies on.
                        SharePerfenceUtils.getInstance().putValue(cacheFile, "true");
                        if (dataCallback != null) {
                            dataCallback.callback(file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        // Any failure during the copy, including a missing body, reports null to
                        // the caller.
                        e.printStackTrace();
                        if (dataCallback != null) {
                            dataCallback.callback(null);
                        }
                    }
                    // Cleared only once the copy is over, so no second download writes the same file.
                    isDownload = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A path that is no URL (such as a user with no head yet) must not leave the busy
            // flag set, or every later head load is refused.
            isDownload = false;
            if (dataCallback != null) {
                dataCallback.callback(null);
            }
        }

    }


    /**
     * MD5　摘要
     */
    public String getMD5(String message) {
        // Returns 32 lowercase hex digits for the 16-byte digest, or an empty string if MD5 is
        // unavailable.
        MessageDigest md;
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        //将消息逐字符截取低8位变成byte数组
        char[] chars = message.toCharArray();
        byte[] input = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Keeps only the low 8 bits of each char, so two paths that differ only in chars above
            // 0xFF can hash the same.
            input[i] = (byte) chars[i];
        }

        //计算后获得字节数组,这就是那128位了
        byte[] buff = md.digest(input);

        //把数组每一字节换成16进制连成md5字符串
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < buff.length; i++) {
            digital = buff[i] & 0xff;
            // Pads single-digit values: the byte 0x0a gives digital 10, written "0a", so each byte
            // always takes two digits.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }
}
