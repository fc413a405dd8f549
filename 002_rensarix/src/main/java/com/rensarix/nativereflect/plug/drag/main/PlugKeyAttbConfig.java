/*
 * Shows a full-screen overlay panel for editing the attributes of one mapped key. Four menu
 * entries (key, macro, rocker, drag) each swap their own editor into a shared content frame. The
 * position of the chosen entry, kept in select, decides which save runs when the confirm button is
 * pressed. Every editor is built on the same KeyAttrSettingHelp, created from the Keyview, so they
 * all read and write one key's settings. Cancel, choose-config and a successful save each remove
 * the panel through the plug manager, and saves also reload the configuration.
 */
package com.rensarix.nativereflect.plug.drag.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.WindowToast;
import com.rensarix.nativereflect.plug.drag.Keyview;
import com.rensarix.nativereflect.plug.drag.dragconfig.DragConfig;
import com.rensarix.nativereflect.plug.drag.keyconfig.PlugKeyConfigKey;
import com.rensarix.nativereflect.plug.drag.macroconfig.MacroKeyConfig;
import com.rensarix.nativereflect.plug.drag.rockconfig.RockConfig;
import com.rensarix.nativereflect.plug.guide.WindowGuideView;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

import java.util.ArrayList;
import java.util.List;

public class PlugKeyAttbConfig extends ConstraintLayout implements View.OnClickListener {
    /**
     * Used both as this view's tag and as the key passed to WindowGuideView.show for the guide
     * overlay.
     */
    public static final String TAG = PlugKeyAttbConfig.class.getName();
    private TextView mCancelBt, mSureBt;
    private TextView mSelectConfigTv, mAttbTitleTv;
    private FrameLayout mViewContain;
    /**
     * Filled in a fixed order: 0 key, 1 macro, 2 rocker, 3 drag. The save switch, the device
     * hiding and the default-entry choice all index into this order.
     */
    private List<View> mMenuView = new ArrayList<>();
    private MacroKeyConfig macroKeyConfig;
    private PlugKeyConfigKey plugKeyConfigKey;
    /**
     * Stays 0 (key editor) until setselect records the position of a clicked menu entry.
     */
    private int select = 0;
    private Keyview keyview;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private DragConfig dragConfig;
    private RockConfig rockConfig;


    public PlugKeyAttbConfig(Context context, Keyview keyview) {
        super(context);
        this.keyview = keyview;
        setTag(TAG);
        inflate(getContext(), R.layout.plug_keyattb_config, this);
        // The helper must exist before initview, which calls its getKeyText, isDrag and isRocker.
        keyAttrSettingHelp = new KeyAttrSettingHelp(keyview);
        keyAttrSettingHelp.selection(keyview.getmKeydata().getHsKeyData().getKeyIndex());
        initview();
        // Posted so it runs after layout, when the text view has a size and a screen position to
        // snapshot.
        mSelectConfigTv.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                // The drawing cache has to be enabled before getDrawingCache can return a bitmap
                // of the view.
                mSelectConfigTv.setDrawingCacheEnabled(true);
                mSelectConfigTv.getLocationOnScreen(location);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(
                        mSelectConfigTv.getDrawingCache());
                WindowGuideView.show(MyApplication.getApplication(), bitmapDrawable, 1, TAG);
            }
        });
    }

    private void initview() {
        mCancelBt = findViewById(R.id.cancel);
        mSureBt = findViewById(R.id.sure);
        mSelectConfigTv = findViewById(R.id.select_config);
        mViewContain = findViewById(R.id.view_content);
        mAttbTitleTv = findViewById(R.id.attb_title);
        // The title resource is formatted with the helper's text for this key.
        mAttbTitleTv.setText(getContext().getString(R.string.attb_title_text, keyAttrSettingHelp.getKeyText()));
        mMenuView.clear();
        mMenuView.add(findViewById(R.id.key_config));
        mMenuView.add(findViewById(R.id.macro_config));
        mMenuView.add(findViewById(R.id.rocker_config));
        mMenuView.add(findViewById(R.id.drag_config));
        for (View view : mMenuView) {
            view.setOnClickListener(this);
        }
        DeviceType deviceType=MyApplication.getApplication().getDeviceType();
        // MINI and MShoulder devices get only the key and macro entries. Every other device type
        // shows all four.
        if (deviceType==DeviceType.MINI||deviceType==DeviceType.MShoulder){
            mMenuView.get(2).setVisibility(View.GONE);
            mMenuView.get(3).setVisibility(View.GONE);
        }else {
            mMenuView.get(2).setVisibility(View.VISIBLE);
            mMenuView.get(3).setVisibility(View.VISIBLE);
        }
        mSureBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
        mSelectConfigTv.setOnClickListener(this);
        int keyCode = keyview.getmKeydata().getHsKeyData().getKeyCode();
        // Picks the entry to open first, in priority order. Macro wins when the bean list for this
        // key code holds more than one item, for example a list of size 2. Otherwise drag, then
        // rocker, then key. A null manager or null list falls through to the drag check. The click
        // is posted, so it runs after the constructor finishes and goes through onClick like a
        // user tap.
        if (MyApplication.getApplication().getHsKeyBeanManager()!=null&&MyApplication.getApplication().getHsKeyBeanManager().getBeanList(keyCode) != null && MyApplication.getApplication().getHsKeyBeanManager().getBeanList(keyCode).size() > 1) {//配置有连招
            mMenuView.get(0).post(new Runnable() {
                @Override
                public void run() {
                    mMenuView.get(1).callOnClick();
                }
            });
        } else if (keyAttrSettingHelp.isDrag()) {//是否drag
            mMenuView.get(0).post(new Runnable() {
                @Override
                public void run() {
                    mMenuView.get(3).callOnClick();
                }
            });
        } else if (keyAttrSettingHelp.isRocker()) {//rocker
            mMenuView.get(0).post(new Runnable() {
                @Override
                public void run() {
                    mMenuView.get(2).callOnClick();
                }
            });
        } else {
            mMenuView.get(0).post(new Runnable() {
                @Override
                public void run() {
                    mMenuView.get(0).callOnClick();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Cancel removes the panel without calling any editor's save.
        if (mCancelBt == v) {
            MyApplication.getApplication().getPlugManager().removeView(this);
        } else if (mSureBt == v) {
            // select records which editor is currently in the frame, so only that editor's data is
            // saved.
            switch (select) {
                case 0:
                    // If no key editor exists, the press does nothing and the panel stays open.
                    if (plugKeyConfigKey != null) {
                        boolean saveSuccess = plugKeyConfigKey.save();
                        // A failed save shows the on_work toast and returns early, so the panel
                        // stays open and nothing is reloaded.
                        if (!saveSuccess) {
                            WindowToast.show(getContext(), getContext().getString(R.string.on_work), MyApplication.getApplication().getPlugManager());
                            return;
                        }
                        WindowToast.show(MyApplication.getApplication(), MyApplication.getApplication().getString(R.string.save_success), MyApplication.getApplication().getPlugManager());
                        MyApplication.getApplication().getPlugManager().removeView(this);
                        MyApplication.getApplication().getPlugManager().reloadConfig();
                    }
                    break;
                case 1:
                    // The macro editor's save returns no status here, so the panel always closes
                    // after it.
                    if (macroKeyConfig != null) {
                        macroKeyConfig.save();
                        MyApplication.getApplication().getPlugManager().removeView(this);
                        MyApplication.getApplication().getPlugManager().reloadConfig();
                    }
                    break;
                case 2:
                    // Rocker and drag are saved through the shared helper, not through the
                    // rockConfig or dragConfig editor objects.
                    keyAttrSettingHelp.saveRocker();
                    MyApplication.getApplication().getPlugManager().removeView(this);
                    MyApplication.getApplication().getPlugManager().reloadConfig();
                    break;
                case 3:
                    keyAttrSettingHelp.saveDrag();
                    MyApplication.getApplication().getPlugManager().removeView(this);
                    MyApplication.getApplication().getPlugManager().reloadConfig();
                    break;
            }
        } else if (v == mSelectConfigTv) {
            // The choice screen is opened for the same Keyview before this panel is removed.
            MyApplication.getApplication().getPlugManager().showChoiceDefineConfig(keyview);
            MyApplication.getApplication().getPlugManager().removeView(this);
        } else if (v.getId() == R.id.macro_config) {
            // setselect empties the frame first, so it holds only the editor added below. The
            // marker view beside the entry and the colored label show which entry is active.
            setselect(v);
            findViewById(R.id.macro_left).setVisibility(VISIBLE);
            findViewById(R.id.key_left).setVisibility(INVISIBLE);
            findViewById(R.id.rocker_left).setVisibility(INVISIBLE);
            findViewById(R.id.drag_left).setVisibility(INVISIBLE);
            ((TextView) findViewById(R.id.macro_text_a)).setTextColor(getContext().getResources().getColor(R.color.macro_select_color));
            ((TextView) findViewById(R.id.key_text)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.rocker_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.drag_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            // A new editor is built on every click. Reselecting an entry drops any unsaved edits
            // in the editor that was shown before.
            macroKeyConfig = new MacroKeyConfig(getContext(), keyAttrSettingHelp);
            mViewContain.addView(macroKeyConfig.getLayout());
        } else if (R.id.key_config == v.getId()) {
            setselect(v);
            findViewById(R.id.macro_left).setVisibility(INVISIBLE);
            findViewById(R.id.key_left).setVisibility(VISIBLE);
            findViewById(R.id.rocker_left).setVisibility(INVISIBLE);
            findViewById(R.id.drag_left).setVisibility(INVISIBLE);
            ((TextView) findViewById(R.id.macro_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.key_text)).setTextColor(getContext().getResources().getColor(R.color.macro_select_color));
            ((TextView) findViewById(R.id.rocker_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.drag_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            // The key editor's save result controls whether the confirm press closes the panel.
            plugKeyConfigKey = new PlugKeyConfigKey(getContext(), keyAttrSettingHelp);
            mViewContain.addView(plugKeyConfigKey.getLayout());
        } else if (R.id.rocker_config == v.getId()) {
            setselect(v);
            findViewById(R.id.macro_left).setVisibility(INVISIBLE);
            findViewById(R.id.key_left).setVisibility(INVISIBLE);
            findViewById(R.id.rocker_left).setVisibility(VISIBLE);
            findViewById(R.id.drag_left).setVisibility(INVISIBLE);
            ((TextView) findViewById(R.id.macro_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.key_text)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.rocker_text_a)).setTextColor(getContext().getResources().getColor(R.color.macro_select_color));
            ((TextView) findViewById(R.id.drag_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            // The rocker editor only shares the helper with the rest of the panel. Confirm calls
            // keyAttrSettingHelp.saveRocker directly.
            rockConfig = new RockConfig(getContext(), keyAttrSettingHelp);
            mViewContain.addView(rockConfig.getLayout());
        } else if (R.id.drag_config == v.getId()) {
            setselect(v);
            findViewById(R.id.macro_left).setVisibility(INVISIBLE);
            findViewById(R.id.key_left).setVisibility(INVISIBLE);
            findViewById(R.id.rocker_left).setVisibility(INVISIBLE);
            findViewById(R.id.drag_left).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.macro_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.key_text)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.rocker_text_a)).setTextColor(getContext().getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.drag_text_a)).setTextColor(getContext().getResources().getColor(R.color.macro_select_color));
            // Like the rocker branch, confirm saves through keyAttrSettingHelp.saveDrag and does
            // not call this object.
            dragConfig = new DragConfig(getContext(), keyAttrSettingHelp);
            mViewContain.addView(dragConfig.getLayout());
        }
    }

    /**
     * Nulls only the macro and key editor fields, the two that the confirm switch checks before
     * saving.
     */
    private void clearContent() {
        mViewContain.removeAllViews();
        macroKeyConfig = null;
        plugKeyConfigKey = null;
    }

    /**
     * Compares views by identity. Clicking the drag entry sets select to 3, marks only that view
     * selected, then clears the frame.
     */
    private void setselect(View v) {
        for (int i = 0; i < mMenuView.size(); i++) {
            if (mMenuView.get(i) == v) {
                select = i;
                mMenuView.get(i).setSelected(true);
            } else {
                mMenuView.get(i).setSelected(false);
            }
        }
        clearContent();
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows. Older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // At rotations 90 and 270 the panel also hides the navigation bar and the status bar. At 0
        // and 180 it only sets the immersive flag.
        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        if (rotation == 90 || rotation == 270) {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // 设置悬浮窗口长宽数据
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Not touch-modal: touches outside this window's bounds go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checks the pointer ID of the pointer that caused this action, not its index. An ID of 6
        // or more, for example the seventh finger down, is taken by this layout, so no child view
        // receives that event.
        int index = ev.getActionIndex();
        if (ev.getPointerId(index)>=6){
            return true;
        }else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
