/*
 * Shows a centered, wrap-content dialog with two choices for starting an app. show() hands a
 * presenter and an ApplicationInfo straight into fields. onCreateView inflates the layout and
 * routes both buttons to onClick, and onStart then styles and sizes the window. Only the start_b
 * button enables a characteristic notification through the application's SDK manager and then asks
 * the presenter to open the stored app. Every click, including one on start_a, ends by dismissing
 * the dialog.
 */
package com.rensarix.nativereflect.fragment;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.present.HomeActivityPresent;
import com.rensarix.sdk.util.HSUUID;

public class CJZCChoiceDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Key under which show() adds the dialog to the FragmentManager.
     */
    public static final String TAG = CJZCChoiceDialog.class.getName();
    private View mLayout;
    private View mStartA, mStartB;
    private HomeActivityPresent homeActivityPresent;
    private ApplicationInfo info;


    /**
     * Fields are assigned here, not through a Bundle, so only this factory leaves
     * homeActivityPresent and info set; a dialog recreated without them closes itself.
     */
    public static void show(FragmentManager fragmentManager, HomeActivityPresent homeActivityPresent, ApplicationInfo info) {
        CJZCChoiceDialog cjzcChoiceDialog = new CJZCChoiceDialog();
        cjzcChoiceDialog.homeActivityPresent = homeActivityPresent;
        cjzcChoiceDialog.info = info;
        cjzcChoiceDialog.show(fragmentManager, TAG);
    }

    /**
     * 调整dialog的大小
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();

        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        //设置居中显示
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.CENTER;


        // Wrap content lets the layout's measured size decide the window size, unlike the dialogs
        // below that use three quarters of the screen width.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
//点击外部可取消显示
        getDialog().setCanceledOnTouchOutside(true);


    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.dialog_cizc_choice, container, false);
        // initview() looks up the buttons inside mLayout, so the inflate call above must come
        // first.
        initview();
        if (homeActivityPresent == null) {
            // recreated by the system without the presenter and the app: nothing to open
            dismissAllowingStateLoss();
        }
        return mLayout;
    }


    private void initview() {

        mStartA = mLayout.findViewById(R.id.start_a);
        mStartB = mLayout.findViewById(R.id.start_b);
        mStartA.setOnClickListener(this);
        mStartB.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Only a click on start_b runs the SDK call and openApp; a click on start_a skips both and
        // falls through to dismiss().
        if (mStartA != v && mStartB == v) {
            // The SDK request is issued before openApp, so it goes out before the presenter starts
            // the stored app.
            MyApplication.getApplication().getmSdkManager().setCharacteristicNotification(HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG, true, 0x00);
            homeActivityPresent.openApp(info);
        }
        // Runs for both buttons, so the dialog never stays open once a choice is made.
        dismiss();
    }


}
