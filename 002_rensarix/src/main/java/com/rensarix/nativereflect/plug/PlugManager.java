package com.rensarix.nativereflect.plug;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.plug.drag.Keyview;
import com.rensarix.nativereflect.plug.drag.PlugConfigReName;
import com.rensarix.nativereflect.plug.drag.main.PlugChoiceDefineConfig;
import com.rensarix.nativereflect.plug.drag.main.PlugKeyAttbConfig;
import com.rensarix.nativereflect.plug.drag.main.PlugMainBar;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.bean.HSBaseKeyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 悬浮窗管理: adds and removes every overlay window of the plug through one WindowManager, and
 * draws the key views while the key layout is being edited.
 */
public class PlugManager {
    private static final String OPEN_QUICK_KEY = "openquick";

    private Context mContext;
    private WindowManager mWindowManager;
    private Handler mMainHandler;
    private List<View> mViews = new ArrayList<>();
    private PlugMainBar mPlugMainBar;
    private String pkgName;
    /**
     * Key views on screen, by key code. Filled by Keyview.shownext.
     */
    private HashMap<Integer, List<Keyview>> mKeyViewMap = new HashMap<>();
    private boolean isKeyShowing = false;
    private View mDeleteView;

    public PlugManager(Context context) {
        this.mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * A view that is already added is left as it is.
     */
    public void addView(View view, ViewGroup.LayoutParams params) {
        if (mViews.contains(view)) {
            return;
        }
        mWindowManager.addView(view, params);
        mViews.add(view);
    }

    /**
     * Views that are not (or no longer) added are ignored, so it may be called more than once.
     */
    public void removeView(View view) {
        if (mViews.remove(view)) {
            mWindowManager.removeView(view);
        }
    }

    public void updateview(View view, WindowManager.LayoutParams params) {
        if (mViews.contains(view)) {
            mWindowManager.updateViewLayout(view, params);
        }
    }

    /**
     * Surface rotation index 0..3.
     */
    public int getScreenRotation() {
        return mWindowManager.getDefaultDisplay().getRotation();
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setInEdit(boolean inEdit) {
        MyApplication.getApplication().getHsKeyBeanManager().setInEdit(inEdit);
    }

    public boolean isInEdit() {
        return MyApplication.getApplication().getHsKeyBeanManager().isInEdit();
    }

    public boolean isOpenquick() {
        return SharePerfenceUtils.getInstance().getConfig(OPEN_QUICK_KEY);
    }

    public void setOpenquick(boolean openquick) {
        SharePerfenceUtils.getInstance().putConfig(OPEN_QUICK_KEY, openquick);
    }

    /**
     * Shows the main bar.
     */
    public void showFloat() {
        if (mPlugMainBar == null) {
            mPlugMainBar = new PlugMainBar(mContext);
        }
        mPlugMainBar.show();
    }

    /**
     * Removes every overlay window and leaves edit mode.
     */
    public void hideFloat() {
        List<View> views = new ArrayList<>(mViews);
        for (View view : views) {
            removeView(view);
        }
        mKeyViewMap.clear();
        isKeyShowing = false;
        mDeleteView = null;
        mPlugMainBar = null;
        setInEdit(false);
    }

    /**
     * Enters edit mode and draws one key view per bean of the key map (one per hidden key).
     */
    public void showKeyViews() {
        setInEdit(true);
        isKeyShowing = true;
        drawKeyViews();
    }

    /**
     * Stores every key view's position, removes the key views and leaves edit mode.
     */
    public void hideKeyViews() {
        for (List<Keyview> list : mKeyViewMap.values()) {
            for (Keyview keyview : list) {
                keyview.saveData();
            }
        }
        mKeyViewMap.clear();
        isKeyShowing = false;
        setInEdit(false);
    }

    private void drawKeyViews() {
        HashMap<Integer, List<HSBaseKeyBean>> keyMap = MyApplication.getApplication().getHsKeyBeanManager().getDefineKeyMap();
        // Keyview.show counts down this number and the keys take no touches until it is 0.
        int number = 0;
        for (Integer code : keyMap.keySet()) {
            List<HSBaseKeyBean> list = keyMap.get(code);
            if (list != null && list.size() > 0) {
                if (MyApplication.getApplication().getHsKeyBeanManager().isGone(code)) {
                    number++;
                } else {
                    number += list.size();
                }
            }
        }
        MyApplication.getApplication().setShowkeynumber(number);
        for (Integer code : keyMap.keySet()) {
            List<HSBaseKeyBean> list = keyMap.get(code);
            if (list != null && list.size() > 0) {
                HSBaseKeyBean bean = list.get(0);
                Keyview view = new Keyview(mContext, code, bean.getHsKeyData().getKeyIndex());
                view.setPosition((int) bean.getHsKeyData().getPoint().x, (int) bean.getHsKeyData().getPoint().y);
                view.show();
                view.shownext(list, mKeyViewMap);
            }
        }
    }

    private void removeKeyViews() {
        for (List<Keyview> list : mKeyViewMap.values()) {
            for (Keyview keyview : list) {
                removeView(keyview);
            }
        }
        mKeyViewMap.clear();
    }

    /**
     * Redraws the key views from the key map, if they are on screen.
     */
    public void reloadConfig() {
        if (isKeyShowing) {
            removeKeyViews();
            drawKeyViews();
        }
    }

    public void showKeyAttbConfig(Keyview keyview) {
        PlugKeyAttbConfig keyAttbConfig = new PlugKeyAttbConfig(mContext, keyview);
        addView(keyAttbConfig, keyAttbConfig.getLayoutParams());
    }

    public void showChoiceDefineConfig(Keyview keyview) {
        PlugChoiceDefineConfig choiceDefineConfig = new PlugChoiceDefineConfig(mContext, keyview);
        addView(choiceDefineConfig, choiceDefineConfig.getLayoutParams());
    }

    public void showRenameConfig(String oldName, DataCallback callback) {
        PlugConfigReName reName = new PlugConfigReName(mContext, oldName, callback);
        addView(reName, reName.getmyLayoutParams());
    }

    /**
     * While a key is dragged: shows the delete area and marks the key for deletion when its
     * centre is inside that area.
     */
    public void onKeyMove(Keyview keyview) {
        if (mDeleteView == null) {
            mDeleteView = LayoutInflater.from(mContext).inflate(R.layout.plug_delete_key, null);
            addView(mDeleteView, getDeleteLayoutParams());
        }
        // Both windows are placed by their layout params: the key from the top-left corner, the
        // delete area at the top centre of the screen.
        WindowManager.LayoutParams keyParams = (WindowManager.LayoutParams) keyview.getLayoutParams();
        int centerX = keyParams.x + keyview.getWidth() / 2;
        int centerY = keyParams.y + keyview.getHeight() / 2;
        int deleteLeft = (ScreenUtils.getScreenWidth() - mDeleteView.getWidth()) / 2;
        boolean inside = centerX >= deleteLeft && centerX <= deleteLeft + mDeleteView.getWidth()
                && centerY >= 0 && centerY <= mDeleteView.getHeight();
        keyview.setShouldDelete(inside);
        mDeleteView.setSelected(inside);
    }

    public void onKeyViewUp() {
        if (mDeleteView != null) {
            removeView(mDeleteView);
            mDeleteView = null;
        }
    }

    /**
     * Removes the key view and its bean, then redraws the keys so the remaining ones of that
     * code get their new index.
     */
    public void removeKeyView(Keyview keyview) {
        int code = keyview.getmKeydata().getHsKeyData().getKeyCode();
        int index = keyview.getmKeydata().getHsKeyData().getKeyIndex();
        removeView(keyview);
        MyApplication.getApplication().getHsKeyBeanManager().removeKeyMap(code, index);
        List<HSBaseKeyBean> list = MyApplication.getApplication().getHsKeyBeanManager().getBeanList(code);
        if (list != null && list.size() == 0) {
            MyApplication.getApplication().getHsKeyBeanManager().removeKeyMap(code);
        }
        reloadConfig();
    }

    /**
     * Bluetooth state: 2 connected, 0 not connected.
     */
    public void statusChange(final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlugMainBar != null) {
                    mPlugMainBar.setConnect(state == BluetoothProfile.STATE_CONNECTED);
                }
            }
        });
    }

    private WindowManager.LayoutParams getDeleteLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }
}
