/*
 * Implements the SDK's connection-receive callbacks but acts on only two of them: characteristic
 * changes and characteristic reads, both forwarded to one CjzcCallback. All other callbacks have
 * empty bodies, so connection, MTU, descriptor and mode events pass through with no effect and no
 * state is kept. The public key constant is the class's fully qualified name.
 */
package com.rensarix.nativereflect.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.rensarix.sdk.inf.IHSConnectRecevive;

public class CjzcConfigReceiveImpl implements IHSConnectRecevive {
    public static final String key = CjzcConfigReceiveImpl.class.getName();

    /**
     * The callback may be null; each forward checks it, so a null callback makes incoming data be
     * dropped.
     */
    public CjzcConfigReceiveImpl(CjzcCallback cjzcCallback) {
        this.cjzcCallback = cjzcCallback;
    }

    /**
     * Declared after the constructor but with no initializer, so the constructor's assignment is
     * not overwritten.
     */
    private CjzcCallback cjzcCallback;

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

    }

    @Override
    public void onDeviceConnected(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onDeviceDisConnected(BluetoothGatt gatt, int status) {

    }

    @Override
    public void onDeviceVerifyFailed() {

    }

    @Override
    public void onChangeMode(int mode) {

    }

    @Override
    public void onActiveMode() {

    }


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }


    /**
     * Changes pushed by the device take the same path as reads, so the callback can't tell them
     * apart.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (cjzcCallback != null) {
            cjzcCallback.receiveData(characteristic);
        }
    }

    /**
     * The read status is not passed on, so a characteristic from a failed read is forwarded like a
     * successful one.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (cjzcCallback != null) {
            cjzcCallback.receiveData(characteristic);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt mBluetoothGatt, int status) {

    }

    @Override
    public void onPhyRead(BluetoothGatt mBluetoothGatt, int txPhy, int rxPhy, int status) {

    }

    @Override
    public void onPhyUpdate(BluetoothGatt mBluetoothGatt, int txPhy, int rxPhy, int status) {

    }

    @Override
    public void onTouchPad() {

    }

    /**
     * Gets the characteristic object itself, so reading its value is left to the callback.
     */
    public interface CjzcCallback {
        void receiveData(BluetoothGattCharacteristic characteristic);
    }


}
