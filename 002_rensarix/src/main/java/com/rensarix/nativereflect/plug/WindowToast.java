package com.rensarix.nativereflect.plug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

/**
 * Short-lived text overlay that removes itself 2000 ms after it is added. Only one can show at a
 * time.
 */
public class WindowToast extends RelativeLayout {
    private static final String TAG = WindowToast.class.getName();

    public static void show(Context context, String text, PlugManager manager) {
        // A call made while a toast is visible is dropped, along with its text. The static field
        // is not synchronised, so call this on the main thread.
        if (toast == null) {
            toast = new WindowToast(context, text);
            manager.addView(toast, toast.getLayoutParams());
            toast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hide() goes through the application's plug manager, not the manager passed
                    // to show.
                    toast.hide();
                    toast = null;
                }
            }, 2000);
        }
    }

    private static WindowToast toast = null;

    private WindowToast(Context context, String text) {
        super(context);
        setTag(TAG);
        inflate(context, R.layout.windowtoast, this);
        TextView toasttext = findViewById(R.id.toasttext);
        toasttext.setText(text);
    }


    public void hide() {
        MyApplication.getApplication().getPlugManager().removeView(this);
    }


    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // With TOP gravity, this puts the toast three quarters of the way down the screen; for
        // example, 1920 px gives a y of 1440.
        params.y = ScreenUtils.getScreenHeight() * 3 / 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }
}
