/*
 * Asks the user to open the system Bluetooth settings. Confirm launches the settings screen and
 * then closes the dialog, cancel only closes it, and outside taps are ignored.
 */
package com.rensarix.nativereflect.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rensarix.nativereflect.R;

public class GotoBleSettingRequestDialog extends DialogFragment implements View.OnClickListener {

    private View mLayout;
    private Button mSureBt;
    private Button mCancelBt;

    /**
     * Builds a fresh instance on each call and adds it under the class name as its tag, which is
     * the name to use with findFragmentByTag.
     */
    public static void show(FragmentManager fragmentManager) {
        new GotoBleSettingRequestDialog().show(fragmentManager, GotoBleSettingRequestDialog.class.getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart expects getDialog, its window and getActivity to be non-null, which holds while
        // the fragment is shown as a dialog.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams dialogParams = window.getAttributes();
        dialogParams.gravity = Gravity.CENTER;
        // Three-quarters of the screen width: a 1440-pixel display gives 3 * 1440 / 4 = 1080
        // pixels.
        dialogParams.width = 3 * getResources().getDisplayMetrics().widthPixels / 4;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(dialogParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.dialog_gotoblesetting, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        mSureBt = mLayout.findViewById(R.id.sure);
        mCancelBt = mLayout.findViewById(R.id.cancel);
        mSureBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that match neither button do nothing.
        if (v == mCancelBt) {
            dismiss();
        } else if (v == mSureBt) {
            // Starting the activity needs the fragment to be attached. The dialog is dismissed
            // right after, so it is gone when the user returns from settings.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            dismiss();
        }
    }
}
