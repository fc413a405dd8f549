/*
 * Base for the full-screen guide overlays: subclasses are added to the plug manager with the
 * window params built here, and use the setSpan helpers to color parts of their tip text with the
 * guide yellow.
 */
package com.rensarix.nativereflect.plug.guide;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

public class WindowBaseGuideView extends ConstraintLayout {

    public WindowBaseGuideView(Context context) {
        super(context);
    }

    /**
     * Overrides the view's own getLayoutParams to build a new WindowManager.LayoutParams on every
     * call, so changes to a returned object do not persist.
     */
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // A rotation of 90 or 270 also hides the navigation and status bars; other rotations keep
        // only the immersive flag.
        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        if (rotation == 90 || rotation == 270) {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With bottom gravity y is an offset up from the bottom edge; integer math multiplies
        // first, e.g. a 1920 px screen gives 1440.
        params.y = ScreenUtils.getScreenHeight() * 3 / 4;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Touches outside the window's bounds pass through to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    protected SpannableString setSpan(String s, int start, int end) {
        SpannableString sp = new SpannableString(s);
        sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.guide_text_yellow_view)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;

    }

    /**
     * Adds a colored range to an existing string, so several ranges can be stacked; start and end
     * must lie inside the text or setSpan throws.
     */
    protected SpannableString setSpan(SpannableString sp, int start, int end) {
        sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.guide_text_yellow_view)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;

    }


}
