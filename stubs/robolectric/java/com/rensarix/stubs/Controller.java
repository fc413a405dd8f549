/*
 * Stand-in for a Bluetooth LE controller, on Robolectric's Bluetooth shadows: it advertises to the phone's LE scans,
 * may be linked by the system (BluetoothManager's connected GATT devices), accepts a GATT connection, offers the
 * battery and device information services and (unless it lacks it) the touch service of HSUUID, answers reads of
 * battery level, firmware version and device name, records the app's writes and notification switches, answers the
 * shoulder-key commands on the key configuration characteristic (0xfe read -> 0xfe,L2,L1,R2,R1; 0xff,L2,L1,R2,R1
 * save -> stored, 0xff,0x01), reports its mode (0xfc,mode) when that notification is switched on or the user
 * switches the mode, and sends touch-pad packets (five 4-byte points: state<<4|id, x>>4, y>>4, x&15<<4|y&15).
 */
package com.rensarix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.rensarix.sdk.util.HSUUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Controller {
    public final BluetoothDevice device;
    public final String name;
    private final int battery;
    private final String firmware;
    /** A device without the touch service (another product with a supported name). */
    public boolean touchService = true;
    /** The mode the controller runs in (0 Android, 3 iOS ...), switched by the user on the device. */
    private int mode;
    /** Shoulder-key setting in the order of the key configuration frames: L2, L1, R2, R1. */
    public final byte[] keys = new byte[4];
    /** Every characteristic write of the app: its UUID and value. */
    public final List<Object[]> writes = Collections.synchronizedList(new ArrayList<Object[]>());
    /** Characteristics whose notifications the app switched on, in order. */
    public final List<UUID> subscriptions = Collections.synchronizedList(new ArrayList<UUID>());

    private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<UUID>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public Controller(String name, String address, int battery, String firmware, int mode) {
        this.name = name;
        this.battery = battery;
        this.firmware = firmware;
        this.mode = mode;
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /** The phone's Bluetooth is switched on. */
    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Advertises: found by the scans running now and by later ones. */
    public void advertise() {
        // The scan record is null and the signal strength is always -50 here, whereas a real
        // advertisement carries its advertising data and a measured RSSI, so code that reads
        // getScanRecord() gets null from this result.
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            // Every running scan gets the result with CALLBACK_TYPE_ALL_MATCHES, whatever
            // ScanFilters or ScanSettings it was started with, while a real scanner delivers only
            // to scans whose filters match the advertisement.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The system holds a GATT link to the controller (connected in the system settings). */
    public void linkToSystem() {
        BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The user switches the controller to another mode; it reports the new one. */
    public void switchMode(int mode) {
        this.mode = mode;
        send(HSUUID.s_CJZC_CONFIG, new byte[]{(byte) 0xfc, (byte) mode});
    }

    /** One touch-pad report of one finger (state 0 down, 1 move, 2 up; x and y 0..4095); other slots empty. */
    public void touch(int id, int state, int x, int y) {
        byte[] packet = new byte[20];
        Arrays.fill(packet, (byte) 0xff);
        packet[0] = (byte) (state << 4 | id);
        packet[1] = (byte) (x >> 4);
        packet[2] = (byte) (y >> 4);
        packet[3] = (byte) ((x & 0x0f) << 4 | (y & 0x0f));
        send(HSUUID.s_TOUCH_DATA, packet);
    }

    /** The controller is switched off: the link drops. */
    public void powerOff() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    private void accept(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(link);
        BluetoothGattService batteryService = new BluetoothGattService(HSUUID.s_Battery_Service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryService.addCharacteristic(readable(HSUUID.s_Battery_Level, new byte[]{(byte) battery}));
        shadow.addDiscoverableService(batteryService);
        BluetoothGattService infoService = new BluetoothGattService(HSUUID.s_Device_Service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        infoService.addCharacteristic(readable(HSUUID.s_Device_Firmware_version, firmware.getBytes(StandardCharsets.US_ASCII)));
        infoService.addCharacteristic(readable(HSUUID.s_Device_Name, name.getBytes(StandardCharsets.US_ASCII)));
        shadow.addDiscoverableService(infoService);
        if (touchService) {
            BluetoothGattService touch = new BluetoothGattService(HSUUID.s_TOUCH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            touch.addCharacteristic(notifying(HSUUID.s_TOUCH_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
            touch.addCharacteristic(notifying(HSUUID.s_CJZC_CONFIG, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_WRITE));
            shadow.addDiscoverableService(touch);
            for (BluetoothGattCharacteristic characteristic : touch.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        gatt = newGatt;
        notifying.clear();
        // the link comes up a moment after the app asked for it
        handler.post(new Runnable() {
            @Override
            public void run() {
                newGatt.connect();
            }
        });
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(HSUUID.s_CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private void send(UUID uuid, byte[] value) {
        if (!isConnected() || !notifying.contains(uuid)) {
            return;
        }
        BluetoothGattCharacteristic characteristic = gatt.getService(HSUUID.s_TOUCH_SERVICE).getCharacteristic(uuid);
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    private void notifyLater(final UUID uuid, final byte[] value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(uuid, value);
            }
        });
    }

    /** The key configuration commands. */
    private void answer(byte[] value) {
        if (value.length == 1 && value[0] == (byte) 0xfe) {
            notifyLater(HSUUID.s_CJZC_CONFIG, new byte[]{(byte) 0xfe, keys[0], keys[1], keys[2], keys[3]});
        } else if (value.length == 5 && value[0] == (byte) 0xff) {
            System.arraycopy(value, 1, keys, 0, 4);
            notifyLater(HSUUID.s_CJZC_CONFIG, new byte[]{(byte) 0xff, 0x01});
        }
    }

    /** The device's side of the link: it sees the app's writes, then the app's callback gets them. */
    private final BluetoothGattCallback link = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            writes.add(new Object[]{characteristic.getUuid(), value});
            app.onCharacteristicWrite(g, characteristic, status);
            if (HSUUID.s_CJZC_CONFIG.equals(characteristic.getUuid())) {
                answer(value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            boolean on = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (on) {
                notifying.add(uuid);
                subscriptions.add(uuid);
            } else {
                notifying.remove(uuid);
            }
            app.onDescriptorWrite(g, descriptor, status);
            if (on && HSUUID.s_CJZC_CONFIG.equals(uuid)) {
                notifyLater(uuid, new byte[]{(byte) 0xfc, (byte) mode});
            }
        }
    };
}
