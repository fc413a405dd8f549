/*
 * Runs the home screen: it builds a presenter, wires the views, asks for installed apps, walks
 * through permission prompts, shows the device header and hands apps not yet on the list to an
 * auto-add manager. The presenter reports back through the IHomeActivityInf methods (device
 * status, app list changes, app update and download progress, mode change, activation), and most
 * of them marshal their view work onto the UI thread. Clicks are routed in onClick by comparing
 * the clicked view with the stored view fields. The grid switches between a launch adapter and a
 * delete adapter, and mManagerTv's tag ("0" or "1") records which one is showing. The device type
 * held by the application decides the header text, top image and the HSTouchMapKeyManager MODE,
 * and setdevice(String) stores a device choice before refreshing that header.
 */
package com.rensarix.nativereflect.activity.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.DfuNotificationActivity;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.KefuActivity;
import com.rensarix.nativereflect.activity.SelectDeviceActivity;
import com.rensarix.nativereflect.activity.SettingActivity;
import com.rensarix.nativereflect.activity.UsbTestActivity;
import com.rensarix.nativereflect.activity.adapter.HomeDeleteAdapter;
import com.rensarix.nativereflect.activity.adapter.HomePageOneAdapter;
import com.rensarix.nativereflect.activity.manager.HomeItem;
import com.rensarix.nativereflect.activity.present.HomeActivityPresent;
import com.rensarix.nativereflect.activity.present.inf.IHomeActivityInf;
import com.rensarix.nativereflect.bean.SelectPopBean;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.fragment.ChangeModeTipsFragment;
import com.rensarix.nativereflect.fragment.ChoiceAppDialogFragment;
import com.rensarix.nativereflect.fragment.DeviceConnectDialogFragment;
import com.rensarix.nativereflect.fragment.DfuAutoUpdateFragment;
import com.rensarix.nativereflect.fragment.GotoBleSettingRequestDialog;
import com.rensarix.nativereflect.fragment.HomeActiveAnimDialogFragment;
import com.rensarix.nativereflect.fragment.SimpleDialogFragment;
import com.rensarix.nativereflect.fragment.UpdateAppDialogFragment;
import com.rensarix.nativereflect.impl.AutoAddGameManager;
import com.rensarix.nativereflect.inf.FragmentCallback;
import com.rensarix.nativereflect.inf.PopSelectCallback;
import com.rensarix.nativereflect.inf.RootCallback;
import com.rensarix.nativereflect.service.ReadBatteryHandlerService;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.nativereflect.utils.FloatWindowManager;
import com.rensarix.nativereflect.utils.RomUtils;
import com.rensarix.nativereflect.utils.RootShell;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.ToastUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.SelectPopwindow;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener, app-chooser receiver, presenter view and auto-add receiver at once; app
 * picks from the chooser (choice) and from auto-add (onResult) both end in the presenter's addApp.
 */
public class HomePageOneFragment extends Fragment implements View.OnClickListener,ChoiceAppDialogFragment.ChoiceApp, IHomeActivityInf, AutoAddGameManager.AutoAddCallback {
    /**
     * Adapter for normal mode, where a tap launches an app; it is rebuilt each time manage mode is
     * left.
     */
    private HomePageOneAdapter mhomeAdapter;
    /**
     * Adapter for manage mode; it stays null until manage mode is first entered, which is why
     * onUpdateApp checks it before refreshing.
     */
    private HomeDeleteAdapter mhomeDeleteAdapter;
    private RecyclerView mAppRecycleList;
    private View mDeviceLayout;
    private View mActiveLayout;
    private View mAddview;
    private ImageView mPhoneInfoIv;

    private ImageView mDeviceIconIv;
    private ImageView mActiveIconIv;
    private TextView mDeviceNameTv;
    private TextView mActiveTitleTv;
    private ImageView mUseInfoIv;
    /**
     * Created lazily and then reused by both the first-device and second-device connect paths;
     * onDeviceStatusChange calls connectsuccess on it once a connection is reported.
     */
    private DeviceConnectDialogFragment deviceConnectDialogFragment;
    private DfuAutoUpdateFragment dfuAutoUpdateFragment;
    private View mTipsTv;
    private TextView mManagerTv;
    private HomeActivityPresent homeActivityPresent;
    /**
     * Created fresh each time activation is started from the active layout; activeCallback
     * dismisses it and clears the field.
     */
    private HomeActiveAnimDialogFragment homeActiveAnimDialogFragment;
    private TextView mDeviceSelect;
    private View mDeviceTitleView;
    /**
     * The current app update dialog; a new one is only created when none is visibly showing, and
     * download progress is forwarded to whichever one is held here.
     */
    private UpdateAppDialogFragment updateAppDialogFragment;
    /**
     * Non-null while the mode-change tip is up; its callback clears it, so changeMode can show it
     * again later.
     */
    private ChangeModeTipsFragment changeModeTipsFragment;
    private View mSelectView;
    /**
     * Reused backing list for the device picker; cleared on every tap of the select icon and
     * refilled with exactly two entries.
     */
    private List<SelectPopBean> selectPopBeanList = new ArrayList<>();
    /**
     * Root of the inflated layout; the private findViewById searches only this view, so it must be
     * set before initview or setdevice run.
     */
    private View mLayout;
    /**
     * Request codes checked in onActivityResult; a result for either one re-enters
     * requestFloatPermission.
     */
    private static final int REQ_USAGE_DATA = 10001;
    private static final int REQ_LOCATION = 10002;
    private AutoAddGameManager autoAddGameManager;//自动识别游戏推荐

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because initview and setdevice look up every view through mLayout.
        mLayout = inflater.inflate(R.layout.fragment_home_page_one, container, false);
        // The presenter must exist before initview, because the launch adapter is built on the
        // presenter's app list.
        homeActivityPresent = new HomeActivityPresent(this);
        initview();
        // Asked only after initview, so the grid is already bound to the presenter's list when the
        // app data is requested.
        homeActivityPresent.getInstallApp();
        // Starts the permission chain: usage access first, then the overlay permission, then the
        // location check.
        requestUsagePermission();
        // Fills the header from the stored device type before any connection status arrives.
        setdevice();
        // Builds the apps that are not on the home list yet: start from every app the app manager
        // reports and, for each app already listed, remove the first entry with the same package
        // name. Example: all apps [a, b, c] and listed [b] leave [a, c]. The break stops after one
        // match, so a package listed twice in the manager's list loses only one entry.
        ArrayList<ApplicationInfo> notAddedApps =homeActivityPresent.getAppManager().getAllApp();
        if (homeActivityPresent.getApplicationInfoList()!=null&&homeActivityPresent.getApplicationInfoList().size()>0){
            for (ApplicationInfo applicationInfo:homeActivityPresent.getApplicationInfoList()){
                for (int i=0;i<notAddedApps.size();i++) {
                    if (notAddedApps.get(i).packageName.equals(applicationInfo.packageName)) {
                        notAddedApps.remove(i);
                        break;
                    }
                }
            }

        }
        // The remaining apps and this fragment go to the auto-add manager; any app it picks comes
        // back through onResult and is added like a manual choice.
        autoAddGameManager=new AutoAddGameManager(notAddedApps,this);
        autoAddGameManager.autoAdd();

        // Tapping the game list text opens the USB test screen.
        findViewById(R.id.gamelist_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsbTestActivity.startActivity(getContext());
            }
        });
        return mLayout;
    }

    /**
     * 请求使用权限
     */
    private void requestUsagePermission() {

        // Without usage access, a dialog explains why; OK opens the system request under
        // REQ_USAGE_DATA, whose result comes back to onActivityResult and continues with the
        // overlay step. Cancel only dismisses, so the chain stops there until the next
        // onCreateView.
        if (!Utils.checkAppUsagePermission(getContext())) {
            // Built with the same arguments as the overlay prompt except for the message text.
            SimpleDialogFragment dlgFragment =
                    SimpleDialogFragment.get(73, getString(R.string.skill_show_tip_title), getString(R.string.user_permission_tips), true, true);
            dlgFragment.setCallback(new SimpleDialogFragment.Callback() {
                @Override
                public void onClickOK(int buttons) {
                    Utils.requestAppUsagePermission(HomePageOneFragment.this, REQ_USAGE_DATA);
                    dlgFragment.dismiss();
                }

                @Override
                public void onClickCancel(int buttons) {
                    dlgFragment.dismiss();
                }

                @Override
                public void onCheckedChanged(boolean value) {

                }
            });
            // Both permission dialogs use the same fragment tag.
            dlgFragment.show(getActivity().getSupportFragmentManager(), "show_skill_tips");

        } else {
            // Usage access is already granted, so the chain goes straight on to the overlay
            // permission.
            requestFloatPermission();
        }

    }
    /**
     * 请求悬浮窗权限
     */
    private void requestFloatPermission() {
        // Same dialog pattern for the overlay permission; OK hands over to
        // FloatWindowManager.applyPermission and then dismisses.
        if (!FloatWindowManager.get().checkPermission(getContext())) {
            SimpleDialogFragment dlgFragment =
                    SimpleDialogFragment.get(73, getString(R.string.skill_show_tip_title), getString(R.string.skill_show_tip_msg), true, true);
            dlgFragment.setCallback(new SimpleDialogFragment.Callback() {
                @Override
                public void onClickOK(int buttons) {
                    FloatWindowManager.get().applyPermission(getContext());
                    dlgFragment.dismiss();
                }

                @Override
                public void onClickCancel(int buttons) {
                    dlgFragment.dismiss();
                }

                @Override
                public void onCheckedChanged(boolean value) {

                }
            });
            dlgFragment.show(getActivity().getSupportFragmentManager(), "show_skill_tips");
        } else {
            // The location check is reached only when the overlay permission is already granted;
            // if location is off, a toast is shown and location settings are opened under
            // REQ_LOCATION.
            if (!Utils.isLocationEnable(getContext())) {
                Toast.makeText(getActivity(), getString(R.string.location_en), Toast.LENGTH_SHORT).show();
                Utils.setLocationService(this, REQ_LOCATION);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded so the presenter can start and stop its own work with this
        // screen.
        homeActivityPresent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        homeActivityPresent.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("homeFragment", "onActivityResult");

        // The result code is ignored; returning from either settings screen simply re-runs the
        // overlay and location checks, which ask again for whatever is still missing.
        if (requestCode == REQ_USAGE_DATA) {
            requestFloatPermission();
        }
        if (requestCode == REQ_LOCATION) {
            requestFloatPermission();
        }

        // Code 100 is not one of this class's constants; its result starts activation through
        // Utils.startActive with 101.
        if (requestCode == 100) {
            Utils.startActive(getActivity(), 101);
        }
    }

    /**
     * The generic return type is inferred from the assignment target, so callers need no cast; it
     * returns null if the id is not inside mLayout.
     */
    private <T extends View> T findViewById(int viewID) {

        return mLayout.findViewById(viewID);
    }

    /**
     * 控件初始化
     */
    private void initview() {
        mAppRecycleList = findViewById(R.id.app_list);
        mDeviceLayout = findViewById(R.id.device_layout);
        mActiveLayout = findViewById(R.id.active_layout);
        mDeviceIconIv = findViewById(R.id.device_icon);
        mActiveIconIv = findViewById(R.id.active_icon);
        mDeviceNameTv = findViewById(R.id.device_name);
        mActiveTitleTv = findViewById(R.id.active_title);
        mDeviceNameTv.setOnClickListener(this);
        mActiveLayout.setOnClickListener(this);
        mUseInfoIv = findViewById(R.id.use_info);
        mTipsTv = findViewById(R.id.update_tips);
        mSelectView = findViewById(R.id.selecticon);
        // The select icon and the add view start hidden; onDeviceStatusChange shows them only when
        // a mini device has two or one connected devices.
        mSelectView.setVisibility(View.GONE);
        mSelectView.setOnClickListener(this);
        mTipsTv.setVisibility(View.GONE);
        mDeviceSelect = findViewById(R.id.device_title_text);
        mDeviceTitleView = findViewById(R.id.select_view);
        mAddview = findViewById(R.id.addtwo);
        mAddview.setOnClickListener(this);
        mAddview.setVisibility(View.GONE);

        mDeviceTitleView.setOnClickListener(this);
        mDeviceSelect.setOnClickListener(this);
        mUseInfoIv.setOnClickListener(this);
        mPhoneInfoIv = findViewById(R.id.phone_info);
        mPhoneInfoIv.setOnClickListener(this);

        // Normal mode: app tiles use onAppClickListener and the add tile uses onAddListener.
        mhomeAdapter = new HomePageOneAdapter(getActivity(), homeActivityPresent.getApplicationInfoList(), onAppClickListener, onAddListener);
        mAppRecycleList.setAdapter(mhomeAdapter);
        // Four columns; the same grid is rebuilt whenever the adapter is swapped.
        mAppRecycleList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // HomeItem.instance is a shared decoration, so it is only added when the list has none,
        // which keeps it from being applied twice.
        if (mAppRecycleList.getItemDecorationCount() == 0) {

            mAppRecycleList.addItemDecoration(HomeItem.instance);
        }
        mManagerTv = findViewById(R.id.manage_txt);
        mManagerTv.setOnClickListener(this);
        // Tag "0" marks normal mode; onClick reads this tag to decide which adapter to switch to.
        mManagerTv.setTag("0");
        mManagerTv.setText(getString(R.string.management));

        //google play 版本去掉电话信息
        if (MyApplication.getApplication().isGoogle()) {
            // The phone info button is hidden when the application reports the Google build.
            mPhoneInfoIv.setVisibility(View.GONE);
        } else {
            mPhoneInfoIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * app 点击监听
     */
    private View.OnClickListener onAppClickListener = new View.OnClickListener() {
        // Launches a tapped app only if the presenter exists, checkEnable passes for the activity
        // and the tapped view carries an ApplicationInfo as its tag; the launch is then logged as
        // an "Open_App" analytics event with the package name.
        @Override
        public void onClick(View v) {
            if (homeActivityPresent == null) {
                return;
            }
            if (!homeActivityPresent.checkEnable(getActivity())) {
                return;
            }

            if (v == null || !(v.getTag() instanceof ApplicationInfo)) {
                return;
            }

            ApplicationInfo applicationInfo = (ApplicationInfo) v.getTag();
            homeActivityPresent.openApp(applicationInfo);
            MobclickAgent.onEvent(MyApplication.getApplication(), "Open_App", applicationInfo.packageName);
        }
    };

    /**
     * The add tile applies the same presenter and checkEnable gates before opening the chooser.
     */
    private View.OnClickListener onAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (homeActivityPresent == null) {
                return;
            }
            if (!homeActivityPresent.checkEnable(getActivity())) {
                return;
            }
            actionAdd();


        }
    };

    /**
     * Used only by the delete adapter; a tile without an ApplicationInfo tag is ignored, and
     * removal goes through the presenter.
     */
    private View.OnClickListener onAppRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof ApplicationInfo)) {
                return;
            }
            ApplicationInfo applicationInfo = (ApplicationInfo) v.getTag();
            if (homeActivityPresent != null) {
                homeActivityPresent.removeApp(applicationInfo);
            }
        }
    };

    /**
     * Shows the app chooser with every app not yet listed, computed the same way as in
     * onCreateView; it returns quietly if the presenter or its app manager is missing. The user's
     * pick comes back through choice.
     */
    public void actionAdd() {
        if (homeActivityPresent == null) {
            return;
        }

        if (homeActivityPresent.getAppManager() == null) {
            return;
        }

        ArrayList<ApplicationInfo> notAddedApps = homeActivityPresent.getAppManager().getAllApp();
        if (homeActivityPresent.getApplicationInfoList() != null && homeActivityPresent.getApplicationInfoList().size() > 0) {
            for (ApplicationInfo applicationInfo : homeActivityPresent.getApplicationInfoList()) {
                for (int j = 0; j < notAddedApps.size(); j++) {
                    if (notAddedApps.get(j).packageName.equals(applicationInfo.packageName)) {
                        notAddedApps.remove(j);
                        break;
                    }
                }

            }

        }

        ChoiceAppDialogFragment.showfragment(getActivity().getSupportFragmentManager(), notAddedApps, HomePageOneFragment.this);
    }

    @Override
    public void onClick(View v) {
        // Device switcher: with exactly two connected devices, each becomes an entry keyed by its
        // address and labelled with its name plus "_1" or "_2"; for any other count, the icon is
        // hidden and nothing opens. Example: two devices both named "X" show as "X_1" and "X_2".
        if (mSelectView == v) {
            selectPopBeanList.clear();
            final BluetoothDevice[] bluetoothDevices = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
            if (bluetoothDevices == null || bluetoothDevices.length != 2) {
                mSelectView.setVisibility(View.GONE);
                return;
            }
            selectPopBeanList.add(new SelectPopBean(bluetoothDevices[0].getAddress(), bluetoothDevices[0].getName() + "_1"));
            selectPopBeanList.add(new SelectPopBean(bluetoothDevices[1].getAddress(), bluetoothDevices[1].getName() + "_2"));
            SelectPopwindow selectPopwindow = new SelectPopwindow(getContext(), selectPopBeanList, new PopSelectCallback() {
                @Override
                public void result(SelectPopBean bean) {
                    // The selection is matched only against the first device's address; any other
                    // key selects index 1. onNotifyUi then refreshes the header, which shows the
                    // selected index plus one as a suffix.
                    if (bean.getKey().equals(bluetoothDevices[0].getAddress())) {
                        MyApplication.getApplication().setSelectDeviceIndex(0);
                    } else {
                        MyApplication.getApplication().setSelectDeviceIndex(1);
                    }

                    homeActivityPresent.onNotifyUi();
                }
            });

            selectPopwindow.showAsDropDown(mDeviceNameTv, 0, 0);

        } else if (mAddview == v) {

            // The lazily created connect dialog is shared with the device-name path; its callback
            // turns auto-connect off and, when the dialog was cancelled, has the presenter check
            // whether the service is running.
            if (deviceConnectDialogFragment == null) {
                deviceConnectDialogFragment = new DeviceConnectDialogFragment();
                deviceConnectDialogFragment.setFragmentCallback(new FragmentCallback() {
                    @Override
                    public void onResult(boolean cancel) {
                        homeActivityPresent.setAutoConnect(false);
                        if (cancel) {
                            homeActivityPresent.checkLinuxRunning();
                        }
                    }
                });
            }
            // The isAdded check keeps a second tap from showing the same dialog twice; connect
            // index 1 targets the second device, while the device-name path uses 0.
            if (!deviceConnectDialogFragment.isAdded()) {
                deviceConnectDialogFragment.setConnectIndex(1);
                deviceConnectDialogFragment.show(getActivity().getSupportFragmentManager(), DeviceConnectDialogFragment.TAG);
            }
        } else if (v == mPhoneInfoIv) {
            KefuActivity.startActivity(getActivity());
        } else if (v == mManagerTv) {
            // Manage toggle: tag "0" swaps in the delete adapter, sets the tag to "1" and shows
            // the finish text; tag "1" builds a new launch adapter and restores "0" and the
            // management text. Both adapters read the presenter's current app list.
            String tag = mManagerTv.getTag().toString();
            if (tag.equals("0")) {
                if (homeActivityPresent == null) {
                    return;
                }
                mhomeDeleteAdapter = new HomeDeleteAdapter(getActivity(), homeActivityPresent.getApplicationInfoList(), onAppRemoveListener);
                mAppRecycleList.setAdapter(mhomeDeleteAdapter);
                mAppRecycleList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                mManagerTv.setTag("1");
                mManagerTv.setText(getString(R.string.finish));
            } else if (tag.equals("1")) {
                if (homeActivityPresent == null) {
                    return;
                }
                mhomeAdapter = new HomePageOneAdapter(getActivity(), homeActivityPresent.getApplicationInfoList(), onAppClickListener, onAddListener);
                mAppRecycleList.setAdapter(mhomeAdapter);
                mAppRecycleList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                mManagerTv.setTag("0");
                mManagerTv.setText(getString(R.string.management));
            }
        } else if (v == mDeviceNameTv) {
            // When connected, the branch depends on the label text itself: if onDeviceStatusChange
            // set it to the update_fw string, the DFU screen opens with the latest firmware bean.
            // Otherwise the device is marked BLE-connected and the header is refreshed at once
            // with the service manager's current flags.
            if (MyApplication.getApplication().getmSdkManager().isConnect()) {
                String text = mDeviceNameTv.getText().toString();
                if (getString(R.string.update_fw).equals(text)) {
                    DfuNotificationActivity.startActivity(getActivity(),MyApplication.getApplication().getLatestFwBean());
                } else {
                    MyApplication.getApplication().getLinuxServiceManager().setDeviceBleConnect(true);
                    boolean linuxActive = MyApplication.getApplication().getLinuxServiceManager().isActive();
                    boolean creatTouchDev = MyApplication.getApplication().getLinuxServiceManager().isCreatTouchDev();
                    onDeviceStatusChange(MyApplication.getApplication().getLinuxServiceManager().isDeviceBleConnect(), creatTouchDev, linuxActive, false);
                    ToastUtils.toast(getActivity(), getString(R.string.device_connect));

                }

            } else {
                // When disconnected, location must be on before the connect dialog is offered;
                // otherwise the user is sent to location settings and the dialog does not open.
                if (!Utils.isLocationEnable(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.location_en), Toast.LENGTH_SHORT).show();
                    Utils.setLocationService(getActivity(), REQ_LOCATION);
                    return;
                }
                if (deviceConnectDialogFragment == null) {
                    deviceConnectDialogFragment = new DeviceConnectDialogFragment();
                    deviceConnectDialogFragment.setFragmentCallback(new FragmentCallback() {
                        @Override
                        public void onResult(boolean cancel) {
                            homeActivityPresent.setAutoConnect(false);
                            if (cancel) {
                                homeActivityPresent.checkLinuxRunning();
                            }

                        }
                    });
                }
                // Connect index 0 targets the first device.
                if (!deviceConnectDialogFragment.isAdded()) {
                    deviceConnectDialogFragment.setConnectIndex(0);
                    deviceConnectDialogFragment.show(getActivity().getSupportFragmentManager(), DeviceConnectDialogFragment.TAG);
                }
            }

        } else if (v == mActiveLayout) {

            // Rooted systems take the root-command path. Otherwise an already active service only
            // shows a toast; in any other case the animation dialog is shown and activation is
            // started, and activeCallback closes that dialog. The cast requires the host activity
            // to be a HomeActivity.
            if (RootShell.isRootSystem()) {
                rootCmd();
            } else if (MyApplication.getApplication().getLinuxServiceManager().isActive()) {
                ToastUtils.toast(getActivity(), getString(R.string.linux_success));
            } else {
                if (homeActivityPresent != null) {
                    homeActiveAnimDialogFragment = new HomeActiveAnimDialogFragment();
                    homeActiveAnimDialogFragment.show(getActivity().getSupportFragmentManager(), HomeActiveAnimDialogFragment.class.getName());
                    homeActivityPresent.activeLinux((HomeActivity) getActivity());
                }
            }
        } else if (v == mUseInfoIv) {
            SettingActivity.startActivity(getActivity());
        } else if (v == mDeviceTitleView) {//更改设备样式
            if (!MyApplication.getApplication().getmSdkManager().isConnect()) {
                SelectDeviceActivity.startActivity(getActivity());
            }

        }
    }

    private void rootCmd() {
        if (RootShell.isRootSystem()) {
            // The result may arrive off the UI thread, so the failure toast is posted to it while
            // the fragment is still attached. Success shows nothing.
            RootShell.runRootCommand(new RootCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // MIUI gets its own root failure message; other ROMs get the
                                // generic one.
                                if (RomUtils.checkIsMiuiRom()) {
                                    Toast.makeText(getContext(), R.string.miui_root_tips, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.root_tips, Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * 状态变化
     *
     * @param isConnect     设备链接状态
     * @param creatTouchDev 创建touch设备
     * @param linuxActive   激活
     */
    @Override
    public void onDeviceStatusChange(final boolean isConnect, boolean creatTouchDev, final boolean linuxActive, final boolean fromResume) {
        // Called by the presenter and also directly from the device-name tap with fromResume
        // false.
        Log.v("onDeviceStatusChange", "onDeviceStatusChange");
        // The active-directory cleanup runs on the caller's thread, before the view updates are
        // posted.
        if (linuxActive) {
            MyApplication.getApplication().removeActiveDir();
        }
        // The view updates are posted to the view's queue so they run on the UI thread; the
        // isAdded check skips them if the fragment has been detached in the meantime.
        mActiveIconIv.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (isConnect) {
                    // A confirmed connection turns auto-connect off and tells an existing connect
                    // dialog that it succeeded.
                    homeActivityPresent.setAutoConnect(false);
                    if (deviceConnectDialogFragment != null) {
                        deviceConnectDialogFragment.connectsuccess();
                    }
                }
                if (linuxActive) {
                    mActiveIconIv.setImageResource(R.drawable.active_success);
                    mActiveTitleTv.setText(getString(R.string.linux_success));
                    mActiveTitleTv.setBackground(null);
                } else {
                    mActiveIconIv.setImageResource(R.drawable.active_failed);
                    mActiveTitleTv.setText(getString(R.string.linux_active));
                    mActiveTitleTv.setBackground(getActivity().getResources().getDrawable(R.drawable.home_bt_frame));
                }
                if (isConnect) {
                    BluetoothDevice[] bluetoothDevices = MyApplication.getApplication().getmSdkManager().getConnectedDevice();
                    // Mini devices: a null array hides both controls. One device shows the add
                    // view so a second one can be joined; two devices show the select icon and a
                    // name with the selected index plus one, e.g. index 1 gives "Name_2".
                    if (MyApplication.getApplication().getmSdkManager().isConnectMini()) {
                        if (bluetoothDevices == null) {
                            mAddview.setVisibility(View.GONE);
                            mSelectView.setVisibility(View.GONE);
                        } else {
                            if (bluetoothDevices.length == 1) {
                                mAddview.setVisibility(View.VISIBLE);
                            } else {
                                mAddview.setVisibility(View.GONE);
                            }
                            if (bluetoothDevices.length == 2) {
                                mSelectView.setVisibility(View.VISIBLE);
                                setdevice(bluetoothDevices[0].getName() + "_" + (MyApplication.getApplication().getSelectDeviceIndex()+1));
                            } else {
                                mSelectView.setVisibility(View.GONE);
                                setdevice(bluetoothDevices[0].getName());
                            }
                        }
                    } else {
                        // Other devices have no second-device controls, so both are hidden, the
                        // selected index goes back to 0 and the first device's name is stored as
                        // the device choice.
                        mAddview.setVisibility(View.GONE);
                        mSelectView.setVisibility(View.GONE);
                        MyApplication.getApplication().setSelectDeviceIndex(0);
                        if (bluetoothDevices != null && bluetoothDevices.length > 0 && bluetoothDevices[0] != null) {
                            setdevice(bluetoothDevices[0].getName());
                        }
                    }


                    // When no device info is present, or it has no firmware version, the battery
                    // read service is started.
                    if (MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo() == null || TextUtils.isEmpty(MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getFirmwareVersion())) {
                        ReadBatteryHandlerService.startReadBattery(getActivity());
                    }
                    // A null device array leaves the header text and icon as they were.
                    if (bluetoothDevices == null) {
                        return;
                    }


                    mDeviceIconIv.setImageResource(R.drawable.home_ble_connect);
                    mDeviceNameTv.setText(MyApplication.getApplication().getConnectDeviceName());
                    mDeviceNameTv.setBackground(null);
                    String versionName = null;
                    // The newest firmware version is the versionName of the first entry in the
                    // latest firmware bean, used only when every link in that chain is non-null.
                    if (MyApplication.getApplication().getLatestFwBean() != null
                            && MyApplication.getApplication().getLatestFwBean().data != null
                            && MyApplication.getApplication().getLatestFwBean().data.size() > 0
                            && MyApplication.getApplication().getLatestFwBean().data.get(0) != null
                            && MyApplication.getApplication().getLatestFwBean().data.get(0).versionName != null) {

                        versionName = MyApplication.getApplication().getLatestFwBean().data.get(0).versionName;
                    }
                    String firmwareVersion = MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getFirmwareVersion();
                    // The update prompt is considered only when both versions are non-empty;
                    // otherwise the plain device name is shown.
                    if (!TextUtils.isEmpty(firmwareVersion) && !TextUtils.isEmpty(versionName)) {
                        DeviceType deviceType = MyApplication.getApplication().getDeviceType();
                        // For these three types Utils.isNew alone decides whether the label
                        // becomes the framed update_fw text; that text is what makes a later tap
                        // on the label open the DFU screen.
                        if (deviceType == DeviceType.PRO || deviceType == DeviceType.MINI || deviceType == DeviceType.MShoulder) {
                            if (Utils.isNew(firmwareVersion,versionName)) {
                                mDeviceNameTv.setText(getString(R.string.update_fw));
                                mDeviceNameTv.setBackground(getActivity().getResources().getDrawable(R.drawable.home_bt_frame));
                            } else {
                                mDeviceNameTv.setText(MyApplication.getApplication().getConnectDeviceName());
                                mDeviceNameTv.setBackground(null);
                            }
                        } else if (deviceType == DeviceType.MUJA) {
                            // MUJA: identical versions show the name. Otherwise the one listed
                            // firmware string always gets the update prompt, and any other version
                            // falls back to Utils.isNew. Device types not named here keep the name
                            // set above.
                            if (!versionName.equals(firmwareVersion)) {
                                if (firmwareVersion.equals("V1.401_027")) {
                                    mDeviceNameTv.setText(getString(R.string.update_fw));
                                    mDeviceNameTv.setBackground(getActivity().getResources().getDrawable(R.drawable.home_bt_frame));
                                } else if (Utils.isNew(firmwareVersion,versionName)) {
                                    mDeviceNameTv.setText(getString(R.string.update_fw));
                                    mDeviceNameTv.setBackground(getActivity().getResources().getDrawable(R.drawable.home_bt_frame));
                                } else {
                                    mDeviceNameTv.setText(MyApplication.getApplication().getConnectDeviceName());
                                    mDeviceNameTv.setBackground(null);
                                }

                            } else {
                                mDeviceNameTv.setText(MyApplication.getApplication().getConnectDeviceName());
                                mDeviceNameTv.setBackground(null);

                            }
                        }

                    } else {
                        mDeviceNameTv.setText(MyApplication.getApplication().getConnectDeviceName());
                        mDeviceNameTv.setBackground(null);
                    }
                } else {
                    // Disconnected: setdevice(null) redraws the header from the stored type and
                    // shows the selection flag; both second-device controls are hidden and the
                    // label becomes a framed connect prompt.
                    setdevice(null);
                    mAddview.setVisibility(View.GONE);
                    mSelectView.setVisibility(View.GONE);
                    mDeviceIconIv.setImageResource(R.drawable.home_ble_disconnect);
                    mDeviceNameTv.setText(getString(R.string.click_connect_device));
                    mDeviceNameTv.setBackground(getActivity().getResources().getDrawable(R.drawable.home_bt_frame));

                }
            }
        });

    }

    @Override
    public void onAutoConnect() {
        // Runs on the UI thread; the auto-connect label no longer matches update_fw, so a tap
        // during auto-connect never opens the DFU screen.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toast(getActivity(), getString(R.string.in_auto_connect));
                mDeviceNameTv.setText(getString(R.string.auto_connect));
                mDeviceNameTv.setBackground(null);
            }
        });

    }

    @Override
    public void onNewFw(UpdateAppBean s) {


    }

    @Override
    public void onNewApp() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTipsTv.setVisibility(View.VISIBLE);
                mTipsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });


    }

    @Override
    public void onUpdateApp() {

        // Both adapters are refreshed on the UI thread; the delete adapter only exists once manage
        // mode has been entered.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mhomeAdapter.notifyDataSetChanged();
                if (mhomeDeleteAdapter != null) {
                    mhomeDeleteAdapter.notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    public void update(boolean update, String version, String upmsg) {

        // A new update dialog with the message is shown only when update is true and no update
        // dialog is visibly showing.
        if (update) {
            if (updateAppDialogFragment == null || updateAppDialogFragment.getDialog() == null || !updateAppDialogFragment.getDialog().isShowing()) {
                updateAppDialogFragment = new UpdateAppDialogFragment();
                updateAppDialogFragment.setUpdatecontent(upmsg);
                updateAppDialogFragment.show(getActivity().getSupportFragmentManager(), UpdateAppDialogFragment.TAG);
            }
        }
    }

    @Override
    public void updateLocal(final String filePath, final String upmsg) {

        // Shows the update tip; tapping it opens an update dialog marked finished with the local
        // file path, and not while one is already visible.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTipsTv.setVisibility(View.VISIBLE);
                mTipsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateAppDialogFragment == null || updateAppDialogFragment.getDialog() == null || !updateAppDialogFragment.getDialog().isShowing()) {
                            updateAppDialogFragment = new UpdateAppDialogFragment();
                            updateAppDialogFragment.setUpdatecontent(upmsg);
                            updateAppDialogFragment.setFinish(true);
                            updateAppDialogFragment.setFilePath(filePath);
                            updateAppDialogFragment.show(getActivity().getSupportFragmentManager(), UpdateAppDialogFragment.TAG);
                        }

                    }
                });
            }
        });


    }

    @Override
    public void download(long total, long read) {
        // Progress goes only to the dialog currently held; with none created yet, the call does
        // nothing.
        if (updateAppDialogFragment != null) {
            updateAppDialogFragment.download(total, read);
        }

    }

    @Override
    public void downfinish(boolean success, String path) {
        // Completion is forwarded the same way and is likewise dropped when no dialog exists.
        if (updateAppDialogFragment != null) {
            updateAppDialogFragment.downfinish(success, path);
        }


    }

    @Override
    public void changeMode(int mode) {
        // Only one tip at a time: while the field is set, later calls do nothing. Its callback
        // clears the field and the service's shouldChange flag, then, if still attached, offers
        // the BLE settings request dialog.
        if (changeModeTipsFragment == null) {
            changeModeTipsFragment = ChangeModeTipsFragment.show(getActivity().getSupportFragmentManager(), new FragmentCallback() {
                @Override
                public void onResult(boolean cancel) {
                    changeModeTipsFragment = null;
                    MyApplication.getApplication().getLinuxServiceManager().setShouldChange(false);
                    if (getActivity() != null) {
                        GotoBleSettingRequestDialog.show(getActivity().getSupportFragmentManager());
                    }
                }
            });
        }


    }

    @Override
    public void activeCallback() {
        // Any exception is ignored, including a null dialog when activation was not started from
        // this screen; in that case the field keeps its value.
        try {
            homeActiveAnimDialogFragment.dismiss();
            homeActiveAnimDialogFragment = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void choice(ApplicationInfo applicationInfo) {
        if (homeActivityPresent != null) {
            homeActivityPresent.addApp(applicationInfo);
        }

    }

    @Override
    public void onResult(ApplicationInfo applicationInfo) {

        choice(applicationInfo);

    }


    /**
     * A null name redraws the header and shows the selection flag. Otherwise the name is matched
     * case-sensitively in the order "Pro", "Mini", "Mshoulder", and anything else gets the default
     * value; a name containing both "Pro" and "Mini" counts as Pro. If the type read before
     * storing differs from the match, the latest firmware bean is cleared, so the next version
     * comparison does not use a bean fetched for another type.
     */
    private void setdevice(String deviceName) {
        DeviceType deviceType = MyApplication.getApplication().getDeviceType();
        if (deviceName == null) {
            setdevice();
            findViewById(R.id.device_select_flag).setVisibility(View.VISIBLE);
            return;
        }
        if (deviceName.contains("Pro")) {
            if (deviceType != DeviceType.PRO) {
                MyApplication.getApplication().setLatestFwBean(null);
            }
            SharePerfenceUtils.getInstance().putValue("select_device", "mojiaPro");

        } else if (deviceName.contains("Mini")) {
            if (deviceType != DeviceType.MINI) {
                MyApplication.getApplication().setLatestFwBean(null);
            }
            SharePerfenceUtils.getInstance().putValue("select_device", "mojiaMini");
        } else if (deviceName.contains("Mshoulder")) {
            if (deviceType != DeviceType.MShoulder) {
                MyApplication.getApplication().setLatestFwBean(null);
            }
            SharePerfenceUtils.getInstance().putValue("select_device", "mshoulder");
        } else {
            if (deviceType != DeviceType.MUJA) {
                MyApplication.getApplication().setLatestFwBean(null);
            }
            SharePerfenceUtils.getInstance().putValue("select_device", "mojia");
        }
        // The header is redrawn after the new value is stored, and the selection flag is hidden
        // while a device is known.
        setdevice();
        findViewById(R.id.device_select_flag).setVisibility(View.INVISIBLE);
    }

    private void setdevice() {
        // Maps the device type to header text, top image and MODE: MUJA and PRO restore MODE from
        // the stored "modekey", while MINI and MShoulder force it to 0 and store 0.
        DeviceType deviceType = MyApplication.getApplication().getDeviceType();
        if (deviceType == DeviceType.MUJA) {
            mDeviceSelect.setText(getString(R.string.mojia));
            ((ImageView) findViewById(R.id.top_frame)).setImageResource(R.drawable.m_home);
            HSTouchMapKeyManager.getInstance().MODE = SharePerfenceUtils.getInstance().getIntValue("modekey");

        } else if (deviceType == DeviceType.MINI) {
            mDeviceSelect.setText(getString(R.string.mojiamini));
            ((ImageView) findViewById(R.id.top_frame)).setImageResource(R.drawable.m_mini_home);
            SharePerfenceUtils.getInstance().putValue("modekey", 0);
            HSTouchMapKeyManager.getInstance().MODE = 0;
        } else if (deviceType == DeviceType.PRO) {
            mDeviceSelect.setText(getString(R.string.mojiapro));
            ((ImageView) findViewById(R.id.top_frame)).setImageResource(R.drawable.m_pro_home);
            HSTouchMapKeyManager.getInstance().MODE = SharePerfenceUtils.getInstance().getIntValue("modekey");

        } else if (deviceType == DeviceType.MShoulder) {
            mDeviceSelect.setText(getString(R.string.mshoulder));
            ((ImageView) findViewById(R.id.top_frame)).setImageResource(R.drawable.m_shoulder_home);
            SharePerfenceUtils.getInstance().putValue("modekey", 0);
            HSTouchMapKeyManager.getInstance().MODE = 0;
        } else {
            // Any other type, including none, stores the default device value and is shown like
            // MUJA.
            SharePerfenceUtils.getInstance().putValue("select_device", "mojia");

            mDeviceSelect.setText(getString(R.string.mojia));
            ((ImageView) findViewById(R.id.top_frame)).setImageResource(R.drawable.m_home);
            HSTouchMapKeyManager.getInstance().MODE = SharePerfenceUtils.getInstance().getIntValue("modekey");
        }
    }
}
