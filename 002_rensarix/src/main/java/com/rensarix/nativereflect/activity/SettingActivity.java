/*
 * Drives a settings screen that shows the connected device's battery level, name and firmware
 * version, and routes taps to update checks, device test, key mapping, area and mode screens.
 * onCreate builds a receiver for battery, name and firmware broadcasts and decides once which rows
 * are visible, from the build flag, the device type and the connected-device count. Each onResume
 * binds OtherTaskService and, when the SDK reports a connection, registers that receiver, starts
 * battery reading and fills the fields from the cached DeviceInfo; onPause undoes the bind and the
 * registration. The bound service reaches this screen through the callback methods, which show the
 * update dialog, forward download progress to it or open the DFU screen.
 */
package com.rensarix.nativereflect.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.manager.LocalBroadCast;
import com.rensarix.nativereflect.bean.DeviceInfo;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.fragment.SelectModeFragment;
import com.rensarix.nativereflect.fragment.UpdateAppDialogFragment;
import com.rensarix.nativereflect.inf.IDownloadCallback;
import com.rensarix.nativereflect.inf.ILocalUpdateCallback;
import com.rensarix.nativereflect.service.OtherTaskService;
import com.rensarix.nativereflect.service.ReadBatteryHandlerService;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen; it also receives the update, download and firmware callbacks from
 * OtherTaskService, which are attached in onServiceConnected and detached in
 * onServiceDisconnected, which onPause also calls.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, ILocalUpdateCallback, IDownloadCallback {


    public static final String TAG = SettingActivity.class.getName();
    private View mUpdateAppView;
    private View mUpdateFwView;
    private View mBackView;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null, the app
     * and firmware update taps do nothing.
     */
    private OtherTaskService otherTaskService;
    /**
     * The most recently created update dialog. Download progress and completion are forwarded to
     * it, and whether its Dialog is showing decides if a new one is created.
     */
    private UpdateAppDialogFragment updateAppDialogFragment;
    private View mDeviceTestView;
    private TextView mBatteryTv;
    private TextView mDeviceNameTv;
    private TextView mFwVersionTv;
    private TextView mSoftVersionTv;
    private View mDeviceInfoLayout;
    private View mDeviceLayout;

    /**
     * Created in onCreate and registered with the application's LocalBroadCast in onResume only
     * while the SDK reports a connection; onPause unregisters it.
     */
    private BroadcastReceiver mBatteryInfoReceiver;
    /**
     * Used only by the QQ and WeChat rows to copy their text.
     */
    private ClipboardManager myClipboard;
    private TextView mQQTv;
    private TextView mWechatTv;
    private View mQQLayout;
    private View mWechatLayout;
    private View mWebsiteLayout;
    private View mFaqLayout;
    private View mHideFloatView;
    private View mAreaLayout;
    private View mTopDivider;
    private View mCjzcLayout;
    private ImageView mAreaIv, mCjzcIv;
    private View mCjzcDivider;
    private View mAreaDivider;
    private View mChangeModeView;


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Each branch reads the DATA extra only when it is present and posts the text change to
        // the target view, so the change runs through that view's main-thread queue. A battery
        // level below zero shows the geting string; any other value is shown as a percentage, so
        // 75 becomes "75%" and 0 becomes "0%".
        mBatteryInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (LocalBroadCast.BATTERY_INFO.equals(intent.getAction())) {
                    if (intent.hasExtra(LocalBroadCast.DATA)) {
                        final int batterylevel = intent.getIntExtra(LocalBroadCast.DATA, 0);
                        mBatteryTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (batterylevel < 0) {
                                    mBatteryTv.setText(getString(R.string.geting));
                                } else
                                    mBatteryTv.setText(batterylevel + "%");
                            }
                        });

                    }
                }

                if (LocalBroadCast.DEVICE_NAME_INFO.equals(intent.getAction())) {
                    if (intent.hasExtra(LocalBroadCast.DATA)) {
                        final String deviceName = intent.getStringExtra(LocalBroadCast.DATA);
                        mDeviceNameTv.post(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceNameTv.setText(deviceName);
                            }
                        });

                    }

                }

                if (LocalBroadCast.FW_VERSION_INFO.equals(intent.getAction())) {
                    if (intent.hasExtra(LocalBroadCast.DATA)) {
                        final String fwversion = intent.getStringExtra(LocalBroadCast.DATA);
                        mFwVersionTv.post(new Runnable() {
                            @Override
                            public void run() {
                                mFwVersionTv.setText(fwversion);
                            }
                        });

                    }
                }

            }
        };
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Runs after setContentView, so every findViewById in initview resolves against
        // activity_setting.
        initview();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.white), true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Bound on every resume and unbound on every pause, so otherTaskService is set only while
        // the screen is in front and the service has connected.
        OtherTaskService.bindservice(this, otherConnection);
        // The device info block and its top divider follow the BLE link state, checked again on
        // each resume.
        if (MyApplication.getApplication().getLinuxServiceManager().isDeviceBleConnect()) {
            mDeviceInfoLayout.setVisibility(View.VISIBLE);
            mTopDivider.setVisibility(View.VISIBLE);
        } else {
            mDeviceInfoLayout.setVisibility(View.GONE);
            mTopDivider.setVisibility(View.GONE);

        }
        // Receiver registration, battery polling and the cached values apply only while the SDK
        // reports a connection; otherwise the three fields keep whatever text they already had.
        if (MyApplication.getApplication() != null && MyApplication.getApplication().getmSdkManager().isConnect()) {
            MyApplication.getApplication().getLocalBroadCast().register(mBatteryInfoReceiver,
                    LocalBroadCast.FW_VERSION_INFO,
                    LocalBroadCast.BATTERY_INFO,
                    LocalBroadCast.BLUETOOTH_DEVICE_STATUS,
                    LocalBroadCast.DEVICE_NAME_INFO);

            ReadBatteryHandlerService.startReadBattery(this);


            // The cached name is replaced by the application's connected-device name only when the
            // SDK's connected list has at least one device.
            DeviceInfo deviceInfo = MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo();
            BluetoothDevice[] connectDevices = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
            if (deviceInfo != null && MyApplication.getApplication() != null && MyApplication.getApplication().getmSdkManager() != null && connectDevices != null && connectDevices.length > 0) {
                deviceInfo.setDeviceName(MyApplication.getApplication().getConnectDeviceName());
            }

            String text = getString(R.string.geting);
            if (deviceInfo == null) {
                mBatteryTv.setText(text);
                mDeviceNameTv.setText(text);
                mFwVersionTv.setText(text);
            } else {

                // Here a cached level of exactly 0 is treated as not yet read and shows the geting
                // string, while the receiver shows a broadcast 0 as "0%".
                if (deviceInfo.getBatteryLevel() == 0) {
                    mBatteryTv.setText(getString(R.string.geting));
                } else {
                    mBatteryTv.setText(deviceInfo.getBatteryLevel() + "%");
                }
                if (TextUtils.isEmpty(deviceInfo.getDeviceName())) {
                    mDeviceNameTv.setText(getString(R.string.geting));
                } else {
                    mDeviceNameTv.setText(deviceInfo.getDeviceName());
                }

                if (TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
                    mFwVersionTv.setText(getString(R.string.geting));
                } else {
                    mFwVersionTv.setText(deviceInfo.getFirmwareVersion());
                }
            }

            // The guide rows are hidden while connected; nothing in this class makes them visible
            // again.
            findViewById(R.id.guide_layout).setVisibility(View.GONE);
            findViewById(R.id.guide_img).setVisibility(View.GONE);
            findViewById(R.id.divider_d).setVisibility(View.GONE);

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Mirrors the bind and register done in onResume. An ordinary unbind does not call
        // onServiceDisconnected, so the service's callbacks are detached here.
        OtherTaskService.unbind(this, otherConnection);
        otherConnection.onServiceDisconnected(null);
        MyApplication.getApplication().getLocalBroadCast().unregister(mBatteryInfoReceiver);
    }

    /**
     * Looks up views, wires click listeners and sets row visibility once. These choices are not
     * recomputed on resume, so a device that connects or disconnects later does not change them.
     */
    private void initview() {
        mUpdateAppView = findViewById(R.id.update_app);
        mUpdateFwView = findViewById(R.id.update_fw);
        mDeviceTestView = findViewById(R.id.device_test);
        mBackView = findViewById(R.id.back);
        mDeviceNameTv = findViewById(R.id.deviceName);
        mBatteryTv = findViewById(R.id.batteryInfo);
        mFwVersionTv = findViewById(R.id.fwVersion);
        mSoftVersionTv = findViewById(R.id.soft_version);
        mTopDivider = findViewById(R.id.top_divider);

        mDeviceInfoLayout = findViewById(R.id.device_info_layout);

        mDeviceLayout = findViewById(R.id.device_info);
        mQQTv = findViewById(R.id.qq_arrow);
        mWechatTv = findViewById(R.id.wechat_number_arrow);
        mFaqLayout = findViewById(R.id.faq_layout);

        //视角模式

        mAreaLayout = findViewById(R.id.area_layout);
        mHideFloatView = findViewById(R.id.hide_float);
        //超级自主定义

        mCjzcLayout = findViewById(R.id.cjzc_layout);

        mAreaIv = findViewById(R.id.area_img);
        mAreaDivider = findViewById(R.id.divider_b);

        mCjzcIv = findViewById(R.id.cizc_img);
        mCjzcDivider = findViewById(R.id.divider_bb);
        mChangeModeView = findViewById(R.id.change_mode);

        mHideFloatView.setOnClickListener(this);
        mCjzcLayout.setOnClickListener(this);
        mChangeModeView.setOnClickListener(this);

        //guide view
        mQQLayout = findViewById(R.id.qq);
        mWechatLayout = findViewById(R.id.wechar);
        mWebsiteLayout = findViewById(R.id.website);
        mQQTv = findViewById(R.id.qq_arrow);
        mWechatTv = findViewById(R.id.wechat_number_arrow);

        mWebsiteLayout.setOnClickListener(this);

        mQQLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);


            // Non-Google builds show the cjzc row, its image and divider_b here, but the
            // device-type and device-count checks below can only hide them. The row therefore ends
            // up visible only for a non-Google build, a device type other than MShoulder and a
            // connected list whose length is not exactly 2. Example: a non-Google build with a PRO
            // device and two connected devices hides it at the last check.
            if (MyApplication.getApplication().isGoogle()) {
                mCjzcLayout.setVisibility(View.GONE);
                findViewById(R.id.cizc_img).setVisibility(View.GONE);
                findViewById(R.id.divider_b).setVisibility(View.GONE);
            } else {

                mCjzcLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.cizc_img).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_b).setVisibility(View.VISIBLE);

            }


        // MINI and MShoulder lose the area row with its divider_aa and image, and MShoulder also
        // loses the cjzc row; every other type gets the area row back.
        if (MyApplication.getApplication().getDeviceType() == DeviceType.MINI || MyApplication.getApplication().getDeviceType() == DeviceType.MShoulder) {
            mAreaLayout.setVisibility(View.GONE);
            findViewById(R.id.divider_aa).setVisibility(View.GONE);
            findViewById(R.id.area_img).setVisibility(View.GONE);
            if (MyApplication.getApplication().getDeviceType() == DeviceType.MShoulder){
                mCjzcLayout.setVisibility(View.GONE);
                findViewById(R.id.cizc_img).setVisibility(View.GONE);
                findViewById(R.id.divider_b).setVisibility(View.GONE);

            }
        } else {
            mAreaLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_aa).setVisibility(View.VISIBLE);
            findViewById(R.id.area_img).setVisibility(View.VISIBLE);
        }

        BluetoothDevice[] connectDevices = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
        // Exactly two connected devices hides the cjzc row, whatever the earlier checks chose; a
        // null array or any other length leaves it as it was.
        if (connectDevices != null && connectDevices.length == 2) {
            mCjzcLayout.setVisibility(View.GONE);
            findViewById(R.id.cizc_img).setVisibility(View.GONE);
            findViewById(R.id.divider_b).setVisibility(View.GONE);
        }

        // The version name is prefixed with V, so a version name 2.3.1 is shown as V2.3.1.
        mSoftVersionTv.setText("V" + Utils.getVersionName(this));


        mUpdateAppView.setOnClickListener(this);
        mUpdateFwView.setOnClickListener(this);
        mDeviceTestView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mDeviceLayout.setOnClickListener(this);
        mDeviceInfoLayout.setOnClickListener(this);

        mFaqLayout.setOnClickListener(this);
        mAreaLayout.setOnClickListener(this);

        //一些个性化
        mWebsiteLayout.setVisibility(View.GONE);
        // With the website row above, the official website arrow, the QQ and WeChat rows, their
        // texts and their dividers are all set to GONE. Their click listeners stay attached, but a
        // GONE view is not laid out and cannot be tapped.
        findViewById(R.id.divider_e).setVisibility(View.GONE);
        findViewById(R.id.official_website_arrow).setVisibility(View.GONE);
        mQQTv.setVisibility(View.GONE);
        mQQLayout.setVisibility(View.GONE);
        findViewById(R.id.divider_f).setVisibility(View.GONE);
        mWechatLayout.setVisibility(View.GONE);
        mWechatTv.setVisibility(View.GONE);
        findViewById(R.id.divider_g).setVisibility(View.GONE);


    }

    /**
     * Dispatches by comparing the clicked view's identity with the stored fields; a view that
     * matches none does nothing. The cjzc, firmware, device test and mode actions first check the
     * SDK or BLE connection and show device_disconnect when it is missing.
     */
    @Override
    public void onClick(View v) {
        if (mCjzcLayout == v) {
            if (MyApplication.getApplication().getmSdkManager().isConnect()) {
                // One exact firmware version string is stopped with the update_fw_tips toast
                // instead of opening the key definition screen. For any other version, the current
                // key map is cleared and the float hidden before CJZCDefineKeyActivity starts.
                if ("V1.398.1_027".equals(MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getFirmwareVersion()))
                    Toast.makeText(this, getString(R.string.update_fw_tips), Toast.LENGTH_SHORT).show();
                else {
                    MyApplication.getApplication().getHsKeyBeanManager().clearKeyMap();
                    MyApplication.getApplication().hideFloat();
                    CJZCDefineKeyActivity.startActivity(SettingActivity.this);
                }
            } else {
                Toast.makeText(this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();

            }
        } else if (mHideFloatView == v) {
            MyApplication.getApplication().hideFloat();
        } else if (v == mAreaLayout) {
            // The area screen opens only when the key manager's MODE is 0; any other mode shows
            // micrro_not_config.
            if (HSTouchMapKeyManager.getInstance().MODE == 0)
                SettingAreaActivity.startActivity(SettingActivity.this);
            else
                Toast.makeText(this, getResources().getString(R.string.micrro_not_config), Toast.LENGTH_SHORT).show();
        } else if (v == mBackView) {
            onBackPressed();
        } else if (v == mUpdateAppView) {
            // Sends the app update request only between onServiceConnected and onPause; outside
            // that window the tap is ignored silently.
            if (otherTaskService != null) {
                otherTaskService.update(OtherTaskService.getUpdateIntent());
            }
        } else if (v == mUpdateFwView) {
            // Two guards run before the firmware request: the BLE link must be up, and a firmware
            // version must already have been read. An empty version shows in_get_fw_info, and
            // updateFw depends on that same version for its comparison.
            if (!MyApplication.getApplication().getLinuxServiceManager().isDeviceBleConnect()) {
                Toast.makeText(this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
                return;
            }
            String fw = MyApplication.getApplication() != null && MyApplication.getApplication().getDeviceConnectReceive() != null ? MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getFirmwareVersion() : "";
            if (TextUtils.isEmpty(fw)) {
                Toast.makeText(this, getString(R.string.in_get_fw_info), Toast.LENGTH_SHORT).show();
                return;
            }

            if (MyApplication.getApplication().getLinuxServiceManager().isDeviceBleConnect()) {
                if (otherTaskService != null) {
                    otherTaskService.update(OtherTaskService.getUpdateFwIntent());
                }
            } else {
                Toast.makeText(this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();

            }
        } else if (v == mDeviceTestView) {
            if (MyApplication.getApplication().getmSdkManager().isConnect()) {
                DeviceTestActivity.startActivity(this);
            } else {
                Toast.makeText(this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();

            }
        } else if (v == mWebsiteLayout) {
            if (MyApplication.getApplication().isCn()) {
                Uri uri = Uri.parse("http://www.maker-cn.example");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                Uri uri = Uri.parse("http://www.maker.example/index.php/home/index/index.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }


        } else if (v == mQQLayout) {
            // Copies the row's text, then reads the clipboard's first item back and shows
            // copysuccess only when it equals the copied text, so the toast confirms what the
            // clipboard holds.
            myClipboard.setPrimaryClip(ClipData.newPlainText("text", mQQTv.getText().toString()));
            if (mQQTv.getText().equals(myClipboard.getPrimaryClip().getItemAt(0).getText())) {
                Toast.makeText(this, getString(R.string.copysuccess), Toast.LENGTH_SHORT).show();
            }
        } else if (v == mWechatLayout) {
            myClipboard.setPrimaryClip(ClipData.newPlainText("text", mWechatTv.getText().toString()));
            if (mWechatTv.getText().equals(myClipboard.getPrimaryClip().getItemAt(0).getText())) {
                Toast.makeText(this, getString(R.string.copysuccess), Toast.LENGTH_SHORT).show();
            }

        } else if (v == mDeviceLayout) {
            PhoneInfoActivity.startActivity(SettingActivity.this);

        } else if (v == mFaqLayout) {

            FaqActivity.startActivity(SettingActivity.this);

        } else if (v == mChangeModeView) {
            if (MyApplication.getApplication().getmSdkManager().isConnect()) {
                new SelectModeFragment().show(getSupportFragmentManager(), SelectModeFragment.TAG);
            } else {
                Toast.makeText(this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();

            }
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives the outcome of an app update check. A new dialog is created and shown only when
     * none is stored, the stored one has no Dialog, or its Dialog is not showing, so repeated
     * calls never stack a second dialog over a visible one. A false needupdate shows noneedupdate
     * instead.
     */
    @Override
    public void update(boolean needupdate, String version, String updateContent) {
        if (needupdate) {
            if (updateAppDialogFragment == null || updateAppDialogFragment.getDialog() == null || !updateAppDialogFragment.getDialog().isShowing()) {
                updateAppDialogFragment = new UpdateAppDialogFragment();
                updateAppDialogFragment.setUpdatecontent(updateContent);
                updateAppDialogFragment.show(getSupportFragmentManager(), UpdateAppDialogFragment.TAG);
            }

        } else
            Toast.makeText(this, getString(R.string.noneedupdate), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the same guard as update(), but there is no needupdate flag: any call opens the dialog
     * unless one is already showing. This dialog is marked with setFinish(true) and given filepath
     * before it is shown.
     */
    @Override
    public void updateLocal(String filepath, String updateContent) {
        if (updateAppDialogFragment == null || updateAppDialogFragment.getDialog() == null || !updateAppDialogFragment.getDialog().isShowing()) {
            updateAppDialogFragment = new UpdateAppDialogFragment();
            updateAppDialogFragment.setUpdatecontent(updateContent);
            updateAppDialogFragment.setFinish(true);
            updateAppDialogFragment.setFilePath(filepath);
            updateAppDialogFragment.show(getSupportFragmentManager(), UpdateAppDialogFragment.TAG);
        }
    }

    /**
     * The instanceof check means a binder of any other type leaves otherTaskService null, with no
     * callbacks attached to the service.
     */
    private ServiceConnection otherConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof OtherTaskService.OtherBinder) {
                OtherTaskService.OtherBinder otherBinder = (OtherTaskService.OtherBinder) service;
                otherTaskService = otherBinder.getService();
                otherTaskService.setLocalUpdateCallback(SettingActivity.this);
                otherTaskService.setCallback(SettingActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears both callbacks before dropping the reference, so the service holds nothing
            // that points back into this paused activity. The null check turns the extra call from
            // onPause into a no-op when the service never connected.
            if (otherTaskService != null) {
                otherTaskService.setLocalUpdateCallback(null);
                otherTaskService.setCallback(null);
                otherTaskService = null;
            }
        }
    };

    @Override
    public void downloadfinish() {

    }

    @Override
    public void downloadfailed() {

    }

    @Override
    public void downfinish(boolean issuccess, String filepath) {
        // Completion is forwarded only to the most recently created dialog; if no dialog has been
        // created yet, the result is dropped.
        if (updateAppDialogFragment != null) {
            updateAppDialogFragment.downfinish(issuccess, filepath);
        }
    }

    /**
     * Compares the device's current firmware version with the versionName of the first entry in
     * updateAppBean.data, then either shows fw_new or opens DfuNotificationActivity with the whole
     * bean. Nothing happens when the version is empty, when the bean or its list is null, or when
     * the list is empty. Device types outside the four branches below are also ignored.
     */
    @Override
    public void updateFw(UpdateAppBean updateAppBean) {
        String fw = MyApplication.getApplication() != null && MyApplication.getApplication().getDeviceConnectReceive() != null ? MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getFirmwareVersion() : "";
        if (!TextUtils.isEmpty(fw) && updateAppBean != null && updateAppBean.data != null && updateAppBean.data.size() > 0) {
            DeviceType deviceType = MyApplication.getApplication().getDeviceType();
            if(DeviceType.MUJA == deviceType){
                // For MUJA, any version that starts with V2. is reported current without
                // comparison, and the exact string V1.401_027 always goes to the DFU screen; only
                // other versions reach Utils.isNew. Example: V2.0.5 shows fw_new even when the
                // server entry is higher.
                if (fw.startsWith("V2.")) {
                    Toast.makeText(this, getString(R.string.fw_new), Toast.LENGTH_SHORT).show();
                } else if(fw.equals("V1.401_027")){
                    DfuNotificationActivity.startActivity(SettingActivity.this, updateAppBean);
                }else if (!Utils.isNew(fw, updateAppBean.data.get(0).versionName)) {
                    Toast.makeText(this, getString(R.string.fw_new), Toast.LENGTH_SHORT).show();
                } else {
                    DfuNotificationActivity.startActivity(SettingActivity.this, updateAppBean);
                }
            }else if(DeviceType.MINI == deviceType){
                // MINI, PRO and MShoulder share one rule: fw_new when Utils.isNew returns false,
                // and the DFU screen when it returns true.
                if (!Utils.isNew(fw, updateAppBean.data.get(0).versionName)) {
                    Toast.makeText(this, getString(R.string.fw_new), Toast.LENGTH_SHORT).show();
                } else {
                    DfuNotificationActivity.startActivity(SettingActivity.this, updateAppBean);
                }
            }else if(DeviceType.PRO == deviceType) {
                if (!Utils.isNew(fw, updateAppBean.data.get(0).versionName)) {
                    Toast.makeText(this, getString(R.string.fw_new), Toast.LENGTH_SHORT).show();
                } else {
                    DfuNotificationActivity.startActivity(SettingActivity.this, updateAppBean);
                }
            }else if(DeviceType.MShoulder == deviceType) {
                if (!Utils.isNew(fw, updateAppBean.data.get(0).versionName)) {
                    Toast.makeText(this, getString(R.string.fw_new), Toast.LENGTH_SHORT).show();
                } else {
                    DfuNotificationActivity.startActivity(SettingActivity.this, updateAppBean);
                }
            }

        }
    }

    @Override
    public void download(long total, long read) {

        // Passes total and read through unchanged to the current dialog; progress reported before
        // any dialog exists is dropped.
        if (updateAppDialogFragment != null) {
            updateAppDialogFragment.download(total, read);
        }
    }
}
