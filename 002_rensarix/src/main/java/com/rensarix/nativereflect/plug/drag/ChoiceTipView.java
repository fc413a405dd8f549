package com.rensarix.nativereflect.plug.drag;

import android.content.Context;
import android.os.Build;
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
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-1, -1);
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = 2038;
        } else {
            layoutParams.type = 2002;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = 1;
        }
        int rotation = MyApplication.getApplication().getPlugManager().getScreenRotation() * 90;
        if (rotation == 90 || rotation == 270) {
            layoutParams.systemUiVisibility = 2054;
        } else {
            layoutParams.systemUiVisibility = 2048;
        }
        layoutParams.gravity = 51;
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.flags = 32;
        layoutParams.format = 1;
        return layoutParams;
    }

}
