/*
 * A waiting dialog using the NetWorkWaitingDialog style. onCreate inflates dialog_newwaiting, and
 * onStart centers the window on a transparent background each time the dialog is shown, sizing it
 * from the screen.
 */
package com.rensarix.nativereflect.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.rensarix.nativereflect.R;
import com.rensarix.sdk.util.HSUtils;

public class NetWaitingDialog extends Dialog {

    public NetWaitingDialog(@NonNull Context context) {
        super(context, R.style.NetWorkWaitingDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] screenSize = HSUtils.getScreenSize(getContext());
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // The width is half of the first value from getScreenSize and the height is three quarters
        // of that width; for example, 1080 gives 540 by 405.
        attributes.width =  screenSize[0] / 2;
        attributes.height = attributes.width * 3 / 4;
        window.setAttributes(attributes);
        // A tap outside the window dismisses the dialog.
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newwaiting);
    }
}
