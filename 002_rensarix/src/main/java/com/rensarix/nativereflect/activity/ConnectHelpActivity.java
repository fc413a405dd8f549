/*
 * Help screen for connection trouble that only routes taps. Back closes it, one button opens the
 * system Bluetooth settings, and the other two start KefuActivity and RemoveBleDeviceHelpActivity.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.Utils;

public class ConnectHelpActivity extends Activity implements View.OnClickListener {

    private View mBackBt;
    private View mOpenBleBt;
    private View mChatBt;
    private View mUnpairBt;
    /**
     * Starts the screen from any Context, with no extras and no result expected.
     */
    public static void startActivity(Context context){
        Intent intent=new Intent(context,ConnectHelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_help);

        mBackBt=findViewById(R.id.backbt);
        mOpenBleBt=findViewById(R.id.openble);
        mChatBt=findViewById(R.id.chat);
        mUnpairBt=findViewById(R.id.gounpair);

        mBackBt.setOnClickListener(this);
        mOpenBleBt.setOnClickListener(this);
        mChatBt.setOnClickListener(this);
        mUnpairBt.setOnClickListener(this);

        Utils.setStatusBarLightMode(this,this.getResources().getColor(R.color.colorMain),false);
    }

    @Override
    public void onClick(View v) {
        if(v==mBackBt){
            onBackPressed();
        }else if(v==mOpenBleBt){
            // Uses the standard settings action, so the platform's Bluetooth page opens outside
            // this app and back returns here.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }else if(v==mChatBt){
            KefuActivity.startActivity(this);
        }else if(v==mUnpairBt){
            RemoveBleDeviceHelpActivity.startActivity(this);
        }
    }
}
