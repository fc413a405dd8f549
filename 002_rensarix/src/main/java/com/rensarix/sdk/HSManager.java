/*
 * Keeps BLE links to at most two controllers: it scans, connects with a timeout, checks each new
 * link and relays GATT traffic to the registered listeners. connect() files a link as pending; the
 * GATT callbacks then discover services, check the profile and switch on notifications one CCCD
 * write at a time, and only the success of the last write moves the link into mGattList. The
 * timeout and link-loss paths act only while the same gatt object is still the pending one, so a
 * late timer or callback does not end an attempt a second time.
 */
package com.rensarix.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rensarix.sdk.inf.IBleStatusChangeCallback;
import com.rensarix.sdk.inf.IHSBleScanCallBack;
import com.rensarix.sdk.inf.IHSConnectCallback;
import com.rensarix.sdk.inf.IHSConnectRecevive;
import com.rensarix.sdk.touch.HSCharacteristHandle;
import com.rensarix.sdk.touch.HSTouchDispatch;
import com.rensarix.sdk.touch.HSTouchEventProcess;
import com.rensarix.sdk.util.HSConsts;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUUID;
import com.rensarix.sdk.util.HSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * BLE link to the controllers (up to two): scan, connect, verification, GATT read/write/notify,
 * and the touch packets that go on to HSCharacteristHandle.
 * A device counts as connected once it is verified: its GATT profile has the touch service with
 * the touch data and key config characteristics, and both notifications could be switched on.
 * GATT callbacks are passed on from the Bluetooth binder thread.
 */
public class HSManager {

    public static final String TAG = HSManager.class.getName();

    private static HSManager instance;
    /**
     * Static, and set only by the constructor: it is the context used for connectGatt and for the
     * receiver registration.
     */
    private static Context mContext;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Bound to the main looper, so connect timeouts and the scan stop timer run on the main thread
     * while GATT callbacks come from the binder thread.
     */
    private Handler mHandler;
    private HSTouchDispatch mDispatch = new HSTouchDispatch();
    /**
     * Receives the raw touch data notifications and is cleared once the last verified link is
     * gone.
     */
    private HSCharacteristHandle mCharacteristHandle;
    private HSTouchEventProcess mTouchEventProcess;
    private IHSConnectRecevive mConnectRecevive;
    private IBleStatusChangeCallback mBleStatusChangeCallback;
    private IHSConnectCallback mConnectCallback;
    private IHSBleScanCallBack mScanCallBack;
    /**
     * Set only by a successful startScanning and cleared by stopScanning, the stop timer, a scan
     * failure and the adapter turning off; while it is true a second scan is refused.
     */
    private boolean mScanning = false;
    private boolean mInterrupt = false;

    /**
     * Verified links in connect order; index 0 is the first device. Also the lock of the link
     * state below.
     */
    private final List<BluetoothGatt> mGattList = new ArrayList<>();
    /**
     * Links still being connected or verified, by address, and their connect source.
     */
    private final HashMap<String, BluetoothGatt> mConnectingGatt = new HashMap<>();
    /**
     * The stored value is 1 for a connect with isSystem true and 0 otherwise, and onVerified hands
     * it to onDeviceConnected.
     */
    private final HashMap<String, Integer> mConnectingSource = new HashMap<>();

    /**
     * Only the first call builds the manager; later calls return the same instance and ignore
     * their context.
     */
    public static HSManager init(Context context) {
        if (instance == null) {
            instance = new HSManager(context);
        }
        return instance;
    }

    /**
     * Returns null until init() has run.
     */
    public static HSManager getInstance() {
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

    private HSManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        mCharacteristHandle = new HSCharacteristHandle(this);
        // The broadcast receiver is registered here, once, so an adapter switching off is handled
        // even before any connect is made.
        HSTouchMapKeyManager.getInstance().setByAreaFlag(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(mBluetoothReceiver, filter);
    }

    public HSTouchDispatch getDispatch() {
        return mDispatch;
    }

    public void setTouchEventProcess(HSTouchEventProcess touchEventProcess) {
        this.mTouchEventProcess = touchEventProcess;
    }

    public HSTouchEventProcess getTouchEventProcess() {
        return mTouchEventProcess;
    }

    public void setConnectRecevive(IHSConnectRecevive connectRecevive) {
        this.mConnectRecevive = connectRecevive;
    }

    public void setBleStatusChangeCallback(IBleStatusChangeCallback bleStatusChangeCallback) {
        this.mBleStatusChangeCallback = bleStatusChangeCallback;
    }

    public void setConnectCallback(IHSConnectCallback connectCallback) {
        this.mConnectCallback = connectCallback;
    }

    public void setInterrupt(boolean interrupt) {
        this.mInterrupt = interrupt;
    }

    /**
     * Counts verified links only; a link still being connected or verified does not count.
     */
    public boolean isConnect() {
        synchronized (mGattList) {
            return mGattList.size() > 0;
        }
    }

    /**
     * True when at least one verified device has a name that HSUtils.isMiniDevice accepts.
     */
    public boolean isConnectMini() {
        synchronized (mGattList) {
            for (BluetoothGatt gatt : mGattList) {
                if (HSUtils.isMiniDevice(gatt.getDevice().getName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The verified devices in connect order, or null when none is connected.
     */
    public BluetoothDevice[] getConnectedDevice() {
        synchronized (mGattList) {
            if (mGattList.size() == 0) {
                return null;
            }
            // The array is filled under the lock, so its length always matches the list it is
            // copied from.
            BluetoothDevice[] devices = new BluetoothDevice[mGattList.size()];
            for (int i = 0; i < mGattList.size(); i++) {
                devices[i] = mGattList.get(i).getDevice();
            }
            return devices;
        }
    }

    public int getConnectDeviceCount() {
        synchronized (mGattList) {
            return mGattList.size();
        }
    }

    /**
     * Connects and verifies a device; callback.actionfinish() comes when the attempt ends (verified,
     * refused, failed or timed out). isSystem marks a device the system had already linked.
     */
    public void connect(BluetoothDevice device, long timeout, IHSConnectCallback callback, boolean isSystem) {
        // A null callback keeps the previous listener, so finishConnect still reports to whichever
        // listener was set last.
        if (callback != null) {
            mConnectCallback = callback;
        }
        // A missing device, or an adapter that is absent or off, ends the attempt at once.
        if (device == null || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            finishConnect();
            return;
        }
        final String address = device.getAddress();
        synchronized (mGattList) {
            // A second connect to an address that is already pending returns without calling
            // actionfinish; the first attempt's end will call it.
            if (mConnectingGatt.containsKey(address)) {
                return;
            }
            // An address that is already verified, or a third device while two are linked, ends at
            // once: with A and B verified, connect(C) only calls actionfinish.
            if (findGatt(address) != null || mGattList.size() >= 2) {
                finishConnect();
                return;
            }
        }
        final BluetoothGatt gatt;
        // From API 23 the LE transport is asked for explicitly, so a dual-mode device is not
        // reached over classic Bluetooth; autoConnect false makes this a direct connect attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(mContext, false, mGattCallback);
        }
        if (gatt == null) {
            finishConnect();
            return;
        }
        // The gatt is filed as pending only after connectGatt has returned it, and the callbacks
        // act only on links found here.
        synchronized (mGattList) {
            mConnectingGatt.put(address, gatt);
            mConnectingSource.put(address, isSystem ? 1 : 0);
        }
        // The timer fires after timeout ms, 5000 for checkSystemAndConnect, and ends the attempt
        // only if this same gatt is still pending.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mGattList) {
                    // An identity check, not just the address: a link that was verified, refused
                    // or lost in the meantime, or a newer attempt to the same address, is left
                    // alone.
                    if (mConnectingGatt.get(address) != gatt) {
                        return;
                    }
                    mConnectingGatt.remove(address);
                    mConnectingSource.remove(address);
                }
                Log.v(TAG, "connect timeout " + address);
                // close() releases the GATT client, so no further callbacks arrive for it and this
                // finishConnect is the attempt's only end.
                gatt.disconnect();
                gatt.close();
                finishConnect();
            }
        }, timeout);
    }

    /**
     * Connects the index-th supported device that the system has linked and this manager has not;
     * with none, callback.actionfinish() is called at once.
     */
    public void checkSystemAndConnect(IHSConnectCallback callback, int index) {
        if (callback != null) {
            mConnectCallback = callback;
        }
        // Candidates are devices from HSUtils.getSystemConnectingDevice with a supported name that
        // this manager has not verified. Example: system links to supported A and B with A already
        // verified give [B]; index 0 connects B and index 1 ends at once.
        List<BluetoothDevice> devices = new ArrayList<>();
        for (BluetoothDevice device : HSUtils.getSystemConnectingDevice()) {
            if (HSUtils.isContainDevice(device.getName(), HSConsts.supportAllDeviceNames)) {
                synchronized (mGattList) {
                    if (findGatt(device.getAddress()) == null) {
                        devices.add(device);
                    }
                }
            }
        }
        if (index >= 0 && index < devices.size()) {
            // A five-second timeout, with the source marked as a system link.
            connect(devices.get(index), 5000L, callback, true);
        } else {
            finishConnect();
        }
    }

    /**
     * Each refusal reports through callBack.scanfailed and leaves the stored scan callback as it
     * was.
     */
    public void startScanning(long time, IHSBleScanCallBack callBack) {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            callBack.scanfailed(IHSBleScanCallBack.ERROR_INITADAPTER);
            return;
        }
        if (mScanning) {
            callBack.scanfailed(IHSBleScanCallBack.ERROR_ISSCANNING);
            return;
        }
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            callBack.scanfailed(IHSBleScanCallBack.ERROR_STARTLESCAN);
            return;
        }
        // The callback is stored before the scan starts, so results that arrive right away find
        // it.
        mScanCallBack = callBack;
        mScanning = true;
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // A null filter list reports every advertising device; callers choose which of them to
        // use.
        scanner.startScan(null, settings, mScanCallback);
        // time is in milliseconds: 10000 stops the scan and reports scanfinish after ten seconds.
        mHandler.postDelayed(mStopScanRunnable, time);
    }

    /**
     * Ends a scan early without calling scanfinish; the stop timer is removed so it cannot fire
     * for a later scan.
     */
    public void stopScanning(IHSBleScanCallBack callBack) {
        if (!mScanning) {
            return;
        }
        mHandler.removeCallbacks(mStopScanRunnable);
        mScanning = false;
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        // The stored callback is cleared only when the caller passes the same one that started the
        // scan.
        if (mScanCallBack == callBack) {
            mScanCallBack = null;
        }
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * Writes data to a characteristic of the index-th connected device; false when it cannot be
     * sent.
     */
    public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] data, int index) {
        // index is the position in connect order; an index out of range gives a null gatt, which
        // getCharacteristic turns into false.
        BluetoothGatt gatt = getGatt(index);
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(gatt, service, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        gattCharacteristic.setValue(data);
        // true only means the write was handed to the Bluetooth stack; its result arrives later
        // through onCharacteristicWrite on the receiver.
        return gatt.writeCharacteristic(gattCharacteristic);
    }

    /**
     * Reads a characteristic of the index-th connected device; the value arrives in
     * IHSConnectRecevive.onCharacteristicRead.
     */
    public boolean readCharacteristic(UUID service, UUID characteristic, int index) {
        BluetoothGatt gatt = getGatt(index);
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(gatt, service, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        return gatt.readCharacteristic(gattCharacteristic);
    }

    /**
     * Works on verified links, so the CCCD write result goes to the receiver's onDescriptorWrite,
     * not to the verification steps.
     */
    public boolean setCharacteristicNotification(UUID service, UUID characteristic, boolean enable, int index) {
        return enableNotification(getGatt(index), service, characteristic, enable);
    }

    /**
     * Negative and too large indexes both give null.
     */
    private BluetoothGatt getGatt(int index) {
        synchronized (mGattList) {
            if (index < 0 || index >= mGattList.size()) {
                return null;
            }
            return mGattList.get(index);
        }
    }

    /**
     * Takes no lock of its own; every caller holds mGattList while it runs.
     */
    private BluetoothGatt findGatt(String address) {
        for (BluetoothGatt gatt : mGattList) {
            if (gatt.getDevice().getAddress().equals(address)) {
                return gatt;
            }
        }
        return null;
    }

    /**
     * Null when there is no gatt, when the device lacks the service, or when the service lacks the
     * characteristic.
     */
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(service);
        if (gattService == null) {
            return null;
        }
        return gattService.getCharacteristic(characteristic);
    }

    /**
     * Two steps: the local setCharacteristicNotification routes incoming notifications to this
     * app, then the CCCD write tells the device to send them. true means only that the descriptor
     * write was queued; its result comes in onDescriptorWrite.
     */
    private boolean enableNotification(BluetoothGatt gatt, UUID service, UUID characteristic, boolean enable) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(gatt, service, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }
        if (!gatt.setCharacteristicNotification(gattCharacteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(HSUUID.s_CCCD);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Compares the stored object, not only the address, so an older closed gatt for the same
     * device is not taken as pending.
     */
    private boolean isConnecting(BluetoothGatt gatt) {
        synchronized (mGattList) {
            return mConnectingGatt.get(gatt.getDevice().getAddress()) == gatt;
        }
    }

    private void finishConnect() {
        // Read once into a local, so a listener swapped from another thread cannot change between
        // the null check and the call.
        IHSConnectCallback callback = mConnectCallback;
        if (callback != null) {
            callback.actionfinish();
        }
    }

    private BluetoothDevice getFirstDevice() {
        synchronized (mGattList) {
            return mGattList.size() > 0 ? mGattList.get(0).getDevice() : null;
        }
    }

    /**
     * The profile check of a device being connected.
     */
    private boolean verify(BluetoothGatt gatt) {
        // A device whose touch service lacks either characteristic, or that has no touch service
        // at all, fails and is disconnected.
        BluetoothGattService service = gatt.getService(HSUUID.s_TOUCH_SERVICE);
        return service != null
                && service.getCharacteristic(HSUUID.s_TOUCH_DATA) != null
                && service.getCharacteristic(HSUUID.s_CJZC_CONFIG) != null;
    }

    /**
     * Runs only for a pending link; removing it first makes a later disconnect callback see it as
     * neither pending nor connected.
     */
    private void onVerifyFailed(BluetoothGatt gatt) {
        synchronized (mGattList) {
            mConnectingGatt.remove(gatt.getDevice().getAddress());
            mConnectingSource.remove(gatt.getDevice().getAddress());
        }
        Log.v(TAG, "verify failed " + gatt.getDevice().getAddress());
        gatt.disconnect();
        gatt.close();
        if (mConnectRecevive != null) {
            mConnectRecevive.onDeviceVerifyFailed();
        }
        finishConnect();
    }

    /**
     * The link moves from pending to connected under one lock, so no reader sees it in both places
     * or in neither.
     */
    private void onVerified(BluetoothGatt gatt) {
        Integer source;
        synchronized (mGattList) {
            mConnectingGatt.remove(gatt.getDevice().getAddress());
            source = mConnectingSource.remove(gatt.getDevice().getAddress());
            mGattList.add(gatt);
        }
        if (mConnectRecevive != null) {
            // A missing source is reported as 0, like a connect the app started itself.
            mConnectRecevive.onDeviceConnected(gatt, source == null ? 0 : source);
        }
        if (mBleStatusChangeCallback != null) {
            // the link's last state, then the manager's state now
            mBleStatusChangeCallback.statusChange(gatt.getDevice(), BluetoothProfile.STATE_DISCONNECTED,
                    gatt.getDevice(), BluetoothProfile.STATE_CONNECTED);
        }
        finishConnect();
    }

    /**
     * A link went down: a device being connected ends its attempt, a connected one is reported
     * as disconnected.
     */
    private void onLinkLost(BluetoothGatt gatt, int status) {
        // The link's address keys the pending maps; a link already gone from both places only gets
        // closed.
        String address = gatt.getDevice().getAddress();
        boolean wasConnecting = false;
        boolean wasConnected;
        synchronized (mGattList) {
            if (mConnectingGatt.get(address) == gatt) {
                mConnectingGatt.remove(address);
                mConnectingSource.remove(address);
                wasConnecting = true;
            }
            // remove returns whether the link was verified, which decides below whether listeners
            // hear of it.
            wasConnected = mGattList.remove(gatt);
        }
        // Closed on every disconnect, including stale links that no longer count anywhere.
        gatt.close();
        if (wasConnecting) {
            finishConnect();
        }
        if (wasConnected) {
            // The touch handler is cleared only once no verified link remains, so losing one of
            // two controllers leaves it as it is.
            if (!isConnect()) {
                mCharacteristHandle.clear();
            }
            if (mConnectRecevive != null) {
                mConnectRecevive.onDeviceDisConnected(gatt, status);
            }
            // Reports the lost device, then the first remaining device and the overall state: when
            // the first of two links drops, the second is named with STATE_CONNECTED.
            if (mBleStatusChangeCallback != null) {
                mBleStatusChangeCallback.statusChange(gatt.getDevice(), BluetoothProfile.STATE_DISCONNECTED,
                        getFirstDevice(), isConnect() ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connect that comes in for a link that is no longer pending, for example after its
            // timeout, is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (isConnecting(gatt)) {
                    // The discovery result arrives in onServicesDiscovered.
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkLost(gatt, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery results for links no longer pending are dropped, so a late result cannot
            // revive a link that timed out.
            if (!isConnecting(gatt)) {
                return;
            }
            // touch packets first, then the key config replies; verified after both CCCD writes
            if (status != BluetoothGatt.GATT_SUCCESS || !verify(gatt)
                    || !enableNotification(gatt, HSUUID.s_TOUCH_SERVICE, HSUUID.s_TOUCH_DATA, true)) {
                onVerifyFailed(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // While a link is pending, CCCD write results drive verification: success on touch
            // data switches on the key config notification, success on key config verifies the
            // link, and any failure refuses it.
            if (isConnecting(gatt) && HSUUID.s_CCCD.equals(descriptor.getUuid())) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    onVerifyFailed(gatt);
                } else if (HSUUID.s_TOUCH_DATA.equals(uuid)) {
                    if (!enableNotification(gatt, HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG, true)) {
                        onVerifyFailed(gatt);
                    }
                } else if (HSUUID.s_CJZC_CONFIG.equals(uuid)) {
                    onVerified(gatt);
                }
                // Verification writes stop here and are not passed to the receiver.
                return;
            }
            // Other descriptor writes, and every write on a verified link, go to the receiver.
            if (mConnectRecevive != null) {
                mConnectRecevive.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Touch packets reach the handler first, and the receiver still gets every
            // notification, touch data included.
            if (HSUUID.s_TOUCH_DATA.equals(characteristic.getUuid())) {
                mCharacteristHandle.handle(characteristic.getValue());
            }
            if (mConnectRecevive != null) {
                mConnectRecevive.onCharacteristicChanged(gatt, characteristic);
                // the device's mode report (0xfc, mode): another mode than the app's is passed on
                byte[] value = characteristic.getValue();
                // Needs exactly two bytes: a report of mode 2 while MODE holds 1 calls
                // onChangeMode(2), and a report equal to MODE is ignored.
                if (HSUUID.s_CJZC_CONFIG.equals(characteristic.getUuid()) && value != null && value.length == 2
                        && (value[0] & 0xff) == 0xfc && value[1] != HSTouchMapKeyManager.getInstance().MODE) {
                    mConnectRecevive.onChangeMode(value[1]);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onMtuChanged(gatt, mtu, status);
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onPhyRead(gatt, txPhy, rxPhy, status);
            }
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onPhyUpdate(gatt, txPhy, rxPhy, status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            if (mConnectRecevive != null) {
                mConnectRecevive.onReliableWriteCompleted(gatt, status);
            }
        }
    };

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The field is copied once, so stopScanning clearing it between the check and the call
            // does no harm.
            IHSBleScanCallBack callBack = mScanCallBack;
            if (callBack != null) {
                callBack.onScanResult(result.getDevice(), result.getRssi());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            IHSBleScanCallBack callBack = mScanCallBack;
            if (callBack != null) {
                // Only the devices are passed on; the signal strengths of a batch are dropped.
                List<BluetoothDevice> devices = new ArrayList<>();
                for (ScanResult result : results) {
                    devices.add(result.getDevice());
                }
                callBack.onBatchScanResults(devices);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Clearing the timer and the flag lets a new scan start; every error code is reported
            // as ERROR_STARTLESCAN.
            mHandler.removeCallbacks(mStopScanRunnable);
            mScanning = false;
            IHSBleScanCallBack callBack = mScanCallBack;
            if (callBack != null) {
                callBack.scanfailed(IHSBleScanCallBack.ERROR_STARTLESCAN);
            }
        }
    };

    private Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // The guard skips a scan that was already stopped or failed before the timer fired.
            if (!mScanning) {
                return;
            }
            mScanning = false;
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
            IHSBleScanCallBack callBack = mScanCallBack;
            if (callBack != null) {
                // scanfinish comes only from this timer, never from stopScanning.
                callBack.scanfinish();
            }
        }
    };

    /**
     * Adapter state changes (status = BluetoothAdapter state, e.g. 10 off, 13 turning off) and
     * the system's ACL links to devices.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Both states are handled; links removed at TURNING_OFF are gone from both
                // collections by OFF, so the second broadcast finds nothing to end.
                if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    // the links go down with the adapter
                    List<BluetoothGatt> gatts = new ArrayList<>();
                    // Copied under the lock because onLinkLost takes the same lock and removes
                    // links from these collections.
                    synchronized (mGattList) {
                        gatts.addAll(mGattList);
                        gatts.addAll(mConnectingGatt.values());
                    }
                    for (BluetoothGatt gatt : gatts) {
                        // Pending links end their attempt through finishConnect, and verified ones
                        // are reported as disconnected.
                        onLinkLost(gatt, BluetoothGatt.GATT_FAILURE);
                    }
                    // The scan flag is reset without scanfinish or scanfailed, so the scan
                    // callback hears nothing.
                    if (mScanning) {
                        mHandler.removeCallbacks(mStopScanRunnable);
                        mScanning = false;
                    }
                }
                // Every adapter state change is reported with a null device, the adapter state as
                // status, then the first remaining device and the overall link state.
                if (mBleStatusChangeCallback != null) {
                    mBleStatusChangeCallback.statusChange(null, state, getFirstDevice(),
                            isConnect() ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                    || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && mBleStatusChangeCallback != null) {
                    // true for an ACL connect and false for a disconnect, reported for any device
                    // the system links, not just the controllers linked here.
                    mBleStatusChangeCallback.deviceconnectChange(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action), device);
                }
            }
        }
    };
}
