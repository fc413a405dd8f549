/*
 * Builds a floating control panel for an overlay window, with every button and the check box
 * routed to one InfoActionListener. The constructor stores the callback, then inflates and wires
 * the layout. The panel is 330dp wide while its content shows. The shrink icon toggles between
 * that state and a wrap-content width with the content hidden. buildWindowParams supplies the
 * window parameters a caller needs to add this view to a WindowManager; the view does not add or
 * remove its own window.
 */
package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.ex.R;
import com.rensarix.nativereflect.MyApplication;

import d.b.a.a.SettingsStore;
import d.d.a.j.DimenUtil;
import d.d.b.h.RotationUtil;

public class DistinguishInfoView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set only by buildWindowParams and null until that method has been called.
     */
    public WindowManager.LayoutParams layoutParams;
    public TextView disableTextView;
    public TextView enableTextView;
    public TextView guideTextView;
    public TextView importTextView;
    public TextView exportTextView;
    public ImageView shrinkImageView;
    public CheckBox probeCheckBox;

    public ConstraintLayout parentLayout;
    public FrameLayout frameParent;

    /**
     * Read and flipped only by the shrink click. It starts false, so the first click takes the
     * expanding branch.
     */
    public boolean shrunk = false;

    public DistinguishInfoView(Context context, InfoActionListener listener) {
        super(context);
        // The listener must be assigned before initView, because initView's setChecked can already
        // reach onCheckedChanged, which calls it.
        this.listener = listener;
        initView();
    }

    /**
     * Creates a new parameter set on each call and also keeps it in layoutParams. The overlay type
     * depends on the API level. Fullscreen and hidden navigation are added only when the rotation
     * helper reports 90 or 270 degrees, so the flags reflect the orientation at call time and are
     * not updated when the device turns later.
     */
    public WindowManager.LayoutParams buildWindowParams() {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // rotation in degrees
        int rotation = RotationUtil.getInstance().getRotationDegrees(MyApplication.getInstance());
        int flag;
        if (rotation == 90 || rotation == 270) {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        layoutParams.systemUiVisibility = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the window may extend into the display cutout on the short edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input and the soft keyboard stay with the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;
    }


    /**
     * Final because the constructor calls it. Registering this object for every click is what lets
     * onClick pick the action by view id.
     */
    public final void initView() {
        //inflate从xml文件把布局文件解析成view。bar即为解析出来的view
        View bar = LayoutInflater.from(getContext()).inflate(R.layout.layout_distingui_info, this);
        parentLayout = bar.findViewById(R.id.cl_info_parent);
        frameParent = bar.findViewById(R.id.frame_parent);
        // The cast holds only if frame_parent's parent in the inflated layout is a FrameLayout;
        // otherwise it throws ClassCastException. The 330dp start width matches the expanded state
        // the shrink click restores.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameParent.getLayoutParams();
        layoutParams.width = DimenUtil.dp2px(330f);
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        frameParent.setLayoutParams(layoutParams);

        disableTextView = bar.findViewById(R.id.tv_disable_distinguish);
        enableTextView = bar.findViewById(R.id.tv_enable_distinguish);

        guideTextView = bar.findViewById(R.id.tv_distinguish_guide);
        importTextView = bar.findViewById(R.id.tv_import_local_config);
        exportTextView = bar.findViewById(R.id.tv_export_local_config);
        shrinkImageView = bar.findViewById(R.id.iv_distinguish_shrink);
        probeCheckBox = bar.findViewById(R.id.cb_probe);
        importTextView.setOnClickListener(this);
        exportTextView.setOnClickListener(this);
        disableTextView.setOnClickListener(this);
        enableTextView.setOnClickListener(this);
        guideTextView.setOnClickListener(this);
        shrinkImageView.setOnClickListener(this);
        // The listener is attached before the stored value is applied. A stored true therefore
        // fires onProbeChanged(true) once during construction, while a stored false on the
        // unchecked box fires nothing.
        probeCheckBox.setOnCheckedChangeListener(this);
        probeCheckBox.setChecked(SettingsStore.getInstance().getBoolean("LEFT_RIGHT_PROBE_ENABLE", false));
    }

    public InfoActionListener listener;

    /**
     * One callback per control on the panel; each is called from a click or check-change handler,
     * so on the UI thread.
     */
    public interface InfoActionListener {
        void onProbeChanged(boolean open);

        void onDisableClick();

        void onEnableClick();

        void onGuideClick();

        void onImportClick();

        void onExportClick();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards every check change, including the one made while initView runs.
        listener.onProbeChanged(isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When shrunk is true this shows the shrink icon, lets the frame wrap its content and
            // hides the content with GONE, so it takes no space. When false it shows the unshrink
            // icon, restores the 330dp width and shows the content. The flag flips after either
            // branch.
            case R.id.iv_distinguish_shrink:
                if (shrunk) {
                    shrinkImageView.setImageResource(R.drawable.ic_guide_shrink);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameParent.getLayoutParams();
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    frameParent.setLayoutParams(layoutParams);
                    parentLayout.setVisibility(GONE);
                } else {
                    shrinkImageView.setImageResource(R.drawable.ic_guide_unshrink);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameParent.getLayoutParams();
                    layoutParams.width = DimenUtil.dp2px(330f);
                    frameParent.setLayoutParams(layoutParams);
                    parentLayout.setVisibility(VISIBLE);
                }
                shrunk = !shrunk;
                break;
            case R.id.tv_export_local_config:
                listener.onExportClick();
                break;
            case R.id.tv_enable_distinguish:
                listener.onEnableClick();
                // The listener runs first, then the plug manager's flag is set to true; the
                // disable branch below only notifies the listener.
                MyApplication.getInstance().getPlugManager().setDistinguishEnabled(true);
                break;
            case R.id.tv_disable_distinguish:
                listener.onDisableClick();
                break;
            case R.id.tv_distinguish_guide:
                listener.onGuideClick();
                break;
            case R.id.tv_import_local_config:
                listener.onImportClick();
                break;
        }
    }
}
