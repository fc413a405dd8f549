/*
 * Filters raw touch samples so each mapped key code sees a consistent start, continue and end
 * sequence. optimize maps the coordinates to a key code through HSTouchMapKeyManager. It then
 * consults two shared tables: per-pointer TouchData and per-key state, where states 0, 1 and 2 are
 * recorded and 2 marks a finished touch. It returns the action to forward, possibly rewritten, or
 * -1 to drop the sample. clear empties both tables.
 */
package com.rensarix.sdk.touch;

import android.os.Handler;
import android.os.HandlerThread;

import com.rensarix.sdk.util.HSTouchMapKeyManager;

import java.util.HashMap;

/**
 * 触屏数据优化
 * 按触点和按键码记录状态，返回需要分发的动作，-1 表示丢弃
 */
public class HSTouchDataOptimize implements Runnable{
    private static HSTouchDataOptimize instance;
    private HashMap<Integer,TouchData>id2point = new HashMap<>();
    private HashMap<Integer,Integer> keyCode2state = new HashMap<>();
    private HandlerThread handlerThread;
    private Handler mHandler;
    public static HSTouchDataOptimize getInstance(){
        if(instance == null)instance = new HSTouchDataOptimize();
        return instance;
    }


    /**
     * Starts a looper thread named "check" and posts this object to it; run is empty, so that task
     * does nothing.
     */
    public HSTouchDataOptimize(){
        handlerThread = new HandlerThread("check");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        mHandler.post(this);

    }

    public int optimize(int pointerId, int rawX, int rawY, int action){
        int keyCode = HSTouchMapKeyManager.getInstance().makeKeycodebyRawData(rawX,rawY);


        switch (action){
            case 0:
                // A first start on a key with no recorded state passes through unchanged.
                if(keyCode2state.get(keyCode)== null){
                    TouchData touchData = new TouchData(rawX,rawY,action,keyCode);
                    keyCode2state.put(keyCode,0);
                    id2point.put(pointerId,touchData);
                    return action;
                }else{
                    // A second start on a key still in state 0 or 1 ends that key instead. For
                    // example, pointer 3 starts on key K and gets 0; pointer 4 then starts on K,
                    // so K becomes 2 and 2 is returned without recording pointer 4.
                    if(keyCode2state.get(keyCode) ==0||keyCode2state.get(keyCode)==1){
                        keyCode2state.put(keyCode,2);
                        return 2;
                    }
                    else{
                        TouchData touchData = new TouchData(rawX,rawY,action,keyCode);
                        keyCode2state.put(keyCode,0);
                        id2point.put(pointerId,touchData);
                        return action;
                    }

                }

            case 1:
                // A continue from an unknown pointer is promoted to a start, so the key gets a
                // beginning.
                if(id2point.get(pointerId) == null){
                    TouchData touchData = new TouchData(rawX,rawY,0,keyCode);
                    keyCode2state.put(keyCode,0);
                    id2point.put(pointerId,touchData);
                    return 0;
                }
                else if(id2point.get(pointerId).state != 2){
                    id2point.get(pointerId).state = 1;
                    // Uses the key stored when the pointer started, not the key under the current
                    // coordinates.
                    keyCode2state.put(id2point.get(pointerId).keyCode,1);
                    return action;
                }else {
                    // 触点已结束，按新的按键码重新开始
                    id2point.get(pointerId).state = 0;
                    id2point.get(pointerId).keyCode = keyCode;
                    keyCode2state.put(keyCode,0);
                    return 0;
                }
            case 2:
                // Ends are dropped for unknown pointers and for pointers already ended, so a
                // pointer reports at most one end until it restarts.
                if(id2point.get(pointerId) == null){
                    return -1;
                }
                if(id2point.get(pointerId).state == 2){
                    return -1;
                }
                id2point.get(pointerId).state = 2;
                keyCode2state.put(id2point.get(pointerId).keyCode,2);
                return 2;
            default:
                return -1;
        }
    }
    public void clear(){
        id2point.clear();
        keyCode2state.clear();
    }
    @Override
    public void run() {
    }

    /**
     * Per-pointer record of the starting coordinates, its latest state and the key that state
     * applies to.
     */
    class TouchData{
         int x;
         int y;
         int state;
         int keyCode;

        public TouchData(int x,int y,int state,int keyCode) {
            this.x = x;
            this.y = y;
            this.state = state;
            this.keyCode = keyCode;
        }
    }
}
