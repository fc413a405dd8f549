/*
 * Shows a tips image with a single confirm button that closes the dialog. Outside taps are
 * ignored, and the image loads through Glide tied to this fragment's lifecycle.
 */
package com.rensarix.nativereflect.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

public class FwUpdateTipsDialogFragment extends DialogFragment implements View.OnClickListener {
    public final static String TAG = FwUpdateTipsDialogFragment.class.getName();

    private View mLayout;

    private ImageView mTopiv;
    private TextView mSureTv;

    @Override
    public void onStart() {
        super.onStart();
        // Expects getDialog, its window and getActivity to be non-null, which holds only while the
        // fragment is shown as a dialog.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams dialogParams = window.getAttributes();
        dialogParams.gravity = Gravity.CENTER;
        // Three-quarters of the screen width: a 720-pixel display gives 3 * 720 / 4 = 540 pixels.
        dialogParams.width = 3 * getResources().getDisplayMetrics().widthPixels / 4;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(dialogParams);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before inflation because window features must be set before the dialog
        // receives its content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayout = inflater.inflate(R.layout.dialogfragment_fwupdatetips, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        mTopiv = mLayout.findViewById(R.id.tips_image);
        mSureTv = mLayout.findViewById(R.id.sure);
        mSureTv.setOnClickListener(this);

        // Both branches load the same drawable, so the language setting does not change the image.
        if (MyApplication.getApplication().isCn()) {
            Glide.with(this).load(R.drawable.fw_5_tips).into(mTopiv);
        } else {
            Glide.with(this).load(R.drawable.fw_5_tips).into(mTopiv);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (mSureTv == v) {
            dismiss();
        }
    }
}
