/*
 * Implements IHSConnectRecevive with every callback shown left empty, so a subclass overrides only
 * the GATT, connection, verification, touch-pad or mode events it needs and silently ignores the
 * rest.
 */
package com.rensarix.nativereflect.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.rensarix.sdk.inf.IHSConnectRecevive;

/**
 * Declared abstract, so it cannot be instantiated directly; listeners are created as subclasses,
 * often anonymous ones.
 */
public abstract class IDeviceConnectReceiveImpl implements IHSConnectRecevive {
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

    }

    /**
     * Both connection callbacks receive the GATT handle and the new state; the default ignores
     * both.
     */
    @Override
    public void onDeviceConnected(BluetoothGatt gatt, int newState) {

    }

    @Override
    public void onDeviceDisConnected(BluetoothGatt gatt, int newState) {

    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

    }

    /**
     * Verification failure, touch-pad and mode events carry no GATT data and do nothing unless
     * overridden.
     */
    @Override
    public void onDeviceVerifyFailed() {

    }

    @Override
    public void onTouchPad() {

    }

    @Override
    public void onActiveMode() {

    }

    @Override
    public void onChangeMode(int mode) {

    }

    @Override
    public void onMtuChanged(BluetoothGatt mBluetoothGatt, int mtu, int status) {

    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {

    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {

    }
}
