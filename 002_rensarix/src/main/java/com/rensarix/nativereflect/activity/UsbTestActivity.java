/*
 * Diagnostic screen that shows USB state. On creation it reads the attached accessories and
 * devices from `UsbManager` and shows them in a toast. Between `onResume` and `onPause` a
 * broadcast receiver listens for accessory and device attach or detach and for the USB_STATE
 * broadcast. It appends each event's details to a `StringBuilder` that is mirrored into the text
 * view and the log. Each resume starts with an empty log and a new receiver, which the next
 * `onPause` unregisters.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.rensarix.nativereflect.R;

import java.util.HashMap;

public class UsbTestActivity extends Activity {
    private TextView mText;
    public static void startActivity(Context context){
        context.startActivity(new Intent(context,UsbTestActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_test);
        // The accessory array and device map are joined into one string only for the toast.
        // `mText` is assigned afterwards, so nothing here writes to the text view.
        usbManager= (UsbManager) getSystemService(Context.USB_SERVICE);
       UsbAccessory[] usbAccessories= usbManager.getAccessoryList();
       HashMap<String,UsbDevice> stringDeviceHashMap= usbManager.getDeviceList();
       Toast.makeText(this,""+usbAccessories+" "+stringDeviceHashMap,Toast.LENGTH_LONG).show();
       mText=findViewById(R.id.text);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears text collected during earlier foreground periods; the view itself is only
        // refreshed by the next `addText`.
        builder.delete(0,builder.length());
        receiver=new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String action=intent.getAction();
                addText("action : "+action);
                // The permission flag is logged only when the intent actually carries that extra,
                // so a missing extra is never shown as false.
                if(intent.hasExtra(UsbManager.EXTRA_PERMISSION_GRANTED)){
                    boolean permissionsGranted=intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false);
                    addText("permissionGranted : "+permissionsGranted);
                }
                // The action string is first mapped to a small code, with -1 for anything
                // unmatched, and the second switch then picks what to print. For example, a
                // USB_STATE broadcast maps to 4 and prints each flag.
                int event=-1;
                switch (action){
                    case UsbManager.ACTION_USB_ACCESSORY_ATTACHED:
                        event=0;
                        break;
                    case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
                        event=1;
                        break;
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        event=2;
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        event=3;
                        break;
                    case ACTION_USB_STATE:
                        event=4;
                        break;
                }
                // Attach and detach of an accessory share one branch that prints the accessory
                // extra. Device attach prints only the action, and device detach prints the device
                // extra.
                switch (event){
                    case 0:
                    case 1:
                        UsbAccessory usbAccessory=intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        addText(usbAccessory.toString());
                        break;
                    case 2:
                        addText(action);
                        break;
                    case 3:
                        UsbDevice usbDevice=intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        addText(usbDevice.toString());
                        break;
                    case 4:
                        // Each flag is read with a default of false, so an extra the broadcast
                        // doesn't include shows as false.
                        boolean connected=intent.getBooleanExtra(USB_CONNECTED,false);
                        addText("connected : "+connected);
                        boolean configured=intent.getBooleanExtra(USB_CONFIGURED,false);
                        addText("configured : "+configured);
                        boolean function_adb=intent.getBooleanExtra(USB_FUNCTION_ADB,false);
                        addText("function_adb : "+function_adb);
                        boolean function_rdnis=intent.getBooleanExtra(USB_FUNCTION_RNDIS,false);
                        addText("function_rndis : "+function_rdnis);
                        boolean usb_function_mtp=intent.getBooleanExtra(USB_FUNCTION_MTP,false);
                        addText("function_mtp : "+usb_function_mtp);
                        boolean usb_function_ptp=intent.getBooleanExtra(USB_FUNCTION_PTP,false);
                        addText("usb_function_ptp : "+usb_function_ptp);
                        boolean usb_function_audio_source=intent.getBooleanExtra(USB_FUNCTION_AUDIO_SOURCE,false);
                        addText("function_audio_source : "+usb_function_audio_source);
                        boolean usb_function_midi=intent.getBooleanExtra(USB_FUNCTION_MIDI,false);
                        addText("function_midi : "+usb_function_midi);
                        break;
                }

            }
        };
        intentFilter=new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(ACTION_USB_STATE);
        // Registration in `onResume` pairs with unregistration in `onPause`, so the receiver only
        // runs while the screen is in the foreground, and each resume registers a fresh instance.
        registerReceiver(receiver,intentFilter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    private UsbManager usbManager;
    //权限
    private static final String ACTION_USB_PEMISSION = "com.teligen.aircraft.usb.permission";
    /**
     * The USB_STATE action and the extra keys below are plain string literals. The receiver reads
     * the state broadcast with them, so they must match the keys that broadcast carries.
     */
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    public static final String USB_CONFIGURED = "configured";
    public static final String USB_CONNECTED = "connected";
    public static final String USB_DATA_UNLOCKED = "unlocked";  // USB connected and device is unlocked

    public static final String USB_FUNCTION_ADB = "adb";
    public static final String USB_FUNCTION_AUDIO_SOURCE = "audio_source";
    public static final String USB_FUNCTION_MIDI = "midi";
    public static final String USB_FUNCTION_MTP = "mtp";
    public static final String USB_FUNCTION_NONE = "none";
    public static final String USB_FUNCTION_PTP = "ptp";
    public static final String USB_FUNCTION_RNDIS = "rndis";


    private StringBuilder builder=new StringBuilder();
    /**
     * Every message is appended with a newline, and the whole accumulated text is pushed to the
     * view again on each call, so the view always shows the full history since the last resume.
     */
    private void addText(String string){
        builder.append(string+"\n");
        mText.setText(builder.toString());
        Log.v("usbsssss",string);
    }

}
