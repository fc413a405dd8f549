package com.rensarix.nativereflect.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.rensarix.nativereflect.R;

/**
 * Countdown shown on a verify-code view, one tick per second on the main looper.
 */
public class VerifyCodeTimeAnim  {
    private int time = 0;

    private Handler handler;
    private Context mContext;
    private TextView textView;
    public boolean isEnable(){
        return time <= 0;
    }
    public void begin(){
        //发送消息
        time=60;
        // Removing pending ticks stops a restart from running two countdowns. The first tick runs
        // at once.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);

    }

    public VerifyCodeTimeAnim(Context context){
        mContext = context;
        handler = new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // With no view set the chain stops while time stays above zero, so isEnable()
                // keeps returning false.
                if(textView!=null){
                    if(time==0){
                        textView.setText(mContext.getString(R.string.login_get_verify));
                        textView.setEnabled(true);
                    }else {
                        textView.setEnabled(false);
                        // Shows 60s first and 1s last; the label returns one second after that.
                        textView.setText( time + "s");
                        time--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        };
    }








    public void setView(TextView textView) {
        this.textView=textView;
    }
}
