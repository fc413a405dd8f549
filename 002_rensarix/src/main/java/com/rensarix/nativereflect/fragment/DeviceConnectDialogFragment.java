/*
 * Shows a dialog that lists Bluetooth devices to connect to, in one of two modes: connectIndex 0
 * picks any supported device, and connectIndex 1 picks a mini-type device other than the one
 * already connected. On view creation it registers a verify callback with the application
 * singleton and loads a waiting GIF that matches the device type. It then seeds the list from
 * system-reported devices and starts a 30000 scan whose results are appended to the deviceList
 * shared with the adapter. Tapping a row starts a connect through the SDK manager. A verified
 * connection swaps in a success animation, then dismisses after two seconds and reports true to
 * the FragmentCallback.
 */
package com.rensarix.nativereflect.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.ConnectHelpActivity;
import com.rensarix.nativereflect.fragment.adapter.DeviceConnectAdapter;
import com.rensarix.nativereflect.inf.FragmentCallback;
import com.rensarix.nativereflect.inf.IDeviceVerifyCallback;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.inf.IHSBleScanCallBack;
import com.rensarix.sdk.inf.IHSConnectCallback;
import com.rensarix.sdk.util.HSConsts;
import com.rensarix.sdk.util.HSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener both for the help text and for device rows, which onClick
 * recognises by a BluetoothDevice stored as the view tag; the adapter is constructed with this
 * fragment.
 */
public class DeviceConnectDialogFragment extends DialogFragment implements View.OnClickListener {
    public final static String TAG = DeviceConnectDialogFragment.class.getName();

    private View mLayout;
    /**
     * Filled from the stored "select_device" preference when the view is built.
     */
    private String key;
    /**
     * Shared with the adapter by reference, so every add or clear here is what the list shows
     * after the next notifyDataSetChanged; search() rebuilds it and onScanResult appends to it.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private DeviceConnectAdapter deviceConnectAdapter;

    private TextView mHelpTv;
    private RecyclerView mDeviceListRl;
    private ImageView mAnimImg;
    /**
     * Mode switch read by search, onClick, connectCallback, onScanResult and connectsuccess; set
     * it through setConnectIndex before the dialog is shown, because initview calls search during
     * view creation.
     */
    private int connectIndex = 0;
    /**
     * Stepped backwards through 0..4 by timerRunnable: (0 + 4) % 5 = 4, then 3, 2, 1 and back to
     * 0.
     */
    private int index = 0;


    private FragmentCallback fragmentCallback;

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 300 ms while the fragment is attached; once detached the chain
            // ends by itself, and stopAnimation removes a pending tick sooner.
            if (isAdded()) {
                index = (index + 4) % 5;
                timerHandler.postDelayed(timerRunnable, 300);
            }
        }
    };

    /**
     * Must be called before the view is created; later calls only affect callbacks, not the
     * initial list built by search.
     */
    public void setConnectIndex(int connectIndex) {
        this.connectIndex = connectIndex;
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog and its window can be null, for example when the fragment is not shown as a
        // dialog; sizing is then skipped.
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() == null) {
            return;
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams dialogParams = window.getAttributes();
        dialogParams.gravity = Gravity.CENTER;
        // Seven-eighths of the screen width, multiplied before dividing to keep integer precision:
        // on a 1080-pixel display, 7 * 1080 / 8 = 945 pixels.
        dialogParams.width = 7 * getResources().getDisplayMetrics().widthPixels / 8;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(dialogParams);
    }

    /**
     * The application singleton keeps the verify callback and the scan callback. Both must be
     * released here so they no longer reach this fragment after it closes. DialogFragment calls
     * this both when the dialog is cancelled and when the fragment dismisses it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        MyApplication.getApplication().setiDeviceVerifyCallback(null);
        MyApplication.getApplication().getmSdkManager().stopScanning(bleScanCallBack);
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Done in onCreateView because window features must be requested before the dialog's
            // content view is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mLayout = inflater.inflate(R.layout.fragment_device_connect, null);
        initview();
        return mLayout;
    }

    private void initview() {
        key = SharePerfenceUtils.getInstance().getValue("select_device");

        mHelpTv = mLayout.findViewById(R.id.buttonHelp);
        mDeviceListRl = mLayout.findViewById(R.id.device_list);
        mAnimImg = mLayout.findViewById(R.id.connect_anim);
        deviceConnectAdapter = new DeviceConnectAdapter(deviceList, this);
        mDeviceListRl.setAdapter(deviceConnectAdapter);
        mDeviceListRl.setLayoutManager(new LinearLayoutManager(getContext()));
        mHelpTv.setOnClickListener(this);
        // Posted so the registration and the isConnect check run on the UI thread after the
        // current message; if a device is already connected, connectsuccess runs at once instead
        // of waiting for a verify event.
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.getApplication() != null) {
                    MyApplication.getApplication().setiDeviceVerifyCallback(new IDeviceVerifyCallback() {
                        @Override
                        public void onSuccess(BluetoothGatt gatt, int source) {
                            connectsuccess();
                        }

                        @Override
                        public void onfailed() {
                            // Closing here triggers onDismiss, which unregisters this callback and
                            // stops the scan.
                            DeviceConnectDialogFragment.this.dismiss();
                        }
                    });
                    if (MyApplication.getApplication().getmSdkManager().isConnect()) {
                        connectsuccess();
                    } else {
                        MyApplication.getApplication().getmSdkManager().isScanning();
                    }
                }
            }
        });
        // Chooses the waiting animation by device type; gifRequestListener keeps the loaded
        // GifDrawable so connectsuccess can stop it. A type matching none of the four branches
        // loads nothing and leaves gifDrawable null.
        DeviceType deviceType = MyApplication.getApplication().getDeviceType();
        if (deviceType == DeviceType.MUJA) {
            Glide.with(this)
                    .load(R.drawable.muja)
                    .listener(gifRequestListener)
                    .into(mAnimImg);
        }
        if (deviceType == DeviceType.MINI) {
            Glide.with(this)
                    .load(R.drawable.mini)
                    .listener(gifRequestListener)
                    .into(mAnimImg);
        }
        if (deviceType == DeviceType.PRO) {
            Glide.with(this)
                    .load(R.drawable.pro)
                    .listener(gifRequestListener)
                    .into(mAnimImg);
        }
        if (deviceType == DeviceType.MShoulder) {
            Glide.with(this)
                    .load(R.drawable.mojian)
                    .listener(gifRequestListener)
                    .into(mAnimImg);
        }

        // Runs last so the adapter, layout manager and animation view already exist when the list
        // is filled or the dialog closes.
        search();
    }

    /**
     * Latest GIF delivered by either listener; stays null until a load succeeds, and
     * connectsuccess only swaps animations when it is set.
     */
    private GifDrawable gifDrawable;
    private RequestListener gifRequestListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide still put the resource into the target; the cast expects
            // the loaded drawable to be an animated GIF.
            gifDrawable = (GifDrawable) resource;
            return false;
        }
    };
    private RequestListener gifRequestListener2 = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            gifDrawable = (GifDrawable) resource;
            // The success animation plays once instead of looping.
            gifDrawable.setLoopCount(1);
            return false;
        }
    };

    /**
     * Posts its work to the layout's UI thread so the Glide and dismiss calls run there. In mode 0
     * any call finishes the dialog; in mode 1 it finishes only when the SDK reports two connected
     * devices, otherwise it does nothing and the dialog stays open. The two-second delay lets the
     * success animation play before dismiss and onResult(true).
     */
    public void connectsuccess() {
        if (mLayout != null && isAdded()) {
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (connectIndex == 0) {
                        // Without a loaded waiting GIF the animation swap is skipped, but the
                        // delayed dismiss still runs.
                        if (gifDrawable != null) {
                            gifDrawable.stop();
                            Glide.with(DeviceConnectDialogFragment.this).clear(mAnimImg);
                            Glide.with(DeviceConnectDialogFragment.this)
                                    .load(R.drawable.connect_success_anim)
                                    .listener(gifRequestListener2)
                                    .into(mAnimImg);
                        }
                        mLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceConnectDialogFragment.this.dismiss();
                                if (fragmentCallback != null) {
                                    fragmentCallback.onResult(true);
                                }
                            }
                        }, 2000);
                    }

                    if (connectIndex == 1) {
                        // A count of 1 leaves the dialog open so the user can pick the second
                        // device.
                        if (MyApplication.getApplication().getmSdkManager().getConnectDeviceCount() == 2) {
                            if (gifDrawable != null) {
                                gifDrawable.stop();
                                Glide.with(DeviceConnectDialogFragment.this).clear(mAnimImg);
                                Glide.with(DeviceConnectDialogFragment.this)
                                        .load(R.drawable.connect_success_anim)
                                        .listener(gifRequestListener2)
                                        .into(mAnimImg);
                            }
                            mLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceConnectDialogFragment.this.dismiss();
                                    if (fragmentCallback != null) {
                                        fragmentCallback.onResult(true);
                                    }
                                }
                            }, 2000);
                        }
                    }
                }
            });
        }
    }

    private void startAnimation() {
        // Posts the first tick immediately; timerRunnable then keeps itself going every 300 ms.
        timerHandler.post(timerRunnable);
    }

    private void stopAnimation() {
        // isAdded guarantees getActivity is non-null before removeCallbacks is routed onto the UI
        // thread.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerHandler.removeCallbacks(timerRunnable);
                }
            });
        }
    }

    /**
     * Called by the SDK manager after a connect started in onClick. On success it unregisters
     * itself from the manager and closes the dialog. On failure it shows a toast and leaves the
     * list open for another tap.
     */
    private IHSConnectCallback connectCallback = new IHSConnectCallback() {
        @Override
        public void actionfinish() {
            if (!isAdded()) {
                return;
            }
            if (connectIndex == 1) {
                // Mode 1 counts success only as exactly two connected devices; a null array counts
                // as failure like any other length.
                BluetoothDevice connectedDevices[] = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
                if (connectedDevices != null && connectedDevices.length == 2) {
                    stopAnimation();
                    MyApplication.getApplication().getmSdkManager().setConnectCallback(null);
                    DeviceConnectDialogFragment.this.dismiss();
                } else {
                    stopAnimation();
                    Toast.makeText(getContext(), getString(R.string.connect_failed), Toast.LENGTH_LONG).show();
                }
            } else {
                // Mode 0 relies on the manager's single connected state.
                if (MyApplication.getApplication().getmSdkManager().isConnect()) {
                    stopAnimation();
                    MyApplication.getApplication().getmSdkManager().setConnectCallback(null);
                    DeviceConnectDialogFragment.this.dismiss();
                } else {
                    stopAnimation();
                    Toast.makeText(getContext(), getString(R.string.connect_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mHelpTv) {
            ConnectHelpActivity.startActivity(getActivity());
            this.dismiss();
            return;
        }

        // Rows are told apart from other views by their BluetoothDevice tag, not by view id.
        if (v.getTag() instanceof BluetoothDevice) {
            BluetoothDevice dev = (BluetoothDevice) v.getTag();
            if (connectIndex == 1) {
                // Both modes issue the same connect request with 5000 as the timeout argument; the
                // mode only matters later in connectCallback and connectsuccess.
                MyApplication.getApplication().getmSdkManager().connect(dev, 5000, connectCallback, false);
            } else {
                MyApplication.getApplication().getmSdkManager().connect(dev, 5000, connectCallback, false);
            }
        }
    }

    private void search() {
        // In mode 0 with a device already connected, the dialog closes at once and reports true
        // without scanning.
        if (MyApplication.getApplication().getmSdkManager().isConnect() && connectIndex == 0) {
            dismiss();
            if (fragmentCallback != null) {
                fragmentCallback.onResult(true);
            }
        } else {
            // Cleared first so repeated calls do not duplicate entries from system-reported
            // devices.
            deviceList.clear();
            List<BluetoothDevice> systemDevices = HSUtils.getSystemConnectingDevice();
            for (int i = 0; i < systemDevices.size(); i++) {
                if (connectIndex == 1) {
                    // Mode 1 keeps mini-type devices and excludes the first connected device by
                    // address; indexing getConnectedDevice()[0] requires at least one connected
                    // device.
                    if (HSUtils.isMiniDevice(systemDevices.get(i).getName())) {
                        BluetoothDevice device = systemDevices.get(i);
                        if (!device.getAddress().equals(MyApplication.getApplication().getmSdkManager().getConnectedDevice()[0].getAddress())) {
                            deviceList.add(device);
                        }
                    }
                } else {
                    // Mode 0 keeps any device whose name matches the SDK's supported-name list.
                    if (HSUtils.isContainDevice(systemDevices.get(i).getName(), HSConsts.supportAllDeviceNames)) {
                        deviceList.add(systemDevices.get(i));
                    }
                }
            }
            // Refreshes only when something was found; scan results trigger their own refresh as
            // they arrive.
            if (deviceList.size() > 0) {
                deviceConnectAdapter.notifyDataSetChanged();
            }

            // The animation tick and the 30000 scan are handed to the application's
            // runWithOutUIThread helper together.
            MyApplication.getApplication().runWithOutUIThread(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                    MyApplication.getApplication().getmSdkManager().startScanning(30000, bleScanCallBack);
                }
            });
        }
    }

    /**
     * Receives scan events from the SDK manager. Methods return early once the fragment is
     * detached, because getContext and getString need an attached fragment.
     */
    private IHSBleScanCallBack bleScanCallBack = new IHSBleScanCallBack() {
        @Override
        public void scanfinish() {
            if (!isAdded()) {
                return;
            }

            // stopAnimation is posted to the UI thread through the layout.
            if (mLayout != null) {
                mLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimation();
                    }
                });
                // The toast only reports an empty list; devices already found stay listed after
                // the scan ends.
                if (deviceList.size() == 0) {
                    Toast.makeText(getContext(), getString(R.string.scann_finish_result), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void scanfailed(int errno) {
            // The toast is shown inside the posted runnable, so it is built on the UI thread.
            if (mLayout != null && isAdded()) {
                mLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimation();
                        Toast.makeText(getContext(), getString(R.string.scann_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onScanResult(BluetoothDevice result, int rssi) {
            if (!isAdded()) {
                return;
            }
            // Mode 1 accepts only a mini-type device whose address differs from the first
            // connected one; mode 0 accepts any supported device. contains uses BluetoothDevice
            // equality, which compares addresses, so a device reported repeatedly is listed once.
            if (Utils.isSupportDevice(result)) {
                if (connectIndex == 1) {
                    BluetoothDevice connectedDevices[] = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
                    if (HSUtils.isMiniDevice(result.getName()) && connectedDevices != null && connectedDevices.length > 0) {
                        Log.v("search", "aaaaaaa");
                        if (!result.getAddress().equals(connectedDevices[0].getAddress())) {
                            Log.v("search", "bbbbbbbbb");
                            if (!deviceList.contains(result)) {
                                Log.v("search", "ccccccccccccc");
                                deviceList.add(result);
                            }
                        }
                    }
                } else {
                    if (!deviceList.contains(result)) {
                        deviceList.add(result);
                    }
                }
                // The adapter is notified on the UI thread for every supported result, even when
                // the mode-1 filter added nothing.
                mLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceConnectAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onBatchScanResults(List<BluetoothDevice> results) {

        }
    };
}
