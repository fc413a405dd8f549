/*
 * Shows a centred dialog where the user picks one of four numbered modes, 0 to 3, each tied to one
 * TextView. When the view is created, the stored "modekey" value is copied into the shared
 * HSTouchMapKeyManager MODE field and the matching option is highlighted. Tapping an option writes
 * its number to both MODE and the preference, then closes the dialog. The device type decides
 * whether the two mirror options are shown. The iOS option is hidden in initview, and only
 * choosing mode 0 also calls the application's SDK manager.
 */
package com.rensarix.nativereflect.fragment;

import android.app.Dialog;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUUID;

public class SelectModeFragment extends DialogFragment implements View.OnClickListener {
    private View mLayout;
    /**
     * One view per mode number: Android 0, Mirror 1, MirrorB 2, IOS 3; onClick and the highlight
     * branches rely on this mapping.
     */
    private TextView mModeAndroidTv;
    private TextView mModeMirrorTv;
    private TextView mModeIOSTv;
    private TextView mModeMirrorBTv;

    public static final String TAG = SelectModeFragment.class.getName();

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A tap outside closes the dialog without changing MODE or the stored value.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                // With a transparent background the default dialog frame is not drawn and only the
                // layout shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics dm = new DisplayMetrics();
                // Returning here skips the size settings below, so a dialog whose activity is gone
                // keeps its default size.
                if (getActivity() == null || getActivity().getWindowManager() == null) {
                    return;
                }
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//初始化获取
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.CENTER;
                // The width is four fifths of the screen width, e.g. 1080 px * 4 / 5 = 864 px;
                // multiplying before dividing keeps integer truncation to the last step.
                params.width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_select_mode, null);
        // initview searches mLayout, so it must run after the inflate above.
        initview();
        return mLayout;
    }

    private void initview() {
        mModeAndroidTv = mLayout.findViewById(R.id.mode_android);
        mModeMirrorTv = mLayout.findViewById(R.id.mode_mirror);
        mModeMirrorBTv = mLayout.findViewById(R.id.mode_mirror_b);
        mModeIOSTv = mLayout.findViewById(R.id.mode_ios);
        mModeAndroidTv.setOnClickListener(this);
        mModeMirrorTv.setOnClickListener(this);
        mModeMirrorBTv.setOnClickListener(this);
        mModeIOSTv.setOnClickListener(this);
        // The iOS view still gets a selected state in the MODE 3 branch even though it is hidden
        // here.
        mModeIOSTv.setVisibility(View.GONE);
        setdevice();
        // MODE is reloaded from the preference each time the view is built, which overwrites any
        // value set elsewhere. A value outside 0 to 3 matches no branch below and leaves the
        // layout's own states.
        HSTouchMapKeyManager.getInstance().MODE = SharePerfenceUtils.getInstance().getIntValue("modekey");
        // In each branch the chosen view is selected with white text, and the other three are
        // unselected with #666666 text.
        if (HSTouchMapKeyManager.getInstance().MODE == 0) {
            mModeAndroidTv.setSelected(true);
            mModeAndroidTv.setTextColor(Color.WHITE);
            mModeMirrorTv.setSelected(false);
            mModeMirrorTv.setTextColor(Color.parseColor("#666666"));
            mModeMirrorBTv.setSelected(false);
            mModeMirrorBTv.setTextColor(Color.parseColor("#666666"));

            mModeIOSTv.setSelected(false);
            mModeIOSTv.setTextColor(Color.parseColor("#666666"));
        } else if (HSTouchMapKeyManager.getInstance().MODE == 1) {
            mModeAndroidTv.setSelected(false);
            mModeAndroidTv.setTextColor(Color.parseColor("#666666"));

            mModeMirrorTv.setSelected(true);
            mModeMirrorTv.setTextColor(Color.WHITE);
            mModeMirrorBTv.setSelected(false);
            mModeMirrorBTv.setTextColor(Color.parseColor("#666666"));

            mModeIOSTv.setSelected(false);
            mModeIOSTv.setTextColor(Color.parseColor("#666666"));
        } else if (HSTouchMapKeyManager.getInstance().MODE == 2) {
            mModeAndroidTv.setSelected(false);
            mModeAndroidTv.setTextColor(Color.parseColor("#666666"));

            mModeMirrorTv.setSelected(false);
            mModeMirrorTv.setTextColor(Color.parseColor("#666666"));

            mModeMirrorBTv.setSelected(true);
            mModeMirrorBTv.setTextColor(Color.WHITE);

            mModeIOSTv.setSelected(false);
            mModeIOSTv.setTextColor(Color.parseColor("#666666"));

        } else if (HSTouchMapKeyManager.getInstance().MODE == 3) {
            mModeAndroidTv.setSelected(false);
            mModeAndroidTv.setTextColor(Color.parseColor("#666666"));

            mModeMirrorTv.setSelected(false);
            mModeMirrorTv.setTextColor(Color.parseColor("#666666"));

            mModeMirrorBTv.setSelected(false);
            mModeMirrorBTv.setTextColor(Color.parseColor("#666666"));

            mModeIOSTv.setSelected(true);
            mModeIOSTv.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View view) {
        // The views are compared by reference, so only the four views found in initview act.
        if (view == mModeAndroidTv) {
            HSTouchMapKeyManager.getInstance().MODE = 0;
            // The field and the preference are set together, so reopening the dialog highlights
            // the same option.
            SharePerfenceUtils.getInstance().putValue("modekey", 0);
            // Only mode 0 sends this call to the SDK manager, passing the touch service and config
            // UUIDs, true and 0.
            MyApplication.getApplication().getmSdkManager().setCharacteristicNotification(HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG, true, 0);
            dismiss();
        } else if (view == mModeMirrorTv) {
            HSTouchMapKeyManager.getInstance().MODE = 1;
            SharePerfenceUtils.getInstance().putValue("modekey", 1);
            dismiss();
        } else if (view == mModeMirrorBTv) {
            HSTouchMapKeyManager.getInstance().MODE = 2;
            SharePerfenceUtils.getInstance().putValue("modekey", 2);
            dismiss();
        } else if (view == mModeIOSTv) {
            HSTouchMapKeyManager.getInstance().MODE = 3;
            SharePerfenceUtils.getInstance().putValue("modekey", 3);
            dismiss();
        }
    }

    private void setdevice() {
        DeviceType deviceType = MyApplication.getApplication().getDeviceType();
        // MUJA and PRO show both mirror options, and MINI and MShoulder hide them; any other type
        // keeps the layout's visibility.
        if (deviceType == DeviceType.MUJA || deviceType == DeviceType.PRO) {
            mModeMirrorTv.setVisibility(View.VISIBLE);
            mModeMirrorBTv.setVisibility(View.VISIBLE);
        } else if (deviceType == DeviceType.MINI || deviceType == DeviceType.MShoulder) {
            mModeMirrorTv.setVisibility(View.GONE);
            mModeMirrorBTv.setVisibility(View.GONE);

        }
    }
}
