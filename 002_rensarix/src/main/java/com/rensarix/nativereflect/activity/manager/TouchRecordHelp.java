/*
 * Records one touch gesture as RecordEvent copies, then either replays it onto a view or turns it
 * into HSTouchCommand offsets. record appends events until an ACTION_UP is stored. play runs a
 * loop on its own background thread that posts each event back to the caller's handler 20 ms
 * apart. getActionList converts positions and times to values relative to the first event. clear
 * empties the list so that a new gesture can be recorded.
 */
package com.rensarix.nativereflect.activity.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.rensarix.nativereflect.bean.RecordEvent;
import com.rensarix.sdk.touch.HSTouchCommand;

import java.util.LinkedList;

public class TouchRecordHelp {
    private LinkedList<RecordEvent>motionEventList=new LinkedList<>();
    /**
     * Started in the constructor. play's sleep loop runs here so that the thread of the caller's
     * handler never waits.
     */
    private HandlerThread mThread =new HandlerThread("");
    private Handler mHandler;
    public TouchRecordHelp(){
        mThread.start();
        mHandler=new Handler(mThread.getLooper());
    }

    public void record(MotionEvent event){
        Log.v("xxxxx",event.toString());
        // stop recording once the gesture has ended
        if(!motionEventList.isEmpty()&&motionEventList.get(motionEventList.size()-1).getAction()==MotionEvent.ACTION_UP){
            return;
        }
        // Only plain values are kept, because the framework may recycle a MotionEvent after
        // dispatch.
        RecordEvent rcordEvent=new RecordEvent(event.getAction(),event.getX(),event.getY(),event.getEventTime(),event.getDownTime());
        motionEventList.add(rcordEvent);
    }

    public boolean play(final Handler mainHandler, final View view){
        if(motionEventList!=null&&!motionEventList.isEmpty()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<motionEventList.size();i++){
                        try {
                            // Replay spacing is a fixed 20 ms, not the recorded times: a 10-event
                            // gesture replays in about 200 ms, whatever its real length.
                            Thread.sleep(20);
                        }catch (Exception e){

                        }
                        final RecordEvent currentEvent=motionEventList.get(i);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A new event is built from the stored down time, event time,
                                // action and coordinates. The final 0 is the meta state.
                                MotionEvent ev=MotionEvent.obtain(currentEvent.getDownTime(),currentEvent.getEventTime(),currentEvent.getAction(),currentEvent.getX(),currentEvent.getY(),0);
                                // Runs on the looper of mainHandler, since view dispatch must
                                // happen on the view's thread.
                                view.dispatchTouchEvent(ev);
                            }
                        });
                    }
                }
            });
            return true;
        }
        return false;
    }

    public void clear(){
        motionEventList.clear();
    }
    public LinkedList<HSTouchCommand> getActionList(){
        if(motionEventList!=null&&!motionEventList.isEmpty()){
            LinkedList<HSTouchCommand>actionList=new LinkedList<>();
            long startTime=0;
            float startX=0;
            float startY=0;
            for(int i=0;i<motionEventList.size();i++){
                RecordEvent rcordEvent = motionEventList.get(i);
                if(i==0){
                    startTime=rcordEvent.getEventTime();
                    startX=rcordEvent.getX();
                    startY=rcordEvent.getY();
                }
                // offsets relative to the first recorded event
                long delta=rcordEvent.getEventTime()-startTime;
                int movex=(int) (rcordEvent.getX()-startX);
                int movey=(int) (rcordEvent.getY()-startY);
                actionList.add(HSTouchCommand.makeCommand(0,0,rcordEvent.getAction(),movex,movey,delta,0,0L));
            }
            return actionList;
        }
        // Returns null, not an empty list, when nothing was recorded, so callers must check for
        // it.
        return null;

    }


}
