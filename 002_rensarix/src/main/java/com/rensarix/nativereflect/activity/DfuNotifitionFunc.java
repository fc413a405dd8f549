/*
 * Downloads a firmware zip through OtherTaskService and then flashes it to the selected connected
 * Bluetooth device with the Nordic Android DFU library, reporting each stage to a Callback. The
 * owning DfuNotificationActivity supplies the service and UpdateAppBean, checks canStart, then
 * calls start. start registers downloadCallback, whose downloadfinish picks the device and calls
 * startDfu. DFU progress reaches dfuProgressListenerAdapter only between onResume and onPause,
 * which register and unregister it. fwPath is shared state: the download writes to it and startDfu
 * reads the zip from it.
 */
package com.rensarix.nativereflect.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.inf.IDownloadCallback;
import com.rensarix.nativereflect.service.DfuUpdateService;
import com.rensarix.nativereflect.service.OtherTaskService;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuNotifitionFunc {
    public static String TAG = DfuNotifitionFunc.class.getName();
    /**
     * The same path serves as the download target and the DFU zip source, under the app's external
     * cache directory.
     */
    private String fwPath = "";
    private Callback callback;
    private UpdateAppBean updateFwBean;
    private OtherTaskService updateservice;
    /**
     * Set once startDfu has launched the DFU service; while it is true, further startDfu calls
     * return at once. It is cleared only in start's failure branch.
     */
    boolean dfuModeFlag = false;
    private DfuNotificationActivity context;
    private DfuServiceController controller;
    private BluetoothDevice mDfuDevice;

    public DfuNotifitionFunc(DfuNotificationActivity context, Callback callback) {
        this.context = context;
        this.callback = callback;
        fwPath = context.getExternalCacheDir() + File.separator + "dfu.zip";
    }


    /**
     * Drops the activity and callback so later download or DFU events no longer report; startDfu
     * also returns while context is null.
     */
    public void destory() {
        context = null;
        callback = null;
    }

    public void setUpdateservice(OtherTaskService updateservice) {
        this.updateservice = updateservice;
    }

    public void setUpdateFwBean(UpdateAppBean updateFwBean) {
        this.updateFwBean = updateFwBean;
    }

    /**
     * True only with a service, a bean and a non-empty data list; call it before start, because
     * getdownloadIntent reads data.get(0).
     */
    public boolean canStart() {
        if (updateservice != null && updateFwBean != null && updateFwBean.data != null) {
            if (updateFwBean.data.size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts download() calls so the downloading status is sent once per download: the first call
     * takes it to 1, shows the message and bumps it to 2, and later calls only raise it further.
     * downloadfinish and downloadfailed reset it to 0.
     */
    private int once = 0;
    private IDownloadCallback downloadCallback = new IDownloadCallback() {

        @Override
        public void download(long total, long read) {
            once++;
            if (callback != null && once == 1) {
                once++;
                callback.status(true, context.getString(R.string.download_fw));
            }
        }

        @Override
        public void downloadfinish() {
            once = 0;
            // A finish with no file on disk is reported as a failed download instead of being
            // passed to DFU.
            if (new File(fwPath).exists()) {
                // Targets the device at the app's selected index among connected devices, looked
                // up when the download finishes rather than when it starts; none if it is gone.
                BluetoothDevice[] devices = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
                mDfuDevice = devices != null && MyApplication.getApplication().getSelectDeviceIndex() < devices.length ? devices[MyApplication.getApplication().getSelectDeviceIndex()] : null;
                startDfu(mDfuDevice);
            } else {
                if (callback != null) {
                    callback.status(true, context.getString(R.string.download_failed));
                }
            }
        }

        @Override
        public void downloadfailed() {
            once = 0;
            if (callback != null) {
                callback.status(true, context.getString(R.string.download_f));
            }
        }
    };

    /**
     * Hands the download intent to the service with downloadCallback attached. A false return from
     * update is reported at once as a failure, and only then, with a callback set, is dfuModeFlag
     * cleared.
     */
    public void start() {
        new File(fwPath).deleteOnExit();
        if (updateservice != null) {
            updateservice.setCallback(downloadCallback);
            if (!updateservice.update(getdownloadIntent())) {
                if (callback != null) {
                    dfuModeFlag = false;
                    callback.status(true, context.getString(R.string.download_failed));
                }
            }
        }

    }


    /**
     * Must pair with onPause; the listener is registered against context, so both calls need to
     * happen before destory nulls it.
     */
    public void onResume() {
        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListenerAdapter);

    }

    public void onPause() {
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressListenerAdapter);
    }

    /**
     * Maps DFU service events onto Callback. Stages still in progress send status with canGoback
     * false. Completion, errors and enabling DFU mode send true. An abort reports only through
     * onDfuAborted.
     */
    private DfuProgressListenerAdapter dfuProgressListenerAdapter = new DfuProgressListenerAdapter() {
        @Override
        public void onDfuAborted(String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            if (callback != null) {
                callback.onDfuAborted(0, deviceAddress);
            }
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            if (callback != null) {
                callback.status(true, context.getString(R.string.update_finish_reboot));
                callback.onDfuCompleted();
            }
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            super.onDfuProcessStarted(deviceAddress);
            if (callback != null) {
                callback.status(false, context.getString(R.string.updateing));
            }
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            super.onDfuProcessStarting(deviceAddress);
            if (callback != null) {
                callback.status(false, context.getString(R.string.start_update_fw));
            }
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            super.onEnablingDfuMode(deviceAddress);
            if (callback != null) {
                callback.status(true, context.getString(R.string.enablingdfumode));
            }
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            if (callback != null) {
                callback.progress(percent);
            }
        }


        @Override
        public void onDeviceConnected(String deviceAddress) {
            super.onDeviceConnected(deviceAddress);
            if (callback != null) {
                callback.status(false, context.getString(R.string.connect_success));
            }
        }

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            super.onDeviceConnecting(deviceAddress);
            if (callback != null) {
                callback.status(false, context.getString(R.string.connecting));
            }
        }


        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            super.onDeviceDisconnected(deviceAddress);
            if (callback != null) {
                callback.status(false, context.getString(R.string.disconnect));
            }
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            super.onDeviceDisconnecting(deviceAddress);
            if (callback != null) {
                callback.status(false, context.getString(R.string.disconnecting));
            }
        }

        // Errors report reason 1 with the library's message in the address parameter, while aborts
        // pass reason 0 and the device address.
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            Log.v("devPoint", "msg=" + message + " error=" + error + " errorType=" + errorType);
            if (callback != null) {
                callback.status(true, context.getString(R.string.update_failed_retry));
                callback.onDfuAborted(1, message);
            }

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            super.onFirmwareValidating(deviceAddress);
            if (callback != null) {
                callback.status(false, context.getString(R.string.fw_check));
            }
        }

    };

    /**
     * Ignores a null device or address, any call while dfuModeFlag is set, and any call after
     * destory.
     */
    private void startDfu(final BluetoothDevice inDevice) {
        if (dfuModeFlag == true || context == null) return;
        if (inDevice == null || inDevice.getAddress() == null) return;
        if (callback != null) {
            callback.status(false, context.getString(R.string.start_fw_update));
        }
        // Builds the library request: the bond is not kept, DFU is not forced, a packet receipt
        // notification comes every 12 packets, the experimental buttonless switch into the
        // bootloader is allowed, and the firmware is read from fwPath rather than from a Uri.
        final DfuServiceInitiator starter = new DfuServiceInitiator(inDevice.getAddress())
                .setDeviceName(inDevice.getName())
                .setKeepBond(false).setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(null, fwPath);
        // Starts DfuUpdateService with the activity as context; from here progress arrives only
        // through dfuProgressListenerAdapter.
        controller = starter.start(context, DfuUpdateService.class);
        dfuModeFlag = true;
    }


    /**
     * Carries the download flag, the destination fwPath and the first data entry's path as the
     * source, so only data.get(0) is ever downloaded.
     */
    private Intent getdownloadIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.download", true);
        intent.putExtra("com.downloadfilepath", fwPath);
        intent.putExtra("com.downloadurlonHandleIntent", updateFwBean.data.get(0).path);
        return intent;
    }

    /**
     * canGoback tells the screen whether the process has stopped; reason is 0 for an abort and 1
     * for an error.
     */
    public interface Callback {
        void status(boolean canGoback, String status);

        void progress(int progress);

        void onDfuAborted(int reason, String address);

        void onDfuCompleted();
    }
}
