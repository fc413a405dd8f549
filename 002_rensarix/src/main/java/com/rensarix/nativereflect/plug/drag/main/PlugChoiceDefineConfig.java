/*
 * Shows a full-screen overlay where the user picks a macro category, then a macro stored in the
 * database for the current plug package, and imports it onto the key held by the given Keyview.
 * Categories load asynchronously at construction. Tapping a category loads its macros, and tapping
 * a macro records it as the selection and shows its introduction. On Sure, the macro's config is
 * parsed, the key's old mappings are replaced by the parsed beans with their physical rectangles
 * converted to screen points, and the plug configuration is reloaded. Both buttons close the
 * overlay through the plug manager.
 */
package com.rensarix.nativereflect.plug.drag.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SizeF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.DefineContent;
import com.rensarix.nativereflect.db.bean.DefineTitle;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.plug.adapter.PlugChoiceDefineContentAdapter;
import com.rensarix.nativereflect.plug.adapter.PlugChoiceDefineTitleAdapter;
import com.rensarix.nativereflect.plug.drag.Keyview;
import com.rensarix.nativereflect.utils.GsonUtils;
import com.rensarix.nativereflect.utils.NotchScreenUtils;
import com.rensarix.nativereflect.utils.RomUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyBean;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 插件宏功能主页面
 */
public class PlugChoiceDefineConfig extends ConstraintLayout implements View.OnClickListener {
    public static final String TAG = PlugChoiceDefineConfig.class.getName();
    /**
     * Supplies the key code that every imported macro bean is rewritten to.
     */
    private Keyview keyview;
    private TextView mCancelTv;
    private TextView mSureTv;
    private RecyclerView mTitleRecycleView;
    private RecyclerView mContentRecycleView;
    private TextView mIntroduceTv;
    private PlugChoiceDefineTitleAdapter titleAdapter;
    private PlugChoiceDefineContentAdapter contentAdapter;
    /**
     * Both lists are handed to the adapters and then changed in place, so each change must be
     * followed by a notify call.
     */
    private List<DefineTitle> defineTitleList = new ArrayList<>();
    private List<DefineContent> defineContentList = new ArrayList<>();
    /**
     * Stays null until a macro row is tapped and is reset when the category changes; Sure imports
     * only when it is non-null.
     */
    private DefineContent defineContent = null;
    private int screenWidth;
    private int screenHeight;

    public PlugChoiceDefineConfig(Context context, Keyview keyview) {
        super(context);
        setTag(TAG);
        this.keyview = keyview;
        // initview must run first, because initdata attaches adapters to the views it looks up.
        initview();
        initdata();
    }

    private void initview() {
        inflate(getContext(), R.layout.plug_choice_define_config, this);
        mCancelTv = findViewById(R.id.cancle);
        mSureTv = findViewById(R.id.sure);
        mTitleRecycleView = findViewById(R.id.title);
        mContentRecycleView = findViewById(R.id.content);
        mIntroduceTv = findViewById(R.id.introduce);
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
    }

    private void initdata() {
        titleAdapter = new PlugChoiceDefineTitleAdapter(getContext(), defineTitleList, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows carry their bean as the view tag, and other tags are ignored.
                if (v.getTag() instanceof DefineTitle) {
                    DefineTitle title = (DefineTitle) v.getTag();
                    // The macro picked under the previous title is no longer what Sure imports.
                    defineContent = null;
                    DBUtils.getInstance().getDefineContent(MyApplication.getApplication().getPlugManager().getPkgName(), title.getContent_id(), new IDBQueryCallback<List<DefineContent>>() {
                        @Override
                        public void result(List<DefineContent> obj) {
                            // The query result is applied through post so the lists and adapters
                            // are changed on the UI thread.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // indexOf finds the row by equals; it gives -1 if the tapped
                                    // title is no longer in the list.
                                    titleAdapter.setSelect(defineTitleList.indexOf(title));
                                    titleAdapter.notifyDataSetChanged();
                                    defineContentList.clear();
                                    defineContentList.addAll(obj);
                                    // Clears the macro highlight to match the reset selection
                                    // above.
                                    contentAdapter.setSelect(-1);
                                    contentAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }
        });
        mTitleRecycleView.setAdapter(titleAdapter);
        mTitleRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        contentAdapter = new PlugChoiceDefineContentAdapter(getContext(), defineContentList, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive after the overlay has been removed are dropped.
                if (!(PlugChoiceDefineConfig.this.isAttachedToWindow())) {
                    return;
                }
                if (v.getTag() instanceof DefineContent) {
                    defineContent = (DefineContent) v.getTag();
                    mIntroduceTv.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the runnable runs, so a later tap before this
                            // executes highlights that later macro.
                            contentAdapter.setSelect(defineContentList.indexOf(defineContent));
                            contentAdapter.notifyDataSetChanged();
                            mIntroduceTv.setText(defineContent.getIntroduce());
                        }
                    });
                }
            }
        });
        mContentRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mContentRecycleView.setAdapter(contentAdapter);
        // Initial category load for the current package; the content list stays empty until a
        // category is tapped.
        DBUtils.getInstance().getDefineTitleConfig(MyApplication.getApplication().getPlugManager().getPkgName(), new IDBQueryCallback<List<DefineTitle>>() {
            @Override
            public void result(List<DefineTitle> obj) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        defineTitleList.clear();
                        defineTitleList.addAll(obj);
                        titleAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        // Builds new parameters on each call: a full-screen, top-left anchored overlay window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // TYPE_SYSTEM_ALERT is deprecated from API 26, so newer systems get the application
        // overlay type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        // At 90 or 270 degrees the navigation and status bars are hidden as well; other rotations
        // only request immersive mode.
        if (rotation == 90 || rotation == 270) {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // With only FLAG_NOT_TOUCH_MODAL set, the window stays focusable and touches outside it
        // would pass to windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }


    @Override
    public void onClick(View v) {
        if (v == mSureTv) {
            if (defineContent != null) {
                int screenw = ScreenUtils.getScreenWidth();
                int screenh = ScreenUtils.getScreenHeight();
                DisplayMetrics dm = MyApplication.getApplication().getResources().getDisplayMetrics();
                // The device's physical size is read from preferences under "phywidth" and
                // "phyheight" and used for scaling below.
                SizeF physicalSize = new SizeF(SharePerfenceUtils.getInstance().getFValue("phywidth"),
                        SharePerfenceUtils.getInstance().getFValue("phyheight"));
                Log.v("aaaa", physicalSize.getWidth() + " " + physicalSize.getHeight());
                // Reports an analytics event whose value is the package name followed directly by
                // the macro title.
                MobclickAgent.onEvent(MyApplication.getApplication(), "Import_Macro", defineContent.getPkgName() + defineContent.getTitle());
                if (!TextUtils.isEmpty(defineContent.getConfig())) {
                    String title = defineContent.getTitle();
                    HashMap<Integer, List<HSBaseKeyBean>> map = GsonUtils.fromConfig(defineContent.getConfig());
                    // An empty or unparsable config leaves the key's existing mappings untouched,
                    // because the removal below only runs after a successful parse.
                    if (map != null && !map.isEmpty()) {
                        int keycode = keyview.getmKeydata().getHsKeyData().getKeyCode();
                        // Old mappings for this key are cleared so that the macro replaces them
                        // instead of adding to them.
                        MyApplication.getApplication().getHsKeyBeanManager().removeKeyMap(keycode);
                        Set<Integer> allkeys = map.keySet();
                        for (Integer key : allkeys) {
                            List<HSBaseKeyBean> infos = map.get(key);
                            for (int i = 0; i < infos.size(); i++) {
                                HSBaseKeyBean keyBean = infos.get(i);
                                // Every bean in every group of the map is rebound to the single
                                // key being configured.
                                keyBean.getHsKeyData().setKeyCode(keycode);
                                HSKeyBean data = new HSKeyBean();
                                data.setHSKeyData(keyBean.getHsKeyData());
                                PointF realxy = new PointF();
                                RectF phyrect = keyBean.getHsKeyData().getPhyRect();
                                boolean hasnotch = SharePerfenceUtils.getInstance().getConfig("notchflag");
                                // Integer arithmetic: for 1920x1080, 1080*16/9 = 1920, so diff is
                                // 0; for 2340x1080 diff is 420.
                                double diff = (Math.max(screenw, screenh) - Math.min(screenw, screenh) * 16 / 9);
                                // When right is less than left, the y coordinate is measured back
                                // from the far edge using right; otherwise left is used directly.
                                // Values are multiplied by ydpi, so they are taken as inches.
                                if (phyrect.right < phyrect.left) {
                                    if (hasnotch) {
                                        // 80 pixels is the default notch size and is replaced when
                                        // a vendor-specific query applies.
                                        int notchSize = 80;
                                        if (RomUtils.checkIsHuaweiRom()) {
                                            notchSize = NotchScreenUtils.getNotchSizeAtHuawei(MyApplication.getApplication());
                                        } else if (RomUtils.checkIsOppoRom()) {
                                            notchSize = NotchScreenUtils.getNotchSizeAtOppo();
                                        } else if (RomUtils.checkIsVivoRom()) {
                                            notchSize = NotchScreenUtils.getNotchSizeAtVivo(MyApplication.getApplication());
                                        }
                                        Log.v("aaaa", "nochsize=" + notchSize + " ");
                                        // Converts the notch size in pixels to the physical scale,
                                        // for example 80 * 6.0 / 1080 ≈ 0.444 for a physical
                                        // height of 6.0 and a screen width of 1080.
                                        float phynotch = notchSize * physicalSize.getHeight() / screenw;
                                        phyrect.right += phynotch;
                                        // 5.5905595F / 2.7165353F is about this threshold, so the
                                        // block runs only when the height exceeds width times that
                                        // ratio. For example, width 3.0 and height 6.5 give
                                        // realTotalHeight ≈ 6.174, so right grows by about 0.163.
                                        if (((physicalSize.getHeight() / physicalSize.getWidth()) - 2.0579741776225036) > 0) {
                                            float realTotalHeight = physicalSize.getWidth() * 5.5905595F / 2.7165353F;
                                            float offset = (physicalSize.getHeight() - realTotalHeight);
                                            phyrect.right += offset / 2F;
                                        }
                                    } else if (diff == 0) {
                                        // Applies only on screens without a notch setting whose
                                        // sides are exactly 16:9.
                                        phyrect.right -= 0.1F;
                                    }
                                    // Worked case: screenw 1080, right 2.0 and ydpi 400 give y =
                                    // 1080 - 800 = 280.
                                    realxy.y = screenw - phyrect.right * dm.ydpi;
                                } else {
                                    realxy.y = phyrect.left * dm.ydpi;
                                }
                                if (phyrect.bottom != 0) {
                                    // Scales bottom by the physical width relative to 2.7165353F,
                                    // so a width of 5.4330706 doubles it. When bottom is 0, x
                                    // stays at PointF's default of 0.
                                    phyrect.bottom = phyrect.bottom * physicalSize.getWidth() / 2.7165353F;
                                    realxy.x = phyrect.bottom * dm.xdpi;
                                }
                                data.getHsKeyData().setPoint(realxy);
                                MyApplication.getApplication().getHsKeyBeanManager().addKeyMap(keycode, data);
                            }
                        }
                        // Reloads once, after every bean has been added, and records the imported
                        // title.
                        MyApplication.getApplication().getPlugManager().reloadConfig();
                        MyApplication.getApplication().detail = (title);
                    }
                }
            }
            // Sure closes the overlay even when nothing was selected or imported.
            MyApplication.getApplication().getPlugManager().removeView(this);
        }
        if (v == mCancelTv) {
            MyApplication.getApplication().getPlugManager().removeView(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pointer id of the pointer behind this action. Ids of 6 or more are intercepted, so
        // those events are kept from child views.
        int pointerId = ev.getPointerId(ev.getActionIndex());
        if (pointerId >= 6)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    private final static double PHY_TOTLA_WIDTH_2 = 33.494106;
    private final static double PHY_TOTAL_HEIGHT_2 = 7.1672406;
    private final static double PHY_TOTLA_WIDTH_1 = 26.599627;
    private final static double PHY_TOTAL_HEIGHT_1 = 8.487849;
    private final static double PHY_TOTLA_WIDTH = 20.143885;
    private final static double PHY_TOTAL_HEIGHT = 6.3488126;
}
