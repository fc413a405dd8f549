/*
 * The callback contract for one controller link. Most methods have the signatures of the
 * BluetoothGattCallback events and receive the gatt and its values. The rest report device-level
 * events: the touch pad, active mode, a mode change, and whether the connected device passed or
 * failed verification.
 */
package com.rensarix.sdk.inf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * GATT events of the controller link and the device events reported by HSManager.
 */
public interface IHSConnectRecevive {
    public void onTouchPad();

    public void onActiveMode();

    /**
     * The device passed verification; status is the connect source (1 = system link, 0 = user).
     */
    public void onDeviceConnected(BluetoothGatt gatt, int status);

    public void onDeviceDisConnected(BluetoothGatt gatt, int status);

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status);

    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status);

    public void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    public void onChangeMode(int mode);

    /**
     * Takes no arguments, so an implementation learns nothing from this call about which device or
     * link failed.
     */
    public void onDeviceVerifyFailed();
}
