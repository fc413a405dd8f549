/*
 * Callbacks for Bluetooth device connection changes and for status updates carrying a previous and
 * current integer value.
 */
package com.rensarix.sdk.inf;

import android.bluetooth.BluetoothDevice;

public interface IBleStatusChangeCallback {
    public void deviceconnectChange(boolean type, BluetoothDevice d);

    public void statusChange(BluetoothDevice mBluetoothDevice,
                             int last,
                             BluetoothDevice mDevice,
                             int status);
}
