package com.rensarix.nativereflect.inf;

import android.bluetooth.BluetoothGatt;

public interface IDeviceVerifyCallback {
    void onSuccess(BluetoothGatt gatt, int source);

    void onfailed();
}
