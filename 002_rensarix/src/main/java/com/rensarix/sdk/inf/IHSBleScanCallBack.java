/*
 * Receives scan results singly with RSSI or in batches, plus finish and failure notices using the
 * three error constants.
 */
package com.rensarix.sdk.inf;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IHSBleScanCallBack {
    int ERROR_INITADAPTER = 0;
    int ERROR_STARTLESCAN = 1;
    int ERROR_ISSCANNING = 2;

    public void onScanResult(BluetoothDevice device, int rssi);

    public void onBatchScanResults(List<BluetoothDevice> results);

    public void scanfinish();

    public void scanfailed(int error);
}
