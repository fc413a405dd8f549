/*
 * Full-screen overlay form that saves the current key mapping as a named configuration for the
 * foreground package. The text field starts with the application's detail value. Save turns the
 * HsKeyBeanManager's defined key map into a config string and inserts it through DBUtils. When a
 * usable row id comes back, that stored row becomes the active config, its id is written to
 * preferences and the overlay closes. Cancel just closes it.
 */
package com.rensarix.nativereflect.plug.drag.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.plug.WindowToast;
import com.rensarix.nativereflect.utils.GsonUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUtils;

public class PlugAddConfig extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = PlugAddConfig.class.getName();
    private EditText mDetailTv;
    private TextView mSaveBt, mCancelBt;
    private View mFrame;
    /**
     * Bound to the main looper of the constructing context, so database callbacks can hand toasts
     * and view removal back to the main thread.
     */
    private Handler mMainHandler;

    public PlugAddConfig(Context context) {
        super(context);
        setTag(TAG);
        mMainHandler = new Handler(context.getMainLooper());
        initview();
    }

    private void initview() {
        inflate(getContext(), R.layout.plug_addconfig, this);
        mDetailTv = findViewById(R.id.detail);
        mSaveBt = findViewById(R.id.save);
        mCancelBt = findViewById(R.id.cancle);
        mFrame = findViewById(R.id.layout);
        mDetailTv.setText(MyApplication.getApplication().detail);
        mSaveBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
        post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = SharePerfenceUtils.getInstance().getIntValue("screenwidth");
                // A stored width of 0 counts as not saved, so the first element of
                // HSUtils.getScreenSize is used instead.
                if (screenWidth == 0)
                    screenWidth = HSUtils.getScreenSize(getContext())[0];
                RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
                // Integer math, multiply before divide: a width of 1920 gives 1920 * 6 = 11520,
                // then / 7 = 1645 with the fraction dropped. Dividing first would give 274 * 6 =
                // 1644.
                frameParams.width = screenWidth * 6 / 7;
                mFrame.setLayoutParams(frameParams);
            }
        });
    }

    /**
     * Builds a new WindowManager.LayoutParams on each call for adding this view as a full-screen
     * overlay window, instead of returning the params the view currently holds.
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        // At 90 or 270 degrees the status and navigation bars are hidden too; any other rotation
        // sets only the immersive flag.
        if (rotation == 90 || rotation == 270) {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Not touch modal: touches outside this window's bounds go to windows behind it instead of
        // being consumed here.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    public void reload() {

    }

    @Override
    public void onClick(View v) {
        if (mSaveBt == v) {
            if (TextUtils.isEmpty(mDetailTv.getText())) {
                WindowToast.show(getContext(), getContext().getString(R.string.config_empty_tips), MyApplication.getApplication().getPlugManager());
                return;
            } else {
                String detail = mDetailTv.getText().toString();
                String config = GsonUtils.toConfig(MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap());
                String pkgName = MyApplication.getApplication().getPlugManager().getPkgName();
                // The id -1 is only a placeholder before insertion; the stored row id comes back
                // as lastid in the callback.
                KeyConfig keyConfig = new KeyConfig(-1L, pkgName, detail, config);
                DBUtils.getInstance().insertOrReplace(keyConfig, new IDBCallback() {
                    @Override
                    public void callback(boolean success, long lastid) {
                        // Only a successful insert with a non-negative id is accepted. A failure
                        // or negative id shows the save_repeat message and leaves the overlay open
                        // with its text.
                        if (success && lastid >= 0) {
                            // Rebuilt with lastid so the active config and the preference entry
                            // both carry the stored row id, not -1.
                            KeyConfig savedConfig = new KeyConfig(lastid, pkgName, detail, config);
                            MyApplication.getApplication().getHsKeyBeanManager().setConfig(savedConfig);
                            SharePerfenceUtils.getInstance().putAppConfig(pkgName, lastid);
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WindowToast.show(getContext(), getContext().getString(R.string.save_success), MyApplication.getApplication().getPlugManager());
                                    MyApplication.getApplication().getPlugManager().removeView(PlugAddConfig.this);
                                }
                            });
                        } else {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WindowToast.show(getContext(), getContext().getString(R.string.save_repeat), MyApplication.getApplication().getPlugManager());
                                }
                            });

                        }
                    }
                });
            }
        } else if (mCancelBt == v) {
            MyApplication.getApplication().getPlugManager().removeView(this);
        }
    }

    /**
     * A pointer whose id is 6 or more is intercepted, so child views never get it and the gesture
     * goes to this view's own onTouchEvent. Ids 0 to 5 get the default RelativeLayout handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerId(ev.getActionIndex()) >= 6) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
