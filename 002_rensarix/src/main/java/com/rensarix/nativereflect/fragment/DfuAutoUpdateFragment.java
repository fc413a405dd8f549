/*
 * Shows a centred update prompt whose text and UpdateAppBean are set before showing; the confirm
 * view opens the firmware update screen with that bean, and either button closes the dialog.
 */
package com.rensarix.nativereflect.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.DfuNotificationActivity;
import com.rensarix.nativereflect.bean.UpdateAppBean;

public class DfuAutoUpdateFragment extends DialogFragment implements View.OnClickListener {
    public final static String TAG = DfuAutoUpdateFragment.class.getName();

    /**
     * Must be set before the view is created; initview copies it into the text view once.
     */
    private String updatecontent;

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }

    private View mLayout;

    private TextView mSureTv;
    private TextView mCancelBt;
    private Handler mMainHandler;

    private TextView mUpdateContent;
    private UpdateAppBean fwNewBean;


    /**
     * Passed unchanged to DfuNotificationActivity when the user confirms; set it before the dialog
     * can be clicked.
     */
    public void setFwNewBean(UpdateAppBean fwNewBean) {
        this.fwNewBean = fwNewBean;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Outside taps do not close the dialog. onStart expects getDialog, its window and
        // getActivity to be non-null.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams dialogParams = window.getAttributes();
        dialogParams.gravity = Gravity.CENTER;
        // Three-quarters of the screen width: on a 1080-pixel display, 3 * 1080 / 4 = 810 pixels.
        dialogParams.width = 3 * getResources().getDisplayMetrics().widthPixels / 4;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(dialogParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout root gets no parent-derived params.
        mLayout = inflater.inflate(R.layout.fragment_updatefw, null);
        initview();
        return mLayout;
    }

    private void initview() {
        mUpdateContent = mLayout.findViewById(R.id.updatecontent);
        mCancelBt = mLayout.findViewById(R.id.button);
        mSureTv = mLayout.findViewById(R.id.sure);

        mCancelBt.setOnClickListener(this);
        mSureTv.setOnClickListener(this);

        mUpdateContent.setText(updatecontent);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view launches the update screen; dismiss runs after every click,
        // confirm included.
        if (mSureTv == v) {
            DfuNotificationActivity.startActivity(getActivity(), fwNewBean);
        }
        this.dismiss();
    }
}
