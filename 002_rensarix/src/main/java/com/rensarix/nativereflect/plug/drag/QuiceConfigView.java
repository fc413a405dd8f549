package com.rensarix.nativereflect.plug.drag;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.plug.WindowToast;
import com.rensarix.nativereflect.plug.adapter.QuickConfigAdapter;
import com.rensarix.nativereflect.utils.ConfigUtils;
import com.rensarix.nativereflect.utils.GsonUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.util.HSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Overlay list of saved configs for the current package. Picking one applies it at once and ends
 * edit mode.
 */
public class QuiceConfigView extends RelativeLayout implements View.OnClickListener {
    public static String TAG = QuiceConfigView.class.getName();

    private RelativeLayout mQuickView;

    private ImageView mCloseView;
    private RecyclerView mConfigListView;
    private List<KeyConfig> keyConfigs;
    private int mPosition;

    public QuiceConfigView(Context context, int position) {
        super(context);
        setTag(TAG);
        this.mPosition = position;
        keyConfigs = new ArrayList<>();
        this.inflate(context, R.layout.quick_config_view, this);
        mQuickView = findViewById(R.id.quick_view);
        // Hidden until the configs are loaded and the panel is placed.
        mQuickView.setVisibility(View.INVISIBLE);
        mCloseView = findViewById(R.id.close);
        mConfigListView = findViewById(R.id.configlist);

        mCloseView.setOnClickListener(this);
        quickConfigAdapter = new QuickConfigAdapter(getContext(), keyConfigs, onConfigClickListener);
        mConfigListView.setAdapter(quickConfigAdapter);
        mConfigListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Loading is posted so it starts after the constructor has returned.
        mQuickView.post(new Runnable() {
            @Override
            public void run() {
                initdata();
            }
        });
    }

    private QuickConfigAdapter quickConfigAdapter;

    private OnClickListener onConfigClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof KeyConfig) {
                KeyConfig config = (KeyConfig) tag;
                Log.v("快捷切换配置", config.getConfig());
                //快捷切换配置
                MyApplication.getApplication().getHsKeyBeanManager().setConfig(config);
                HashMap<Integer, List<HSBaseKeyBean>> configList = GsonUtils.fromConfig(config.getConfig());
                MyApplication.getApplication().getHsKeyBeanManager().clearKeyMap();
				ConfigUtils.parseMyConfig(configList);
                // The chosen config id is stored for the current package name.
                SharePerfenceUtils.getInstance().putAppConfig(MyApplication.getApplication().getPlugManager().getPkgName(), config.getId());
                MyApplication.getApplication().getPlugManager().removeView(QuiceConfigView.this);
                MyApplication.getApplication().getPlugManager().setInEdit(false);
            }
        }
    };

    private void initdata() {

        DBUtils.getInstance().getAllConfig(MyApplication.getApplication().getPlugManager().getPkgName(), new IDBQueryCallback<List<KeyConfig>>() {
            @Override
            public void result(List<KeyConfig> keyConfigs) {

                // Cleared and refilled in place because the adapter holds this same list instance.
                QuiceConfigView.this.keyConfigs.clear();
                QuiceConfigView.this.keyConfigs.addAll(keyConfigs);
                QuiceConfigView.this.mQuickView.post(new Runnable() {
                    @Override
                    public void run() {

                        // With no saved configs, a tip is shown and the panel closes and leaves
                        // edit mode.
                        if (QuiceConfigView.this.keyConfigs.size() == 0) {
                            WindowToast.show(QuiceConfigView.this.getContext(), QuiceConfigView.this.getContext().getString(R.string.quick_config_tips), MyApplication.getApplication().getPlugManager());
                            MyApplication.getApplication().getPlugManager().removeView(QuiceConfigView.this);
                            MyApplication.getApplication().getPlugManager().setInEdit(false);
                        } else {
                            LayoutParams quickViewParams = (LayoutParams) mQuickView.getLayoutParams();
                            int width = HSUtils.getScreenSize(getContext())[0];
                            int height = HSUtils.getScreenSize(getContext())[0];
                            // The top margin is a fifth of the first screen dimension, e.g. 1080
                            // gives 216.
                            quickViewParams.topMargin = width / 5;
                            // Position 0 pads from the start side, any other value from the end
                            // side, matching the window gravity chosen in getmyLayoutParams.
                            if (mPosition == 0) {
                                quickViewParams.leftMargin = quickViewParams.width;
                            } else {
                                quickViewParams.setMarginEnd(quickViewParams.width);
                            }
                            mQuickView.setLayoutParams(quickViewParams);
                            mQuickView.setVisibility(VISIBLE);
                            quickConfigAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseView) {
            MyApplication.getApplication().getPlugManager().removeView(this);
            MyApplication.getApplication().getPlugManager().setInEdit(false);
        }
    }

    public WindowManager.LayoutParams getmyLayoutParams(int position) {
        int width = HSUtils.getScreenSize(getContext())[0];
        int height = HSUtils.getScreenSize(getContext())[0];
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Position 0 anchors the window top-start, any other value top-end.
        if (position == 0) {
            params.gravity = Gravity.TOP | Gravity.START;
        } else {
            params.gravity = Gravity.TOP | Gravity.END;
        }
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Pointers with id 6 or above are intercepted so the children never receive them.
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) >= 6) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
