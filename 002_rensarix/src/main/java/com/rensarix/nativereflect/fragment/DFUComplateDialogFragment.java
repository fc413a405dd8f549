/*
 * Shows a non-cancelable completion dialog with a reboot illustration chosen by locale. show()
 * stores an optional FragmentCallback. onCreateView loads the Chinese or English image through
 * Glide and wires both the image and the finish button to the same action: report true to the
 * callback if one is set, then dismiss. onStart fixes the window to a centered box three quarters
 * of the screen wide, with its height at 62/45 of that width.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.FragmentCallback;

public class DFUComplateDialogFragment extends DialogFragment {

    /**
     * Key under which show() adds the dialog to the FragmentManager.
     */
    public static final String TAG = DeviceConnectDialogFragment.class.getName();
    private FragmentCallback fragmentCallback;

    public static void show(FragmentManager fragmentManager, FragmentCallback fragmentCallback) {
        DFUComplateDialogFragment dialog = new DFUComplateDialogFragment();
        dialog.fragmentCallback = fragmentCallback;
        dialog.show(fragmentManager, TAG);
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


        // Three quarters of the screen's pixel width: a 1080-pixel-wide screen gives 810.
        params.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;

        // Height is derived from the width rather than the screen height, so the box keeps the
        // same 45:62 shape on every screen; 810 gives 810 * 62 / 45 = 1116 pixels, with integer
        // division dropping any fraction.
        params.height = params.width * 62 / 45;

        window.setAttributes(params);

//点击外部不可取消显示
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialogfragment_dfucomplate, container, false);

        ImageView imageView = layout.findViewById(R.id.image);

        // isCn() chooses between the dfu_reboot and dfu_reboot_en drawables.
        if (MyApplication.getApplication().isCn()) {
            Glide.with(this).load(R.drawable.dfu_reboot).into(imageView);
        } else {
            Glide.with(this).load(R.drawable.dfu_reboot_en).into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; a dialog recreated by the system has none, so a tap
                // then only closes it.
                if (fragmentCallback != null) {
                    fragmentCallback.onResult(true);

                }
                DFUComplateDialogFragment.this.dismiss();

            }
        });
        // Tapping finish has the same outcome as tapping the image. Unlike the tips dialog, this
        // dialog reports the result before dismissing.
        layout.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentCallback != null) {
                    fragmentCallback.onResult(true);
                }
                DFUComplateDialogFragment.this.dismiss();
            }
        });

        return layout;

    }


}
