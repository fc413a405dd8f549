/*
 * Relays Bluetooth state changes from the SDK to the app: a local broadcast, the application's
 * plug manager, the service manager and the device-info receiver. A second callback starts an SDK
 * connection when a supported device connects while the SDK is not connected. The service manager
 * and the device receiver may be null and are checked; the SDK manager is not.
 */
package com.rensarix.nativereflect.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.activity.manager.LocalBroadCast;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.inf.IBleStatusChangeCallback;

public class BleStatusChangeImpl implements IBleStatusChangeCallback {
    private HSManager mSdkManager;
    private LinuxServiceManager linuxServiceManager;
    private LocalBroadCast localBroadCast;
    private DeviceConnectReceiveImpl deviceConnectReceive;

    public BleStatusChangeImpl(HSManager mSdkManager, LocalBroadCast localBroadCast,
                               LinuxServiceManager linuxServiceManager, DeviceConnectReceiveImpl deviceConnectReceive
    ) {
        this.mSdkManager = mSdkManager;
        this.localBroadCast = localBroadCast;
        this.linuxServiceManager = linuxServiceManager;
        this.deviceConnectReceive = deviceConnectReceive;
    }

    @Override
    public void statusChange(BluetoothDevice hidDevice, int lastState, BluetoothDevice device, int newState) {
        // The intent carries only lastState under DATA; newState and both devices are not
        // included.
        Intent intent = new Intent(LocalBroadCast.BLUETOOTH_DEVICE_STATUS);
        intent.putExtra(LocalBroadCast.DATA, lastState);
        // The raw value lastState is broadcast on every call, before any filtering below.
        localBroadCast.getBroadcastManager().sendBroadcast(intent);
        if (MyApplication.getApplication().getPlugManager() != null) {
            // The plug manager gets only 2 or 0. It gets 2 when either lastState or newState equals 2.
            if (lastState == BluetoothProfile.STATE_CONNECTED || newState == BluetoothProfile.STATE_CONNECTED) {
                MyApplication.getApplication().getPlugManager().statusChange(BluetoothProfile.STATE_CONNECTED);
            } else {
                MyApplication.getApplication().getPlugManager().statusChange(BluetoothProfile.STATE_DISCONNECTED);
            }
        }
        // For these values of lastState, the service's connected flag follows newState, and the UI is
        // refreshed whichever branch runs.
        if (lastState == BluetoothProfile.STATE_DISCONNECTED || lastState == BluetoothAdapter.STATE_OFF || lastState == BluetoothAdapter.STATE_TURNING_OFF) {
            if (linuxServiceManager != null) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    linuxServiceManager.setDeviceBleConnect(true);
                    linuxServiceManager.sendConnect();
                } else {
                    linuxServiceManager.setDeviceBleConnect(false);
                    linuxServiceManager.sendDisConnect();
                }
                linuxServiceManager.notifyUi();
            }
            if (deviceConnectReceive != null) {
                deviceConnectReceive.initDeviceInfo();
            }
        }
        // This check is separate from the block above, which never runs for lastState 2, so here
        // only sendConnect is called whatever newState is.
        if (lastState == BluetoothProfile.STATE_CONNECTED) {
            if (linuxServiceManager != null) {
                linuxServiceManager.sendConnect();
            }
        }
    }

    @Override
    public void deviceconnectChange(boolean isconnect, BluetoothDevice device) {
        // Disconnect events, and devices that Utils.isSupportDevice rejects, fall through with no
        // action.
        Log.v("BleStatusManager", "deviceconnectChange");
        if (isconnect) {
            if (Utils.isSupportDevice(device)) {
                // Checking isConnect first means connect is called only while the SDK reports no
                // connection.
                if (!mSdkManager.isConnect()) {
                    mSdkManager.connect(device, 5000L, null, true);
                }
            }
        }
    }
}
