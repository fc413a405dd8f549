/*
 * Shows a full-screen overlay where the user names the current press configuration and either
 * saves it to local storage or cancels. The constructor inflates the layout and routes both
 * buttons to onClick. The float manager from MyApplication supplies the screen pixel value, the
 * key array and the package name, and it also shows the toasts and removes this view. To save, the
 * view asks ConfigManager for the press array through a callback, appends a new entry to the
 * stored list on a new thread, and then posts the outcome back through mainHandler before closing.
 */
package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ex.R;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.bean.LocalPressConfigBean;
import com.rensarix.nativereflect.plug.WindowToast;

import shared.common.app.config.ConfigManager;
import shared.common.app.config.callback.ResultCallback;
import shared.common.app.util.LocalConfigStorage;
import shared.common.app.util.SpUtil;
import shared.common.base.util.RotationUtil;
import shared.common.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SaveLocalConfigView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set as this view's tag in the constructor.
     */
    public static final String TAG = SaveLocalConfigView.class.getName();
    public EditText mDetail;
    public TextView mSave;
    public TextView mCancle;
    public View mLayout;
    public Handler mainHandler;

    public SaveLocalConfigView(Context context) {
        super(context);
        setTag(TAG);
        // Bound to the context's main looper so that the background save thread can show toasts
        // and remove the view on the UI thread.
        mainHandler = new Handler(context.getMainLooper());
        initViews();
    }

    public static View getLayoutView(SaveLocalConfigView view) {
        return view.mLayout;
    }

    public static Handler getMainHandler(SaveLocalConfigView view) {
        return view.mainHandler;
    }

    @Override
    public void onClick(View v) {
        if (mSave == v) {
            // An empty name stops the save with a toast and leaves the overlay open. The text is
            // not trimmed, so a name made only of spaces gets through.
            if (TextUtils.isEmpty(mDetail.getText())) {
                WindowToast.show(getContext(), getContext().getString(R.string.config_empty_tips), MyApplication.getInstance().getFloatManager());
                return;
            }
            // These three values are read once here, then captured by the callback and the save
            // thread below.
            String configName = mDetail.getText().toString();
            int screenPixel = MyApplication.getInstance().getFloatManager().getScreenPixel();
            SparseArray<Integer> keyArray = MyApplication.getInstance().getFloatManager().getKeyArray();
            ConfigManager.getInstance().getPressArray(screenPixel, keyArray, new ResultCallback<int[][][]>() {
                @Override
                public void onResult(int[][][] pressArray) {
                    if (pressArray != null) {
                        // Reading and writing the config file runs on its own thread rather than
                        // inside the callback.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // readConfigs may return null, which is handled below by starting
                                // a new list. The new entry is always appended, so saving twice
                                // under the same name stores two entries.
                                List<LocalPressConfigBean> localPressConfigBeans = LocalConfigStorage.readConfigs();
                                LocalPressConfigBean localPressConfigBean = new LocalPressConfigBean();
                                localPressConfigBean.setConfigName(configName);
                                localPressConfigBean.setPackageName(MyApplication.getInstance().getFloatManager().getPackageName());
                                localPressConfigBean.setScreenPixel(Integer.toString(screenPixel));
                                // The three-level press array is stored as a JSON string through
                                // the shared GSON instance, and the screen pixel value is stored
                                // as a decimal string.
                                localPressConfigBean.setPressArray(LocalConfigStorage.GSON.toJson(pressArray));
                                localPressConfigBean.setModel(Build.BRAND + "/" + Build.MODEL);
                                if (localPressConfigBeans == null) {
                                    localPressConfigBeans = new ArrayList<>();
                                }
                                localPressConfigBeans.add(localPressConfigBean);
                                final boolean isSave = LocalConfigStorage.saveConfigs(localPressConfigBeans);
                                // The result goes back to the main looper because this worker
                                // thread must not touch views. The overlay is removed whether the
                                // write succeeded or failed, and on failure the toast adds the
                                // read/write permission hint.
                                getMainHandler(SaveLocalConfigView.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSave) {
                                            WindowToast.show(getContext(), getContext().getString(R.string.save_success), MyApplication.getInstance().getFloatManager());
                                        } else {
                                            WindowToast.show(getContext(), getContext().getString(R.string.save_failed) + "，" + getContext().getString(R.string.permission_read_write), MyApplication.getInstance().getFloatManager());
                                        }
                                        MyApplication.getInstance().getFloatManager().removeView(SaveLocalConfigView.this);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // A null press array only shows a failure toast. No thread starts and the
                        // overlay stays open, so the user can try again or cancel.
                        WindowToast.show(SaveLocalConfigView.this.getContext(), SaveLocalConfigView.this.getContext().getString(R.string.save_failed), MyApplication.getInstance().getFloatManager());
                    }
                }
            });

        } else if (mCancle == v) {
            MyApplication.getInstance().getFloatManager().removeView(this);
        }
    }

    // Touches from pointer ids 6 and above are intercepted by this view.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the pointer behind the current action is checked. Ids 0 to 5 go through the normal
        // RelativeLayout interception.
        if (ev.getPointerId(ev.getActionIndex()) < 6) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    public final void initViews() {
        inflate(getContext(), R.layout.layout_save_local_config, this);
        mDetail = findViewById(R.id.detail);
        mSave = findViewById(R.id.save);
        mCancle = findViewById(R.id.cancle);
        mLayout = findViewById(R.id.layout);
        // The name field starts with the configName held by MyApplication.
        mDetail.setText(MyApplication.getInstance().configName);
        mSave.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        post(new Runnable() {
            @Override
            public void run() {
                // A stored width of 0 means no saved value, so the first element of the size from
                // ScreenUtil is used instead. For example, a width of 1080 gives 1080 * 6 / 7 =
                // 925 with integer division. Multiplying before dividing keeps the rounding loss
                // under one pixel.
                int width = SpUtil.getInstance().getInt("screenwidth");
                if (width == 0) {
                    width = ScreenUtil.getScreenSize(getContext())[0];
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
                layoutParams.width = width * 6 / 7;
                mLayout.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        // This builds a new WindowManager.LayoutParams on every call instead of returning the
        // params currently held by the view.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // From Android O an overlay must use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // From Android P the window may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        int deg = RotationUtil.getInstance().getRotation(MyApplication.getInstance());
        // At 90 or 270 degrees the status and navigation bars are hidden as well. At other
        // rotations only the immersive flag is set.
        if (deg == 90 || deg == 270) {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and the EditText can receive
        // keyboard input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // RGBA_8888 gives the window surface an alpha channel.
        layoutParams.format = PixelFormat.RGBA_8888;

        return layoutParams;
    }
}
