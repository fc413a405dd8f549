/*
 * Receives the SDK's Bluetooth connection callbacks as a single shared instance and passes each
 * one on, first to one primary listener and then to every listener registered under a key.
 * Characteristic reads do more: they also fill one of two DeviceInfo slots with battery level,
 * firmware version and device name, and send a local broadcast for each. A battery read asks for
 * the firmware version while that slot has none, and a firmware read asks for the name the same
 * way, so one battery read can start the whole chain. The primary listener is called outside any
 * try, so an exception it throws stops the keyed listeners from being called; their own exceptions
 * are caught and printed.
 */
package com.rensarix.nativereflect.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.text.TextUtils;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.manager.LocalBroadCast;
import com.rensarix.nativereflect.bean.DeviceInfo;
import com.rensarix.nativereflect.utils.ToastUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.inf.IHSConnectRecevive;
import com.rensarix.sdk.util.HSUUID;

import java.util.HashMap;
import java.util.Map;

public class DeviceConnectReceiveImpl implements IHSConnectRecevive {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DeviceConnectReceiveImpl instance;
    /**
     * Slot for the first connected device; onCharacteristicRead writes here unless the read came
     * from the second of exactly two devices.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Slot for the second of two connected devices.
     */
    private DeviceInfo deviceInfo2 = new DeviceInfo();

    /**
     * The slot is chosen by the app-wide selected index, not by which device last sent data: index
     * 1 gives deviceInfo2, and any other value, including 0 or 2, gives deviceInfo.
     */
    public DeviceInfo getDeviceInfo() {
        if (MyApplication.getApplication().getSelectDeviceIndex()==1)
            return deviceInfo2;
        else
            return deviceInfo;
    }

    public static DeviceConnectReceiveImpl getInstance() {
        if (instance == null)
            instance = new DeviceConnectReceiveImpl();
        return instance;
    }

    private DeviceConnectReceiveImpl() {
    }

    /**
     * Resets both slots, then sends placeholder broadcasts (battery -1, empty version, empty name)
     * so receivers clear what they show. Because the slots are now empty, the next battery read
     * will again ask for the firmware version and then the name.
     */
    public void initDeviceInfo() {
        if (deviceInfo == null)
            deviceInfo = new DeviceInfo();
        if (deviceInfo2 == null)
            deviceInfo2 = new DeviceInfo();
        deviceInfo.init();
        deviceInfo2.init();
        Intent batteryIntent = new Intent(LocalBroadCast.BATTERY_INFO);
        batteryIntent.putExtra(LocalBroadCast.DATA, -1);
        MyApplication.getApplication().getLocalBroadCast().getBroadcastManager().sendBroadcastSync(batteryIntent);
        Intent versionIntent = new Intent(LocalBroadCast.FW_VERSION_INFO);
        versionIntent.putExtra(LocalBroadCast.DATA, "");
        MyApplication.getApplication().getLocalBroadCast().getBroadcastManager().sendBroadcastSync(versionIntent);

        Intent nameIntent = new Intent(LocalBroadCast.DEVICE_NAME_INFO);
        nameIntent.putExtra(LocalBroadCast.DATA, "");
        MyApplication.getApplication().getLocalBroadCast().getBroadcastManager().sendBroadcastSync(nameIntent);
    }

    /**
     * Replaces the single primary listener; passing null turns primary dispatch off.
     */
    public void setIhsConnectRecevive(IHSConnectRecevive connectRecevive) {
        this.ihsConnectRecevive = connectRecevive;
    }

    /**
     * A HashMap backs this, so adding a second listener under the same key replaces the first.
     * Keyed listeners are not called in the order they were added.
     */
    public void addIhsConnectRecevive(String key, IHSConnectRecevive connectRecevive) {
        this.connectReceviveList.put(key, connectRecevive);
    }

    public void removeIhsConnectRecevive(String key) {
        this.connectReceviveList.remove(key);
    }

    /**
     * Always called before the keyed listeners and outside any try, so an exception here
     * propagates to the SDK caller.
     */
    private IHSConnectRecevive ihsConnectRecevive;
    /**
     * Keyed listeners; a failure in one is printed and the rest are still called.
     */
    private Map<String, IHSConnectRecevive> connectReceviveList = new HashMap<>();


    @Override
    public void onTouchPad() {
        // Every callback below uses this pattern: primary listener first, then each keyed listener
        // inside its own try/catch.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onTouchPad();
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onTouchPad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActiveMode() {
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onActiveMode();
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onActiveMode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeviceConnected(BluetoothGatt gatt, int status) {
        // gatt and status pass through unchanged, so listeners must tell devices apart by gatt
        // themselves.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onDeviceConnected(gatt, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onDeviceConnected(gatt, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeviceDisConnected(BluetoothGatt gatt, int status) {
        // Neither slot is cleared on disconnect; only initDeviceInfo resets them.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onDeviceDisConnected(gatt, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onDeviceDisConnected(gatt, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onCharacteristicChanged(gatt, characteristic);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onCharacteristicChanged(gatt, characteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Finds out which slot this read belongs to by comparing addresses with the SDK's
        // connected-device array.
        BluetoothDevice[] device = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
        boolean isSecondDevice=false;
        // Only with exactly two connected devices and a match at index 1 is this the second
        // device; a null array, one device or any other count always uses the first slot.
        if (device != null && device.length==2) {
            if (device[1].getAddress().equals(gatt.getDevice().getAddress()))
                isSecondDevice=true;
        }
        // Listeners see the raw read before any slot is updated, so a listener that calls
        // getDeviceInfo here still gets the old value.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onCharacteristicRead(gatt, characteristic, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onCharacteristicRead(gatt, characteristic, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The three UUID checks are independent ifs, but a UUID equals at most one of them, so at
        // most one branch runs.
        if (characteristic.getUuid().equals(HSUUID.s_Battery_Level)) {
            byte[] data = characteristic.getValue();
            int batteryLevel = 0;
            if (data != null && data.length > 0) {
                // The byte is widened with its sign, so a raw 200 reads as -56. An empty value
                // leaves batteryLevel at 0.
                batteryLevel = Integer.valueOf(data[0]);
                if (isSecondDevice)
                    deviceInfo2.setBatteryLevel(batteryLevel);
                else
                    deviceInfo.setBatteryLevel(batteryLevel);

            }
            /**发送广播*/
            if (MyApplication.getApplication() != null) {
                // The broadcast carries no device index, so receivers cannot tell whose battery it
                // is.
                Intent intent = new Intent(LocalBroadCast.BATTERY_INFO);
                intent.putExtra(LocalBroadCast.DATA, batteryLevel);
                // The threshold includes 15 (15 is low, 16 is not). The 0 left by an empty value
                // and the negatives from sign widening also count as low, each showing the toast.
                if (batteryLevel <= 15) {
                    intent.putExtra(LocalBroadCast.LOW_POWER, true);
                    ToastUtils.toast(MyApplication.getApplication(), MyApplication.getApplication().getString(R.string.low_power_tips));
                } else {
                    intent.putExtra(LocalBroadCast.LOW_POWER, false);
                }
                MyApplication.getApplication().getLocalBroadCast().getBroadcastManager().sendBroadcastSync(intent);
            }

            // Asks for the firmware version only while this slot has none; once a version is
            // stored, later battery reads end the chain here.
            if (isSecondDevice){
                if (TextUtils.isEmpty(deviceInfo2.getFirmwareVersion())) {
                    MyApplication.getApplication().readCharacteristicDelay(HSUUID.s_Device_Service, HSUUID.s_Device_Firmware_version);
                }
            }else {
                if (TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                    MyApplication.getApplication().readCharacteristicDelay(HSUUID.s_Device_Service, HSUUID.s_Device_Firmware_version);
                }
            }

        }
        if (characteristic.getUuid().equals(HSUUID.s_Device_Firmware_version)) {
            StringBuilder stringBuilder = new StringBuilder();
            byte[] data = characteristic.getValue();
            // A null value returns before the slot, broadcast or name request are touched.
            if (data == null)
                return;
            // Each byte is turned into characters by Utils.backchar and appended in order; an
            // empty array gives an empty version, and later battery reads then ask for it again.
            for (byte i : data) {
                stringBuilder.append(Utils.backchar(i));
            }
            String version = stringBuilder.toString();

            if (isSecondDevice)
                deviceInfo2.setFirmwareVersion(version);
            else
                deviceInfo.setFirmwareVersion(version);
            // The UI is notified of the new version before the broadcast goes out.
            MyApplication.getApplication().getLinuxServiceManager().notifyUi();

            if (MyApplication.getApplication() != null) {
                Intent intent = new Intent(LocalBroadCast.FW_VERSION_INFO);
                intent.putExtra(LocalBroadCast.DATA, version);
                MyApplication.getApplication().getLocalBroadCast().getBroadcastManager().sendBroadcastSync(intent);
            }

            // Next link in the chain: asks for the device name only if this slot has none yet.
            if (isSecondDevice){
                if (TextUtils.isEmpty(deviceInfo2.getDeviceName())) {
                    MyApplication.getApplication().readCharacteristicDelay(HSUUID.s_Device_Service, HSUUID.s_Device_Name);
                }
            }else {
                if (TextUtils.isEmpty(deviceInfo.getDeviceName())) {
                    MyApplication.getApplication().readCharacteristicDelay(HSUUID.s_Device_Service, HSUUID.s_Device_Name);
                }
            }

        }

        if (characteristic.getUuid().equals(HSUUID.s_Device_Name)) {
            byte[] data = characteristic.getValue();
            // A null value stops here, as in the firmware step.
            if (data == null)
                return;
            // Decodes with the platform default charset, which on Android is UTF-8.
            String name = new String(data);
            // A stored name, even one from an empty array, is not asked for again until
            // initDeviceInfo clears the slot.
            if (isSecondDevice)
                deviceInfo2.setDeviceName(name);
            else
                deviceInfo.setDeviceName(name);
            if (MyApplication.getApplication() != null) {

                Intent intent = new Intent(LocalBroadCast.DEVICE_NAME_INFO);
                intent.putExtra(LocalBroadCast.DATA, name);
                MyApplication.getApplication().getLocalBroadCast().getBroadcastManager().sendBroadcastSync(intent);
            }

        }
    }

    /**
     * Write results pass through unchanged; no slot is updated on writes.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onCharacteristicWrite(gatt, characteristic, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onCharacteristicWrite(gatt, characteristic, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor writes pass through the same way, with nothing stored here.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onDescriptorWrite(gatt, descriptor, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onDescriptorWrite(gatt, descriptor, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor reads are only passed on; unlike characteristic reads, none of them are
        // stored.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onDescriptorRead(gatt, descriptor, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onDescriptorRead(gatt, descriptor, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // The new mtu is passed on as is and is not stored in either slot.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onMtuChanged(gatt, mtu, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onMtuChanged(gatt, mtu, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        // PHY values are passed on without any per-device check.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onPhyRead(gatt, txPhy, rxPhy, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onPhyRead(gatt, txPhy, rxPhy, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onPhyUpdate(gatt, txPhy, rxPhy, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onPhyUpdate(gatt, txPhy, rxPhy, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // rssi is passed on as is and is not kept in either slot.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onReadRemoteRssi(gatt, rssi, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onReadRemoteRssi(gatt, rssi, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        // Passed on like the other callbacks, with no effect on the slots.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onReliableWriteCompleted(gatt, status);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onReliableWriteCompleted(gatt, status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChangeMode(int mode) {
        // mode is passed on unchanged; no mode is kept on this object.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onChangeMode(mode);
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onChangeMode(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeviceVerifyFailed() {
        // A failed check is only passed on; the slots are not reset here.
        if (ihsConnectRecevive != null)
            ihsConnectRecevive.onDeviceVerifyFailed();
        for (IHSConnectRecevive connectRecevive : connectReceviveList.values()) {
            try {
                connectRecevive.onDeviceVerifyFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
