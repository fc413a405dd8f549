package com.rensarix.nativereflect.plug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUtils;

/**
 * Full-screen overlay that asks a yes/no question and reports the answer once through
 * RequestCallback. Tagged with TAG so it can be found among the plug manager's views.
 */
public class RequestDialog extends RelativeLayout implements View.OnClickListener {
    private static String TAG = RequestDialog.class.getName();
    private View mFrameView;
    private Button mSureBt;
    private Button mCancelBt;
    private RequestCallback requestCallback;

    /**
     * Nothing stops repeated calls: each call adds another dialog on top of any that are already
     * showing.
     */
    public static void show(Context context, RequestCallback requestCallback) {
        RequestDialog requestDialog = new RequestDialog(context, requestCallback);
        // getLayoutParams() is overridden below, so this passes fresh window parameters rather
        // than the view's own layout params.
        MyApplication.getApplication().getPlugManager().addView(requestDialog, requestDialog.getLayoutParams());
    }

    public RequestDialog(Context context, RequestCallback requestCallback) {
        super(context);
        setTag(TAG);
        this.requestCallback = requestCallback;
        initview();
    }


    private void initview() {
        inflate(getContext(), R.layout.dialog_request, this);
        mFrameView = findViewById(R.id.frame);
        mSureBt = findViewById(R.id.sure);
        mCancelBt = findViewById(R.id.cancel);
        mSureBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
        // This runs after the view is laid out. The cast expects the frame's parent to be a
        // RelativeLayout. The frame gets three quarters of the screen width; for example, 1080 px
        // gives 810.
        mFrameView.post(new Runnable() {
            @Override
            public void run() {
                int[] size = HSUtils.getScreenSize(getContext());
                int width = size[0];
                int height = size[1];
                LayoutParams frameLayoutParams = (LayoutParams) mFrameView.getLayoutParams();
                frameLayoutParams.width = width * 3 / 4;
                frameLayoutParams.height = LayoutParams.WRAP_CONTENT;
                mFrameView.setLayoutParams(frameLayoutParams);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The callback runs before the view is removed. A null callback still closes the dialog,
        // and clicks from any other view are ignored.
        if (view == mSureBt) {
            if (requestCallback != null) {
                requestCallback.onResult(true);
            }
            MyApplication.getApplication().getPlugManager().removeView(this);
        } else if (view == mCancelBt) {
            if (requestCallback != null) {
                requestCallback.onResult(false);
            }
            MyApplication.getApplication().getPlugManager().removeView(this);
        }
    }


    /**
     * Overrides View.getLayoutParams() to build new window params on every call. Rotation is read
     * at that moment, so the result reflects the orientation when the dialog was added.
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        int[] size = HSUtils.getScreenSize(getContext());
        int width = size[0];
        int height = size[1];
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Overlay windows must use TYPE_APPLICATION_OVERLAY from Android O onward; older releases
        // take TYPE_SYSTEM_ALERT.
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
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }


    public interface RequestCallback {
        void onResult(boolean result);
    }
}
