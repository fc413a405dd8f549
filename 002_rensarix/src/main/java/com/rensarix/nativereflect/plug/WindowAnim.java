package com.rensarix.nativereflect.plug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

/**
 * One-time overlay that shows an image resource. The static anim field keeps a single instance,
 * and only a tap on the image clears it.
 */
public class WindowAnim extends LinearLayout {
    public static String TAG = WindowAnim.class.getName();
    private static WindowAnim anim = null;

    public static void show(final Context context, final int resid) {
        // The flag is stored under TAG before posting, so later calls return at once, even before
        // the first view has been added.
        if (SharePerfenceUtils.getInstance().getConfig(TAG)) {
            return;
        }
        SharePerfenceUtils.getInstance().putConfig(TAG, true);
        // View creation and addView are posted to the main looper, so show can be called from any
        // thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (anim == null) {
                    anim = new WindowAnim(context, resid);
                    MyApplication.getApplication().getPlugManager().addView(anim, anim.getLayoutParams());
                }
            }
        });
    }

    /**
     * Removes the view but leaves the static anim in place; only the click handler below resets
     * it.
     */
    public void hide() {
        MyApplication.getApplication().getPlugManager().removeView(this);
    }

    public WindowAnim(Context context, final int resid) {
        super(context);
        setTag(TAG);
        inflate(getContext(), R.layout.windowanim, this);
        final ImageView imageView = findViewById(R.id.imageview);
        // Deferred until the image view has been laid out.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(resid);
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                anim = null;
            }
        });
    }


    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        // The -2/-2 passed here are the type and flags, both replaced further down.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        int uiVisibility;
        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        // in landscape also hide the status and navigation bars
        if (rotation == 90 || rotation == 270) {
            uiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        params.systemUiVisibility = uiVisibility;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }
}
