/*
 * Keeps the last state of each touch ID and adjusts incoming states in optimize. When built with
 * isR, a watchdog thread also runs: every 100 ms it sends state 2 through the characteristic
 * handle for any point left in state 0 or 1 longer than 100 ms. The two sides share the point
 * array: optimize refreshes a point's time and clears its sent flag, and the watchdog sets the
 * flag after sending, so each stale point goes out once.
 */
package com.rensarix.sdk.touch;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.rensarix.sdk.HSManager;

public class HSAsynRDeviceLeakPointOptimize implements  Runnable{
    private Thread mThread;
    private volatile boolean mThreadFlag=true;
    private HSCharacteristHandle characteristHandle;
    /**
     * Indexed by touch ID, so IDs must be 0 to 31.
     */
    private TouchPoint[] touchPointArrays=new TouchPoint[32];
    private static HSAsynRDeviceLeakPointOptimize instance;




    private HSAsynRDeviceLeakPointOptimize(HSCharacteristHandle characteristHandle,boolean isR){
        this.characteristHandle=characteristHandle;
        if(isR){
            mThread =new Thread(this);
            mThread.start();
        }

    }
    /**
     * The first call fixes the handle and whether the thread starts; later arguments are ignored.
     */
    public static HSAsynRDeviceLeakPointOptimize getInstance(HSCharacteristHandle characteristHandle,boolean isR){
        if (instance == null) {
            instance = new HSAsynRDeviceLeakPointOptimize(characteristHandle,isR);
        }
        return instance;
    }


    public void stop(){
        mThreadFlag=false;
    }

    /**
     * Returns the state to use, or -1. For example, for one ID: a 1 with nothing stored gives 0,
     * the next 1 gives 1, another 1 matches and returns 1 with a refreshed time, and then a 0
     * gives 2.
     */
    public int optimize(int touchID,int x,int y, int state){
        TouchPoint touchPoint=new TouchPoint(touchID,x,y,state,System.currentTimeMillis());
        // A match compares ID and state only, returns 1 whatever the state, and leaves the stored
        // coordinates unchanged.
        if(touchPointArrays[touchID]!=null&&touchPoint.equals( touchPointArrays[touchID])){
            touchPointArrays[touchID].time=System.currentTimeMillis();
            touchPointArrays[touchID].setSendFlag(false);
            return 1;
        }else{
            if(state==0){
                if (touchPointArrays[touchID]!=null){
                    if (touchPointArrays[touchID].state==1){
                        touchPoint=new TouchPoint(touchID,x,y,2,System.currentTimeMillis());
                        state=2;
                    }
                    else if (touchPointArrays[touchID].state == 0) {
                        state = -1;
                    }
                }
            }else if (state==1){
                if (touchPointArrays[touchID] == null || touchPointArrays[touchID].state == 2) {
                    touchPoint =  new TouchPoint(touchID,x,y,0,System.currentTimeMillis());
                    state = 0;
                }
            }else if(state ==2){
                if (touchPointArrays[touchID] == null || touchPointArrays[touchID].state == 2) {
                    state = -1;
                }
            }
        }
        // The adjusted point is stored even when -1 is returned.
        touchPointArrays[touchID]=touchPoint;
        return state;
    }

    class  TouchPoint{
        int touchID;
        int x;
        int y;
        int state;
        long time;
        boolean sendFlag =false;

        public boolean isSendFlag() {
            return sendFlag;
        }

        public void setSendFlag(boolean sendFlag) {
            this.sendFlag = sendFlag;
        }

        public TouchPoint(int touchID, int x, int y, int state,long time){
            this.touchID=touchID;
            this.x=x;
            this.y=y;
            this.state=state;
            this.time=time;
            sendFlag=false;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj==null){
                return false;
            }
            if(obj instanceof HSAsynRDeviceLeakPointOptimize.TouchPoint){
                TouchPoint point=(TouchPoint) obj;
                if(point.touchID==this.touchID && point.state==this.state){
                    return true;
                }
            }
            return false;
        }
    }


    @Override
    public void run() {
        TouchPoint pointTemp;
    while (mThreadFlag){
        BluetoothDevice[] devices = HSManager.getInstance().getConnectedDevice();
        if (devices!=null&&devices.length>0&&devices[0]!=null){
            String s=devices[0].getName();
        // The name check is case-insensitive; a match sleeps 10 s and returns, ending the watchdog
        // for good.
        if (!TextUtils.isEmpty(s)&&(s.toLowerCase().contains("shoulder")||s.toLowerCase().contains("mini"))){
        try {
            Thread.sleep(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
            return;
        }

        }
        for (int i=0;i<touchPointArrays.length;i++){
            pointTemp=touchPointArrays[i];
            if(pointTemp!=null){
                long time=pointTemp.time;
                int state=pointTemp.state;
                // Points already sent are skipped until optimize refreshes them.
                if(pointTemp.isSendFlag()){
                    continue;
                }
                if(state== 0||state==1){
                    if((time-System.currentTimeMillis())<-100){
                        characteristHandle.sendPoint(pointTemp.touchID,pointTemp.x,pointTemp.y,2,(byte) 0);
                        pointTemp.setSendFlag(true);
                    }
                }
            }
        }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    }
}
