/*
 * Runs a full-screen device test screen that also makes sure the shared key map has default
 * entries. On each resume, if the application's key map is empty, it adds default keys chosen by
 * HSTouchMapKeyManager.area_flag, then shows the floating view. getKeybean builds each of those
 * keys at the centre point the manager gives for its key code. After layout, init records the test
 * view's screen position and sizes the flag image from the display's short edge.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.ScreenUtils;
import com.rensarix.nativereflect.widget.DeviceTestShowPointView;
import com.rensarix.sdk.bean.HSKeyBean;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.umeng.analytics.MobclickAgent;

public class DeviceTestActivity extends Activity implements View.OnClickListener {
    private View mBackView;
    private DeviceTestShowPointView actionView;
    private ImageView mFlag;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added here, unlike DfuNotificationActivity.startActivity, so
     * the context passed should be an Activity.
     */
    public static void startActivity(Context mcontext) {
        Intent intent = new Intent(mcontext, DeviceTestActivity.class);
        mcontext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen mode is applied before setContentView, so the layout is inflated into the
        // full-screen window.
        ScreenUtils.setFullScreen(this, true, false);
        // The floating view is shown on every create, and again in onResume only when the key map
        // had to be filled.
        MyApplication.getApplication().showFloat();
        setContentView(R.layout.activity_devicetest);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Defaults are added only when the map is empty, so any mapping already present is left as
        // is; the null check guards the application singleton.
        if (null != MyApplication.getApplication() && MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap().isEmpty()) {
            // Keys by area_flag: 0 adds 5, 6, 7 and 8; 1 adds 5, 7 and 8; 2 adds 5, 6 and 7; 3
            // adds 5 and 7; 4 adds only 5. Any other value adds nothing, but showFloat still runs.
            switch (HSTouchMapKeyManager.area_flag) {
                case 0:
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(5, getKeybean(5));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(6, getKeybean(6));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(7, getKeybean(7));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(8, getKeybean(8));
                    break;
                case 1:
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(5, getKeybean(5));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(7, getKeybean(7));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(8, getKeybean(8));
                    break;
                case 2:
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(5, getKeybean(5));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(6, getKeybean(6));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(7, getKeybean(7));
                    break;
                case 3:
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(5, getKeybean(5));
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(7, getKeybean(7));
                    break;
                case 4:
                    MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(5, getKeybean(5));
                    break;
            }
            MyApplication.getApplication().showFloat();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        mBackView = findViewById(R.id.back);
        actionView = findViewById(R.id.actionview);
        mFlag = findViewById(R.id.flag);
        mBackView.setOnClickListener(this);
        // 更新位置信息
        actionView.post(new Runnable() {
            @Override
            public void run() {
                actionView.getLocationOnScreen(location);
            }
        });

        // Returning false leaves each touch unconsumed, so the view's own touch handling still
        // receives it.
        actionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return false;
            }
        });
        // The runnable runs once the view is attached, so the layout params exist; the cast needs
        // the flag's parent to be a RelativeLayout.
        mFlag.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFlag.getLayoutParams();
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                // The 90 and 270 degree rotations are the landscape ones, where heightPixels is
                // the short side. Either way the flag is 3/4 of the short edge, e.g. 1080 by
                // 1920 gives 810.
                if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                    layoutParams.width = getResources().getDisplayMetrics().heightPixels * 3 / 4;
                } else {
                    layoutParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
                }
                mFlag.setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == mBackView) {
            onBackPressed();
        }
    }

    /**
     * Every field except the code and the points gets a fixed value: index 0, no delay, type 0,
     * and press-gun and multi-click off. The same centre point from the manager is copied into
     * both the point and the mapping point.
     */
    private HSKeyBean getKeybean(int keyCode) {
        HSKeyBean keyBean = new HSKeyBean();
        keyBean.getHsKeyData().setKeyIndex(0);
        keyBean.getHsKeyData().setKeyCode(keyCode);
        keyBean.getHsKeyData().setKeyDelayTime(0);
        keyBean.getHsKeyData().setKeyType(0);
        PointF cp = HSTouchMapKeyManager.getInstance().getCentrePoint(this, keyCode);
        keyBean.getHsKeyData().getPoint().set(cp);
        keyBean.getHsKeyData().getMappingPoint().set(cp);
        keyBean.getHsKeyData().setPressGun(false);
        keyBean.getHsKeyData().setPressGunDegree(0);
        keyBean.getHsKeyData().setMultClickDegree(0);
        return keyBean;
    }
    /**
     * Holds x at index 0 and y at index 1, written by the runnable posted in init.
     */
    private int[] location=new int[2];
}
