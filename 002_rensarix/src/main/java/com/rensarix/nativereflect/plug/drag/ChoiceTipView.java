package com.rensarix.nativereflect.plug.drag;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.MyApplication;

import com.rensarix.nativereflect.utils.SharePerfenceUtils;

public class ChoiceTipView extends FrameLayout {
    public TextView sureTextView;
    public CheckBox choiceCheckBox;

    public ChoiceTipView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.dialog_choice_tip, this);
        sureTextView = findViewById(R.id.tv_choice_sure);
        choiceCheckBox = findViewById(R.id.rb_choice_tip);
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePerfenceUtils.getInstance().putConfig("CHOICE_TIP_AGAIN", !choiceCheckBox.isChecked());
                MyApplication.getApplication().getPlugManager().removeView(ChoiceTipView.this);
            }
        });
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        int rotation = MyApplication.getApplication().getPlugManager().getScreenRotation() * 90;
        if (rotation == 90 || rotation == 270) {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;
    }

}
