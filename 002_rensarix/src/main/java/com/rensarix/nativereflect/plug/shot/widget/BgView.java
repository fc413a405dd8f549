package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.rensarix.nativereflect.MyApplication;

public class BgView extends View {

    public BgView(Context context, int color) {
        super(context);
        setBackgroundColor(color);
    }

    public WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = 2038;
        } else {
            layoutParams.type = 2002;
        }
        int rotation = MyApplication.getApplication().getPlugManager().getScreenRotation() * 90;
        if (rotation == 90 || rotation == 270) {
            layoutParams.systemUiVisibility = 2054;
        } else {
            layoutParams.systemUiVisibility = 2048;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = 1;
        }
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.flags = 8;
        layoutParams.format = 1;
        return layoutParams;
    }
}
