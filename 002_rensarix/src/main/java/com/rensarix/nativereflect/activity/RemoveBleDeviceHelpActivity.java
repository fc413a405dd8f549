/*
 * Shows a help image on removing a Bluetooth device, with a back control and a control that opens
 * the system Bluetooth settings. The image is chosen once in onCreate from the application's isCn
 * flag.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.Utils;

public class RemoveBleDeviceHelpActivity extends Activity implements View.OnClickListener {

    private View mBackView;

    private View mGobleSettingView;

    private ImageView mImageView;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RemoveBleDeviceHelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_bledevice_help);

        mBackView = findViewById(R.id.backbt);
        mGobleSettingView = findViewById(R.id.goblesetting);
        mImageView = findViewById(R.id.img);

        mBackView.setOnClickListener(this);
        mGobleSettingView.setOnClickListener(this);
        // isCn picks the remove_ble image, otherwise the remove_ble_en image; this is decided only
        // at creation.
        if (MyApplication.getApplication().isCn()) {
            mImageView.setImageResource(R.drawable.remove_ble);
        } else {
            mImageView.setImageResource(R.drawable.remove_ble_en);
        }
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), false);
    }


    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            onBackPressed();
        } else if (v == mGobleSettingView) {
            // Opens the platform Bluetooth settings screen; this activity stays open beneath it.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }


}
