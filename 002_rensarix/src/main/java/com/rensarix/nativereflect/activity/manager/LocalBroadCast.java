/*
 * Wraps this app's in-process LocalBroadcastManager so that one receiver can be registered for any
 * number of action strings and unregistered later. The constants are shared action and extra
 * names.
 */
package com.rensarix.nativereflect.activity.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadCast {
    private LocalBroadcastManager broadcastManager ;
    public LocalBroadCast(Context context){
        broadcastManager =LocalBroadcastManager.getInstance(context);
    }
    public static final String TOUCH_DATA_INFO ="com.rensarix.touchdata";
    public static final String DEVICE_NAME_INFO ="com.rensarix.devicename";
    public static final String BATTERY_INFO ="com.rensarix.battery";
    public static final String FW_VERSION_INFO ="com.rensarix.fwversion";
    public static final String BLUETOOTH_DEVICE_STATUS="com.rensarix.blestatus";
    public static final  String DEVICE="device";
    public static final  String DATA="data";
    public static final String Touch_Action="touchaction";
    public static final String LOW_POWER="devicelowpower";


    public void register(BroadcastReceiver broadcastReceiver,String ...broadcasts){
        // With no actions passed, the receiver is not registered at all. Otherwise all the given
        // actions go into one filter, so this receiver gets each of them.
        if(broadcasts!=null&&broadcasts.length>0){
            IntentFilter intentFilter=new IntentFilter();
            for(int i=0;i<broadcasts.length;i++){
                intentFilter.addAction(broadcasts[i]);
            }
            broadcastManager.registerReceiver(broadcastReceiver,intentFilter);
        }
    }

    public void unregister(BroadcastReceiver broadcastReceiver){
        // LocalBroadcastManager drops the receiver from every filter it was registered with,
        // including those from separate register calls.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;

    }

}
