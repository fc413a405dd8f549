/*
 * Full-screen overlay for choosing the key-mapping configuration applied to the foreground
 * package. Tab 0 lists the user's saved KeyConfig rows from DBUtils.getAllConfig, with editing and
 * the quick switch enabled. Tab 1 lists DefineKeyConfig rows from getDefineConfig, copied into
 * KeyConfig objects and read only. Both tabs refill the one keyConfigList the adapter draws, each
 * time inside a runnable posted to mListView. Confirm decodes the adapter's selected config, drops
 * keys, hands the map to ConfigUtils, stores its id, then closes the overlay and asks the plug
 * manager to reload.
 */
package com.rensarix.nativereflect.plug.drag.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.DefineKeyConfig;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.plug.WindowToast;
import com.rensarix.nativereflect.plug.adapter.PlugChoiceConfigAdapter;
import com.rensarix.nativereflect.utils.ConfigUtils;
import com.rensarix.nativereflect.utils.GsonUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlugChoiceConfig extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = PlugChoiceConfig.class.getName();

    private TextView mActionResultTv;
    private TextView mCancelBt, mConfirmBt;
    private RecyclerView mListView;
    private Switch mSwitch;
    private View mConfigView;
    private View defaultConfigView;
    private View mQuickView;

    /**
     * Shared by reference with the adapter and cleared and refilled rather than replaced, so the
     * adapter keeps drawing the same list object.
     */
    private List<KeyConfig> keyConfigList;
    private PlugChoiceConfigAdapter choiceConfigAdapter;

    public PlugChoiceConfig(Context context) {
        super(context);
        setTag(TAG);
        keyConfigList = new ArrayList<>();
        // initview must run first, because initdata uses mListView and select(0) touches the tab
        // views and switch found there.
        initview();
        initdata();
    }

    private void initview() {
        inflate(getContext(), R.layout.plug_choiceconfig, this);
        mListView = findViewById(R.id.listview);
        mConfirmBt = findViewById(R.id.sure);
        mCancelBt = findViewById(R.id.cancel);
        mActionResultTv = findViewById(R.id.action_result);
        mSwitch = findViewById(R.id.quick_switch);
        mConfigView = findViewById(R.id.myconfig);
        defaultConfigView = findViewById(R.id.defaultconfig);
        mQuickView = findViewById(R.id.quickview);
        mConfirmBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
        mConfigView.setOnClickListener(this);
        defaultConfigView.setOnClickListener(this);
        mSwitch.setOnCheckedChangeListener(this);
    }

    private void initdata() {
        // setMyConfig(true) matches tab 0, which select(0) loads next. The query result arrives
        // later, so the list stays empty until its runnable runs.
        choiceConfigAdapter = new PlugChoiceConfigAdapter(this, keyConfigList);
        choiceConfigAdapter.setMyConfig(true);
        mListView.setAdapter(choiceConfigAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));


        select(0);
    }

    /**
     * Deletes the row whose id matches keyConfig's id. Then, in a runnable posted to mListView,
     * success removes that same object from the list and refreshes it, while failure only shows a
     * toast and leaves the list unchanged. Nothing happens when DBUtils has no instance.
     */
    public void delete(KeyConfig keyConfig) {
        if (DBUtils.getInstance() != null)
            DBUtils.getInstance().delete(keyConfig, "id=?", new String[]{keyConfig.getId() + ""}, new IDBCallback() {
                @Override
                public void callback(boolean success, long lastid) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                keyConfigList.remove(keyConfig);
                                choiceConfigAdapter.notifyDataSetChanged();
                                WindowToast.show(getContext(), getContext().getString(R.string.delete_success), MyApplication.getApplication().getPlugManager());
                                if (keyConfigList.size() == 0)
                                    mListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                            } else {
                                WindowToast.show(getContext(), getContext().getString(R.string.delete_failed), MyApplication.getApplication().getPlugManager());
                            }
                        }
                    });
                }
            });
    }

    /**
     * Hands the config to DBUtils.topKeyConfig and ignores the result object. Tab 0 is then
     * reloaded so the order shown comes from the database.
     */
    public void topKeyConfig(KeyConfig keyConfig) {
        if (DBUtils.getInstance() != null)
            DBUtils.getInstance().topKeyConfig(keyConfig, new IDBQueryCallback() {

                @Override
                public void result(Object object) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            select(0);
                        }
                    });
                }
            });

    }

    /**
     * Same pattern as topKeyConfig: the rename is done in the database and tab 0 is reloaded, not
     * edited in place in the list.
     */
    public void renameKeyConfig(KeyConfig keyConfig, String name) {
        if (DBUtils.getInstance() != null)
            DBUtils.getInstance().renameKeyConfig(keyConfig, name, new IDBQueryCallback() {

                @Override
                public void result(Object object) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            select(0);
                        }
                    });
                }
            });
    }

    /**
     * Tab 0 loads the user's saved configs and any other value loads the predefined ones.
     * Highlights and quick-view visibility change at once, while the list is replaced only when
     * the query callback's runnable runs.
     */
    private void select(int tab) {
        if (tab == 0) {
            mQuickView.setVisibility(VISIBLE);
            mConfigView.setSelected(true);
            defaultConfigView.setSelected(false);
            DBUtils.getInstance().getAllConfig(MyApplication.getApplication().getPlugManager().getPkgName(), new IDBQueryCallback<List<KeyConfig>>() {

                @Override
                public void result(List<KeyConfig> configs) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Edit is enabled only on this tab, and onClick reads isEnableEdit to
                            // tell which tab the selection came from.
                            choiceConfigAdapter.setEnableEdit(true);
                            choiceConfigAdapter.setMyConfig(true);
                            keyConfigList.clear();
                            // A null or empty result leaves the list empty.
                            if (configs != null && configs.size() > 0) {

                                keyConfigList.addAll(configs);
                            }
                            choiceConfigAdapter.notifyDataSetChanged();
                            // The switch mirrors the plug manager's quick setting. If this changes
                            // the switch's state, onCheckedChanged writes the same value back
                            // through setOpenquick.
                            mSwitch.setChecked(MyApplication.getApplication().getPlugManager().isOpenquick());
                        }
                    });
                    for (int i = 0; i < configs.size(); i++) {
                        Log.v("aaaa+ " + configs.get(i).getDetail(), configs.get(i).getConfig());
                    }

                }
            });
        } else {
            mQuickView.setVisibility(GONE);
            defaultConfigView.setSelected(true);
            mConfigView.setSelected(false);
            DBUtils.getInstance().getDefineConfig(MyApplication.getApplication().getPlugManager().getPkgName(), new IDBQueryCallback<List<DefineKeyConfig>>() {

                @Override
                public void result(List<DefineKeyConfig> configs) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            choiceConfigAdapter.setEnableEdit(false);
                            choiceConfigAdapter.setMyConfig(false);
                            keyConfigList.clear();
                            if (configs != null && configs.size() > 0) {
                                for (DefineKeyConfig config : configs) {
                                    // Each predefined row is copied into a KeyConfig with its
                                    // showname as the detail, so the adapter shows both tabs from
                                    // one list type.
                                    keyConfigList.add(new KeyConfig(config.getId(), config.getPkgName(), config.getShowname(), config.getConfig()));
                                }
                            }
                            choiceConfigAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }
    }

    public String getPkgName() {
        return MyApplication.getApplication().getPlugManager().getPkgName();
    }

    @Override
    public void onClick(View v) {

        if (v == mConfigView) {
            select(0);
        } else if (v == defaultConfigView) {
            select(1);
        } else if (v == mCancelBt) {
            MyApplication.getApplication().getPlugManager().removeView(this);
        } else if (mConfirmBt == v) {
            // A null selection still reaches setConfig, but the decode and the preference write
            // are skipped. The overlay is closed and reloadConfig runs either way.
            KeyConfig keyConfig = choiceConfigAdapter.getSelect();
            MyApplication.getApplication().getHsKeyBeanManager().setConfig(keyConfig);
            if (keyConfig != null) {
                MyApplication.getApplication().getHsKeyBeanManager().clearKeyMap();
                // Decodes keyConfig's config string into lists of HSBaseKeyBean grouped under
                // integer keys; whole key entries are removed from this map before parsing.
                HashMap<Integer, List<HSBaseKeyBean>> map = GsonUtils.fromConfig(keyConfig.getConfig());
                Utils.removeL2R2(map);
                if (map != null) {
                    // area_flag decides which of the area keys 6 and 8 are dropped
                    switch (HSTouchMapKeyManager.area_flag) {
                        // For example, with area_area_c both key 6 and key 8 are removed. A flag
                        // value matching no case leaves the map whole.
                        case HSTouchMapKeyManager.area_area_a:
                            map.remove(6);
                            break;
                        case HSTouchMapKeyManager.area_area_b:
                            map.remove(8);
                            break;
                        case HSTouchMapKeyManager.area_area_c:
                            map.remove(6);
                            map.remove(8);
                            break;
                    }
                    // Editing is enabled only on the saved-config tab. There, flag 1 goes through
                    // parseOtherConfig with true and any other flag through parseMyConfig.
                    // Predefined configs go through parseOtherConfig with false.
                    if (choiceConfigAdapter.isEnableEdit()) {
                        if (keyConfig.getFlag() == 1) {
                            ConfigUtils.parseOtherConfig(map, true);
                        } else {
                            ConfigUtils.parseMyConfig(map);
                        }
                        MyApplication.getApplication().getHsKeyBeanManager().setConfig(keyConfig);
                    } else {
                        ConfigUtils.parseOtherConfig(map, false);
                    }
                }
                // Stores the chosen id under the package name with the same putAppConfig call
                // PlugAddConfig uses after saving. For a predefined entry this is the
                // DefineKeyConfig's id.
                SharePerfenceUtils.getInstance().putAppConfig(MyApplication.getApplication().getPlugManager().getPkgName(), keyConfig.getId());
            }
            // The overlay is removed before the plug manager reloads its config.
            MyApplication.getApplication().getPlugManager().removeView(this);
            MyApplication.getApplication().getPlugManager().reloadConfig();
        }

    }

    /**
     * Same full-screen, not-touch-modal overlay window that PlugAddConfig builds, but with
     * left-top gravity; a new params object is made on each call.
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
        if (rotation == 90 || rotation == 270) {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    /**
     * Written straight to the plug manager on every change, not held until confirm, so Cancel does
     * not undo it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MyApplication.getApplication().getPlugManager().setOpenquick(isChecked);

    }

    /**
     * Pointers with id 6 or more are intercepted and kept from the list and buttons. Ids 0 to 5
     * get LinearLayout's default handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerId(ev.getActionIndex()) >= 6) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
