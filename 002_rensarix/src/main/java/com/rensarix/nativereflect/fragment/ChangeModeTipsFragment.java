/*
 * Shows a non-cancelable tip dialog, three quarters of the screen wide, about changing the device
 * mode. show() stores an optional FragmentCallback in a field. onCreateView picks the content from
 * the application's device type: MINI shows only the mini_tips text, and any other type shows the
 * change_mode text with an animated image loaded through Glide. Tapping the sure button, or the
 * image when it is shown, dismisses the dialog and reports true to the callback if one is set.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.FragmentCallback;
import com.rensarix.nativereflect.utils.DeviceType;

public class ChangeModeTipsFragment extends DialogFragment {

    public static final String TAG = DeviceConnectDialogFragment.class.getName();
    private FragmentCallback fragmentCallback;

    private ImageView mAnimIv;
    private TextView mContentTv;

    /**
     * Returns the shown instance to the caller. The callback lives in a field, not a Bundle, so a
     * dialog recreated by the system has none; the null checks in the click handlers allow for
     * that.
     */
    public static ChangeModeTipsFragment show(FragmentManager fragmentManager, FragmentCallback fragmentCallback) {
        ChangeModeTipsFragment changeModeFragment = new ChangeModeTipsFragment();
        changeModeFragment.fragmentCallback = fragmentCallback;
        changeModeFragment.show(fragmentManager, TAG);
        return changeModeFragment;
    }

    /**
     * 调整dialog的大小
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        //设置居中显示
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.CENTER;


        // Width is three quarters of the screen's pixel width using integer arithmetic: a
        // 1080-pixel-wide screen gives 1080 * 3 / 4 = 810.
        params.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;

        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        window.setAttributes(params);
//点击外部不可取消显示
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_changemode, container, false);
        mAnimIv = layout.findViewById(R.id.image);
        mContentTv = layout.findViewById(R.id.text);
        layout.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the result is reported after, so the callback
                // runs while this dialog is already closing.
                ChangeModeTipsFragment.this.dismiss();
                if (fragmentCallback != null) {
                    fragmentCallback.onResult(true);
                }
            }
        });
        // The device type is read from the application every time the view is created, so a
        // recreated dialog follows the current type.
        if (MyApplication.getApplication().getDeviceType() == DeviceType.MINI) {
            mAnimIv.setVisibility(View.GONE);
            mContentTv.setText(getResources().getString(R.string.mini_tips));
        } else {
            mAnimIv.setVisibility(View.VISIBLE);
            mContentTv.setText(getResources().getString(R.string.change_mode));
            if (MyApplication.getApplication().isCn()) {
                // Glide.with(this) ties the load to this fragment's lifecycle, so the request
                // stops when the fragment is destroyed.
                Glide.with(this).load(R.drawable.change_ios).into(mAnimIv);
            } else {
                Glide.with(this).load(R.drawable.change_ios).into(mAnimIv);
            }
            // This listener is set only in the non-MINI branch, where the image is visible; it
            // does the same as the sure button.
            mAnimIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeModeTipsFragment.this.dismiss();
                    if (fragmentCallback != null) {
                        fragmentCallback.onResult(true);
                    }
                }
            });
        }
        return layout;
    }
}
