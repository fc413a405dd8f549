package com.rensarix.nativereflect.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * 监听USB插拔的管理类
 */

public class UsbStateChangeManager {
    private Context context;
    private static final String TAG="UsbStateChangeManager";
    private UsbManager usbManager;
    private IntentFilter intentFilter;
    /**
     * The receiver's switch and initFilter both use this action, so this broadcast is received and
     * handled.
     */
    public static final String ACTION_START_ACTIVE="com.rensarix.nativereflect.action";
    // Accessory is attached
    private static final int ATTACH = 0;
    // Accessory is detached
    private static final int DETACH = 1;
    // Device is attached
    private static final int DEVICE_ATTACH = 2;
    // Device is detached
    private static final int DEVICE_DETACH = 3;

    // App's own broadcast action received
    private static final int DEVICE_ACTIVE = 5;

    /**
     * USB_STATE broadcast received.
     */
    private static final int DEVICE_STATE = 4;

    // Usb state changed intent
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    // Boolean extra indicating whether USB is connected or disconnected
    public static final String USB_CONNECTED = "connected";
    // Boolean extra indicating whether USB is configured
    public static final String USB_CONFIGURED = "configured";
    // Boolean extra indicating whether USB data is unlocked
    public static final String USB_DATA_UNLOCKED = "unlocked";

    /**
     * Extra keys read from the USB_STATE broadcast. Each is logged as a boolean, false when
     * absent.
     */
    public static final String USB_FUNCTION_MTP = "mtp";
    public static final String USB_FUNCTION_PTP = "ptp";
    public static final String USB_FUNCTION_RNDIS = "rndis";
    public static final String USB_FUNCTION_MIDI = "midi";
    public static final String USB_FUNCTION_ADB = "adb";
    public static final String USB_FUNCTION_NONE = "none";
    public static final String USB_FUNCTION_ACCESSORY = "accessory";
    public static final String USB_FUNCTION_AUDIO_SOURCE = "audio_source";

    private BroadcastReceiver receiver;

    public UsbStateChangeManager(Context context)
    {
        this.context=context;
    }

    /**
     * initReceive must run first, because initFilter registers the receiver field, which stays
     * null until initReceive sets it. Each call builds and registers a new receiver.
     */
    public void register()
    {
        initReceive();
        initFilter();
    }
    public void unregister()
    {

    }

    private void initReceive()
    {
        // The first switch maps the action to one of the constants above, and the second switch
        // handles each of them. Unlisted actions keep -1, and only the action name is logged.
        this.receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action=intent.getAction();
                if (action==null) return;

                Log.v(TAG,action);
                // Logged only when the intent carries this extra.
                if (intent.hasExtra("permission"))
                {
                    Log.v(TAG,intent.getBooleanExtra("permission",false)+"");
                }

                int type = -1;
                switch (action){
                    case UsbManager.ACTION_USB_ACCESSORY_ATTACHED:
                        type = ATTACH;
                        break;
                    case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
                        type = DETACH;
                        break;
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        type = DEVICE_ATTACH;
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        type = DEVICE_DETACH;
                        break;
                    case ACTION_USB_STATE:
                        type = DEVICE_STATE;
                        break;
                    case ACTION_START_ACTIVE:
                        type = DEVICE_ACTIVE;
                        break;
                    default:
                        break;
                }
                switch (type){
                    case ATTACH:
                        // When the extra is absent, "null" is logged.
                        UsbAccessory attachedAccessory = intent.getParcelableExtra("accessory");
                        Log.v(TAG,attachedAccessory+"");
                        break;
                    case DETACH:
                        UsbAccessory detachedAccessory = intent.getParcelableExtra("accessory");
                        Log.v(TAG,detachedAccessory+"");
                        break;
                    case DEVICE_ATTACH:
                        Log.v(TAG,"插入USB设备");
                        break;
                    case DEVICE_DETACH:
                        UsbDevice usbDevice = intent.getParcelableExtra("device");
                        Log.v(TAG,"拔出usb设备");
                        break;
                    case DEVICE_STATE:
                        Log.v(TAG,"connected : "+ intent.getBooleanExtra(USB_CONNECTED,false));
                        Log.v(TAG,"configured : "+ intent.getBooleanExtra(USB_CONFIGURED,false));
                        Log.v(TAG,"function_adb : "+ intent.getBooleanExtra(USB_FUNCTION_ADB,false));
                        Log.v(TAG,"function_rndis : "+ intent.getBooleanExtra(USB_FUNCTION_RNDIS,false));
                        Log.v(TAG,"function_mtp : "+ intent.getBooleanExtra(USB_FUNCTION_MTP,false));
                        Log.v(TAG,"usb_function_ptp : "+ intent.getBooleanExtra(USB_FUNCTION_PTP,false));
                        Log.v(TAG,"function_audio_source : "+ intent.getBooleanExtra(USB_FUNCTION_AUDIO_SOURCE,false));
                        Log.v(TAG,"function_midi : "+ intent.getBooleanExtra(USB_FUNCTION_MIDI,false));
                        Log.v(TAG,"usbDevice : "+ intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                        Log.v(TAG,"function_accessory : "+ intent.getBooleanExtra(USB_FUNCTION_ACCESSORY,false));
                        break;

                    case DEVICE_ACTIVE:
                        // Logs the int "action" extra, or -1 if it is absent.
                        Log.v(TAG,"aciondata : "+ intent.getIntExtra("action",-1));
                        break;

                    default:
                        break;


                }

            }
        };
    }

    private void initFilter()
    {
        this.intentFilter=new IntentFilter();
        this.intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        this.intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        this.intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        this.intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        this.intentFilter.addAction(ACTION_USB_STATE);

        this.intentFilter.addAction(ACTION_START_ACTIVE);

        this.context.registerReceiver(receiver,this.intentFilter);
    }
}
