package com.rensarix.nativereflect.plug.drag;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.plug.WindowToast;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.util.HSUtils;

/**
 * Overlay dialog for entering a new name. Confirming passes the text to the callback and closes
 * the dialog.
 */
public class PlugConfigReName extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = PlugConfigReName.class.getName();
    private EditText mInputEt;
    private TextView mCancelTv;
    private TextView mSureTv;
    private DataCallback callback;

    public PlugConfigReName(Context context, String oldname, DataCallback callback) {
        super(context);
        setTag(TAG);
        this.callback = callback;
        // The prefilled name is cut to its first 20 characters; null is passed through as is.
        if (oldname != null && oldname.length() > 20) {
            oldname = oldname.substring(0, 20);
        }
        this.inflate(context, R.layout.plug_rename, this);
        mInputEt = findViewById(R.id.inputet);
        mCancelTv = findViewById(R.id.cancel);
        mSureTv = findViewById(R.id.sure);
        mInputEt.setText(oldname);
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelTv) {
            MyApplication.getApplication().getPlugManager().removeView(this);
        } else if (v == mSureTv) {
            // An empty name shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(mInputEt.getText())) {
                WindowToast.show(getContext(), getResources().getString(R.string.name_not_allow_empty), MyApplication.getApplication().getPlugManager());
                return;
            }
            // The callback runs before the dialog is removed.
            callback.callback(mInputEt.getText().toString());
            MyApplication.getApplication().getPlugManager().removeView(this);
        }
    }

    public WindowManager.LayoutParams getmyLayoutParams() {
        int width = HSUtils.getScreenSize(getContext())[0];
        int height = HSUtils.getScreenSize(getContext())[0];
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = Utils.dp2px(160);
        // The window is left focusable so the EditText can take input. FLAG_NOT_TOUCH_MODAL still
        // lets touches outside reach the windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

}
