package com.rensarix.nativereflect.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ImageUtils {

    /**
     * File path of a picked image. When the provider gives no file path, the image is copied
     * into the external cache dir: a head image to "head.jpg", others under their own name.
     * Returns null when the image cannot be read.
     */
    public static String getPath(Context context, Uri uri, boolean isHead) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        String name = isHead ? "head.jpg" : uri.getLastPathSegment() + ".jpg";
        File file = new File(context.getExternalCacheDir(), name.replace(File.separatorChar, '_'));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            return in != null && FileIOUtils.writeFileFromIS(file, in) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 of the head image: the shown bitmap as PNG, or the file at path when there is no
     * bitmap.
     */
    public static String getHeadBase64(String path, Bitmap bitmap) {
        byte[] bytes = null;
        try {
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bytes = out.toByteArray();
            } else if (path != null) {
                bytes = FileIOUtils.readFile2BytesByStream(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
