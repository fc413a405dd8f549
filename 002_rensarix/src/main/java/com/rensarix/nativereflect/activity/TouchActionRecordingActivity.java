/*
 * Records touches drawn on a `LineView` and lets the user replay, inspect or discard them. Every
 * touch event on the view is passed to `TouchRecordHelp`, which holds the recorded
 * `HSTouchCommand` list. Play resets the drawing and replays the recording through a main-thread
 * `Handler` onto the same view. Save only logs the list, delete clears both the drawing and the
 * recording, and back leaves.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.manager.TouchRecordHelp;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.LineView;
import com.rensarix.sdk.touch.HSTouchCommand;

import java.util.LinkedList;

public class TouchActionRecordingActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private Button mPlayBt;
    private Button mSaveBt;
    private Button mDeleteBt;
    private View mBackView;
    private LineView mLineView;
    private TouchRecordHelp touchRecordHelp;
    private View mRootview;
    public static void startActivity(Context context){
        context.startActivity(new Intent(context,TouchActionRecordingActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touchactionrecording);
        touchRecordHelp=new TouchRecordHelp();
        initview();
        Utils.setStatusBarLightMode(this,getResources().getColor(R.color.colorMain),false);
    }

    private void initview() {
        mPlayBt=findViewById(R.id.play);
        mSaveBt=findViewById(R.id.save);
        mDeleteBt=findViewById(R.id.delete);
        mBackView=findViewById(R.id.back);
        mLineView=findViewById(R.id.line_view);
        mRootview=findViewById(R.id.root);
        mLineView.setOnTouchListener(this);
        mBackView.setOnClickListener(this);
        mPlayBt.setOnClickListener(this);
        mSaveBt.setOnClickListener(this);
        mDeleteBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==mPlayBt){
            // The drawing is cleared before replay so the replayed strokes don't overlap the old
            // ones. A false return from `play` means there was nothing to replay.
            mLineView.reset();
            boolean isSuccess=touchRecordHelp.play(new Handler(getMainLooper()),mLineView);
            if(!isSuccess){
                Toast.makeText(this,getString(R.string.no_record_data),Toast.LENGTH_SHORT).show();
            }
        }
        if(view==mSaveBt){
            LinkedList<HSTouchCommand> linkedList=touchRecordHelp.getActionList();
            // A null list means nothing has been recorded yet. Otherwise the commands are only
            // written to the log.
            if(linkedList==null){
                Toast.makeText(this,getString(R.string.no_record_data),Toast.LENGTH_SHORT).show();
                return;
            }
            Log.v("data",linkedList.toString());

        }
        if(view==mDeleteBt){
            mLineView.reset();
            touchRecordHelp.clear();
        }
        if(view==mBackView){
            onBackPressed();
        }
    }

    @Override
    public boolean onTouch(View v,MotionEvent event) {
        // Every event type is recorded, including down, move and up, before the result of the
        // activity's own `onTouchEvent` is returned as the listener's consumed flag.
        touchRecordHelp.record(event);
        return super.onTouchEvent(event);
    }
}
