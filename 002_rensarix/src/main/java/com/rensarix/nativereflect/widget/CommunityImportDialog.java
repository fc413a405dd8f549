/*
 * Shows a centered dialog with an image loaded from a URL and two text buttons. The constructor
 * only stores the URL. onCreate inflates the layout, finds the views and starts the Glide load
 * into the image view. onStart resizes and places the window each time the dialog is shown. A tap
 * on either button dismisses the dialog.
 */
package com.rensarix.nativereflect.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rensarix.nativereflect.R;
import com.rensarix.sdk.util.HSUtils;

public class CommunityImportDialog extends Dialog implements View.OnClickListener {

    private ImageView mImage;
    private TextView mCancelTv, mSureTv;
    private String imageUrl;

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // The window background is replaced with a transparent one, so only the inflated layout is
        // visible and the default dialog frame does not show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] screenSize = HSUtils.getScreenSize(getContext());
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Uses three quarters of the first value from HSUtils.getScreenSize; for example, 1080
        // gives 810, because the multiplication happens before the integer division.
        attributes.width = screenSize[0] * 3 / 4;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // A tap outside the window dismisses the dialog.
        setCanceledOnTouchOutside(true);
    }

    public CommunityImportDialog(Context context, String imgUrl) {
        super(context);
        imageUrl = imgUrl;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_import_dialog);
        mImage = findViewById(R.id.image);
        mCancelTv = findViewById(R.id.cancel);
        mSureTv = findViewById(R.id.sure);
        // Glide shows the load_icon placeholder until the image at imageUrl has loaded, so the
        // view is never blank while the request is in progress.
        Glide.with(getContext()).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.load_icon)).into(mImage);
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelTv) {
            dismiss();
        } else if (v == mSureTv) {
            dismiss();
        }
    }
}
