/*
 * Shows the locally saved configurations in a list, with a built-in default entry added whenever
 * none is present. The constructor inflates the layout, centers a fixed-size box and wires the
 * adapter and close button. It then starts a background load whose result reaches the adapter only
 * through a post to the RecyclerView. The plug manager supplies the data for the default entry and
 * removes the view on dismiss. getLayoutParams builds the window parameters for a full-screen
 * overlay.
 */
package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ex.R;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.bean.LocalPressConfigBean;
import com.rensarix.nativereflect.plug.WindowToast;

import d.d.a.h.b.ConfigAdapter;
import d.d.a.j.DimenUtil;
import d.d.a.j.LocalConfigUtil;
import d.d.b.h.RotationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen overlay listing saved configs to import. Closing it or selecting an entry calls
 * dismiss(), which removes it through the plug manager.
 */
public class ImportConfigView extends RelativeLayout {
    public RecyclerView recyclerView;
    public RelativeLayout parentLayout;
    public ImageView closeButton;
    public ConfigAdapter adapter;
    /**
     * The same list instance is handed to ConfigAdapter, so it may only be changed on the UI
     * thread followed by notifyDataSetChanged.
     */
    public List<LocalPressConfigBean> configs;
    public TextView emptyView;

    /**
     * Only this constructor calls initView; instances built with the attribute constructors have
     * no children or listeners.
     */
    public ImportConfigView(Context context) {
        super(context);
        initView();
    }

    /**
     * Removal goes through the plug manager; this view holds no WindowManager of its own.
     */
    public void dismiss() {
        MyApplication.getInstance().getPlugManager().removeFloatView(this);
    }


    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // rotation in degrees
        int orientation = RotationUtil.getInstance().getRotationDegrees(MyApplication.getInstance());
        int flag;

        if (orientation == 90 || orientation == 270) {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        layoutParams.systemUiVisibility = flag;

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it; without
        // FLAG_NOT_FOCUSABLE this window can take focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;

        return layoutParams;
    }

    public ImportConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImportConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {

        View view = RelativeLayout.inflate(getContext(), R.layout.layout_import_local_config, this);
        recyclerView = view.findViewById(R.id.rv_import_local_config);
        parentLayout = view.findViewById(R.id.rl_import_parent);
        closeButton = view.findViewById(R.id.iv_local_config_close);
        emptyView = view.findViewById(R.id.tv_local_empty);
        // The box is 300dp wide and three quarters of that high. If 300dp converts to 900 px, the
        // height is 900 * 3 / 4 = 675 px; the multiplication happens before the integer division.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DimenUtil.dp2px(300f), DimenUtil.dp2px(300f) * 3 / 4);
        layoutParams.gravity = Gravity.CENTER;
        parentLayout.setLayoutParams(layoutParams);

        configs = new ArrayList<>();

        // The callback acts only when a selection is reported: it shows a toast through the plug
        // manager and closes the overlay.
        adapter = new ConfigAdapter(configs, new ConfigAdapter.OnSelectListener() {
            @Override
            public void onSelect(boolean hasSelect) {
                if (hasSelect) {
                    WindowToast.show(getContext(), getContext().getString(R.string.import_tips_title), MyApplication.getInstance().getPlugManager());
                    dismiss();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Configs load on a worker thread. The adapter's list is filled and the adapter notified
        // through post, so both run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LocalPressConfigBean> configBeans = LocalConfigUtil.loadLocalConfigs();
                // A null result is replaced by a new list already holding the default entry, so
                // the scan below finds it and nothing is added twice.
                if (configBeans == null) {
                    configBeans = new ArrayList<>();
                    addDefaultConfig(configBeans);
                }
                if (configBeans != null) {
                    boolean hasDefault = false;
                    // Looks for the default marker 110 across the whole list; several marked
                    // entries are all kept.
                    for (int i = 0; i < configBeans.size(); i++) {
                        if (configBeans.get(i).getTempstemp() == 110L) {
                            hasDefault = true;
                        }
                    }
                    if (!hasDefault) {
                        // The default is inserted at index 0, so it is listed first.
                        addDefaultConfig(configBeans);
                    }
                    // Copied into a final local so the posted Runnable can capture it.
                    final List<LocalPressConfigBean> loaded = configBeans;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first replaces any earlier contents instead of appending to
                            // them.
                            configs.clear();
                            configs.addAll(loaded);
                            if (configs.size() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Builds the default entry from the plug manager's current press array, serialized to JSON
     * with the shared Gson instance. It also records brand and model as "brand/model", the screen
     * pixel value as decimal text and the game package name. The marker 110 set here is what
     * initView's scan looks for.
     */
    public final void addDefaultConfig(List<LocalPressConfigBean> configBeans) {
        int[][][] array = MyApplication.getInstance().getPlugManager().getPressArray();
        LocalPressConfigBean bean = new LocalPressConfigBean();
        bean.setConfigName("\u5b98\u65b9\u63a8\u8350\u914d\u7f6e");
        bean.setPressArray(LocalConfigUtil.gson.toJson(array));
        bean.setModel(Build.BRAND + "/" + Build.MODEL);
        bean.setScreenPixel(Integer.toString(MyApplication.getInstance().getPlugManager().getScreenPixel()));
        bean.setPackageName(MyApplication.getInstance().getPlugManager().getGamePackageName());
        bean.setTempstemp(110L);
        configBeans.add(0, bean);
    }
}
