package com.rensarix.nativereflect;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rensarix.nativereflect.activity.SettingAreaActivity;
import com.rensarix.nativereflect.activity.manager.LocalBroadCast;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.db.AutoImportData;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.DbDefineKeyConfigHelp;
import com.rensarix.nativereflect.impl.BleStatusChangeImpl;
import com.rensarix.nativereflect.impl.DeviceConnectReceiveImpl;
import com.rensarix.nativereflect.impl.HSKeyBeanManagerImpl;
import com.rensarix.nativereflect.impl.IDeviceConnectReceiveImpl;
import com.rensarix.nativereflect.impl.LinuxServiceManager;
import com.rensarix.nativereflect.impl.MemFileManager;
import com.rensarix.nativereflect.impl.TouchCmdReceiveImpl;
import com.rensarix.nativereflect.impl.UsbStateChangeManager;
import com.rensarix.nativereflect.inf.IDeviceVerifyCallback;
import com.rensarix.nativereflect.inf.IHSReceiveEvent;
import com.rensarix.nativereflect.inf.TcpSocketCallback;
import com.rensarix.nativereflect.plug.PlugManager;
import com.rensarix.nativereflect.utils.CopyDrivers;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.bean.HSBaseKeyBean;
import com.rensarix.sdk.bean.HSKeyData;
import com.rensarix.sdk.bean.HSMapPoint;
import com.rensarix.sdk.touch.HSAsynOrderTouchCmdManager;
import com.rensarix.sdk.touch.HSTouchCommand;
import com.rensarix.sdk.touch.HSTouchEventProcess;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import dadb.AdbKeyPair;
import dadb.AdbShellResponse;
import dadb.Dadb;

public class MyApplication extends Application {
    private static MyApplication application;

    /**
     * Where the phone's own adb daemon listens for startTcpipDriver.
     */
    public static final String ADB_HOST_PROPERTY = "rensarix.adb.host";
    public static final String ADB_PORT_PROPERTY = "rensarix.adb.port";
    private static final String MY_APPLICATION_KEY = "MyApplication";

    private HSManager mSdkManager;
    private PlugManager plugManager;
    private HSKeyBeanManagerImpl hsKeyBeanManager;
    private DeviceConnectReceiveImpl deviceConnectReceive;
    private LinuxServiceManager linuxServiceManager;
    private MemFileManager memFileManager;
    private LocalBroadCast localBroadCast;
    private UsbStateChangeManager usbStateChangeManager;
    private HSHandleTouchEvent hsHandleTouchEvent;

    private Handler mMainHandler;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private boolean isLogin = false;
    private boolean isGoogle = false;
    private HashMap<String, Integer> verifyCodeMap = new HashMap<>();
    private int selectDeviceIndex = 0;
    private int showkeynumber = 0;
    private UpdateAppBean latestFwBean;
    private IDeviceVerifyCallback iDeviceVerifyCallback;

    /**
     * Name or description of the current key config, offered when it is saved.
     */
    public String detail = "";

    public static MyApplication getApplication() {
        return application;
    }

    /**
     * The phone's identifier sent as "PhoneModel" with the server requests.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        com.blankj.utilcode.util.Utils.init(this);
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorkThread = new HandlerThread("work");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        DBUtils.init(this);
        DbDefineKeyConfigHelp.init();
        AutoImportData.apply(this, "com.android.ex");

        localBroadCast = new LocalBroadCast(this);
        hsKeyBeanManager = HSKeyBeanManagerImpl.getInstance();
        deviceConnectReceive = DeviceConnectReceiveImpl.getInstance();
        linuxServiceManager = new LinuxServiceManager(this);
        memFileManager = new MemFileManager();
        memFileManager.start();
        linuxServiceManager.sendMemPath(memFileManager.getMemPath(), 3000L);

        HSTouchMapKeyManager.area_flag = SharePerfenceUtils.getInstance().getIntValue(SettingAreaActivity.TAG);
        mSdkManager = HSManager.init(this);
        mSdkManager.setConnectRecevive(deviceConnectReceive);
        mSdkManager.setBleStatusChangeCallback(new BleStatusChangeImpl(mSdkManager, localBroadCast, linuxServiceManager, deviceConnectReceive));
        mSdkManager.getDispatch().setTouchCmdReceive(new TouchCmdReceiveImpl(mSdkManager));
        hsHandleTouchEvent = new HSHandleTouchEvent();
        mSdkManager.setTouchEventProcess(hsHandleTouchEvent);
        deviceConnectReceive.addIhsConnectRecevive(MY_APPLICATION_KEY, new IDeviceConnectReceiveImpl() {
            @Override
            public void onDeviceConnected(final BluetoothGatt gatt, final int newState) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceVerifyCallback != null) {
                            iDeviceVerifyCallback.onSuccess(gatt, newState);
                        }
                    }
                });
            }

            @Override
            public void onDeviceVerifyFailed() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceVerifyCallback != null) {
                            iDeviceVerifyCallback.onfailed();
                        }
                    }
                });
            }

            @Override
            public void onChangeMode(int mode) {
                linuxServiceManager.changeMode(mode);
            }
        });

        usbStateChangeManager = new UsbStateChangeManager(this);
        usbStateChangeManager.register();
        plugManager = new PlugManager(this);
    }

    public HSManager getmSdkManager() {
        return mSdkManager;
    }

    public PlugManager getPlugManager() {
        return plugManager;
    }

    public HSKeyBeanManagerImpl getHsKeyBeanManager() {
        return hsKeyBeanManager;
    }

    public DeviceConnectReceiveImpl getDeviceConnectReceive() {
        return deviceConnectReceive;
    }

    public LinuxServiceManager getLinuxServiceManager() {
        return linuxServiceManager;
    }

    public MemFileManager getMemFileManager() {
        return memFileManager;
    }

    public LocalBroadCast getLocalBroadCast() {
        return localBroadCast;
    }

    public HSHandleTouchEvent getHsHandleTouchEvent() {
        return hsHandleTouchEvent;
    }

    /**
     * The stored login answer, or null when nobody is logged in.
     */
    public RegisterBean getLoginUserInfo() {
        String value = SharePerfenceUtils.getInstance().getValue("useloginKey");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return new Gson().fromJson(value, RegisterBean.class);
    }

    public boolean isCn() {
        return "zh".equals(getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Google Play build flag.
     */
    public boolean isGoogle() {
        return isGoogle;
    }

    /**
     * The device type chosen by the user ("select_device"), or null when none is known.
     */
    public DeviceType getDeviceType() {
        String value = SharePerfenceUtils.getInstance().getValue("select_device");
        if ("mojia".equals(value)) {
            return DeviceType.MUJA;
        } else if ("mojiaPro".equals(value)) {
            return DeviceType.PRO;
        } else if ("mojiaMini".equals(value)) {
            return DeviceType.MINI;
        } else if ("mshoulder".equals(value)) {
            return DeviceType.MShoulder;
        }
        return null;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setVerifyCode(String phone, int code) {
        verifyCodeMap.put(phone, code);
    }

    /**
     * 0 when no code was received for this phone.
     */
    public int getVerifyCode(String phone) {
        Integer code = verifyCodeMap.get(phone);
        return code == null ? 0 : code;
    }

    public int getSelectDeviceIndex() {
        return selectDeviceIndex;
    }

    public void setSelectDeviceIndex(int selectDeviceIndex) {
        this.selectDeviceIndex = selectDeviceIndex;
    }

    /**
     * Name of the connected device at the selected index, or "" when none is connected.
     */
    public String getConnectDeviceName() {
        BluetoothDevice[] devices = mSdkManager.getConnectedDevice();
        if (devices == null || devices.length == 0) {
            return "";
        }
        if (selectDeviceIndex < devices.length && devices[selectDeviceIndex] != null) {
            return devices[selectDeviceIndex].getName();
        }
        return devices[0].getName();
    }

    public UpdateAppBean getLatestFwBean() {
        return latestFwBean;
    }

    public void setLatestFwBean(UpdateAppBean latestFwBean) {
        this.latestFwBean = latestFwBean;
    }

    public int getShowkeynumber() {
        return showkeynumber;
    }

    public void setShowkeynumber(int showkeynumber) {
        this.showkeynumber = showkeynumber;
    }

    public void showFloat() {
        plugManager.showFloat();
    }

    public void hideFloat() {
        plugManager.hideFloat();
    }

    public void setiDeviceVerifyCallback(IDeviceVerifyCallback iDeviceVerifyCallback) {
        this.iDeviceVerifyCallback = iDeviceVerifyCallback;
    }

    /**
     * Runs on the "work" thread, which has a looper, so the runnable may show a Toast.
     */
    public void runWithOutUIThread(Runnable runnable) {
        mWorkHandler.post(runnable);
    }

    /**
     * Reads the characteristic of every connected device a little later, so that it does not meet
     * the GATT operation that led to it.
     */
    public void readCharacteristicDelay(final UUID service, final UUID characteristic) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mSdkManager.getConnectDeviceCount(); i++) {
                    mSdkManager.readCharacteristic(service, characteristic, i);
                }
            }
        }, 500);
    }

    public void sendConnect() {
        linuxServiceManager.sendConnect();
    }

    public void sendNowVersion() {
        linuxServiceManager.sendNowVersion();
    }

    public void sendGetDriverStatusRequest() {
        linuxServiceManager.sendGetDriverStatusRequest();
    }

    /**
     * Marker directory that stands while the driver still has to be activated.
     */
    public void createActiveDir() {
        getActiveDir().mkdirs();
    }

    /**
     * The driver is active: the activation marker goes.
     */
    public void removeActiveDir() {
        File dir = getActiveDir();
        if (dir.exists()) {
            dir.delete();
        }
    }

    private File getActiveDir() {
        return new File(getExternalCacheDir(), "active");
    }

    /**
     * Starts the copied driver through the phone's own adb daemon over TCP (host and port from the
     * system properties rensarix.adb.host / rensarix.adb.port, default 127.0.0.1:5555).
     * callback.onComplete comes on the work thread.
     */
    public void startTcpipDriver(final TcpSocketCallback callback) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String host = System.getProperty(ADB_HOST_PROPERTY, "127.0.0.1");
                int port = Integer.getInteger(ADB_PORT_PROPERTY, 5555);
                try {
                    File privateKey = new File(getFilesDir(), "adbkey");
                    File publicKey = new File(getFilesDir(), "adbkey.pub");
                    if (!privateKey.exists() || !publicKey.exists()) {
                        AdbKeyPair.generate(privateKey, publicKey);
                    }
                    Dadb dadb = Dadb.create(host, port, AdbKeyPair.read(privateKey, publicKey));
                    try {
                        AdbShellResponse response = dadb.shell(CopyDrivers.getStartCommand());
                        success = response.getExitCode() == 0;
                        if (success) {
                            linuxServiceManager.setStartedDriver();
                        }
                    } finally {
                        dadb.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onComplete(success);
                }
            }
        });
    }

    /**
     * Turns the controller's touch events (SDK actions 0 down, 1 move, 2 up, on key codes 5..8)
     * into touch commands for the key beans of that key, sent through the SDK dispatch to
     * TouchCmdReceiveImpl. While a receiver is set (key remap screen) the events go to it instead.
     */
    public class HSHandleTouchEvent extends HSTouchEventProcess {
        private IHSReceiveEvent ihsReceive;

        public void setIhsReceive(IHSReceiveEvent ihsReceive) {
            this.ihsReceive = ihsReceive;
        }

        @Override
        public void handleTouchEvent(final int pointerId, final int sourceEvent, final int action, final float x, final float y) {
            final IHSReceiveEvent receiveEvent = ihsReceive;
            if (receiveEvent != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiveEvent.receive(sourceEvent, action, pointerId, x, y);
                    }
                });
                return;
            }
            if (sourceEvent == 0 || hsKeyBeanManager.isGone(sourceEvent)) {
                return;
            }
            List<HSBaseKeyBean> beans = hsKeyBeanManager.getBeanList(sourceEvent);
            if (beans == null || beans.size() == 0) {
                return;
            }
            if (beans.size() > 1) {
                // several steps on one key: a macro, played while the key is held
                HSAsynOrderTouchCmdManager macroManager = HSAsynOrderTouchCmdManager.getinstance();
                if (action == 0 && !macroManager.isCmdFlag()) {
                    macroManager.setLoopFlag(true);
                    macroManager.setTotalTime(0L);
                    macroManager.addMacro(hsKeyBeanManager, sourceEvent, pointerId, x, y);
                } else if (action == 2) {
                    macroManager.setLoopFlag(false);
                }
                return;
            }
            dispatch(beans.get(0), pointerId, sourceEvent, toMotionAction(action), x, y);
        }

        /**
         * Mirror modes: the pad (0..4096 each way) stands for the whole screen.
         */
        @Override
        public void handleMirrorTouchEvent(int pointerID, int action, float rawX, float rawY) {
            int[] size = HSTouchMapKeyManager.getInstance().getScreenSize(MyApplication.this);
            int width = size[0];
            int height = size[1];
            int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.this);
            if (rotation == 90 || rotation == 270) {
                width = size[1];
                height = size[0];
            }
            HSTouchCommand command = HSTouchCommand.makeCommand(pointerID, 0, toMotionAction(action),
                    (int) (rawX * width / 4096), (int) (rawY * height / 4096), SystemClock.elapsedRealtime(), 0, 0);
            command.setActionType(0);
            mSdkManager.getDispatch().addCmd(command);
        }

        private void dispatch(HSBaseKeyBean bean, int pointerId, int keyCode, int motionAction, float x, float y) {
            HSKeyData data = bean.getHsKeyData();
            HSMapPoint point = bean.map(pointerId, 0, motionAction, x, y, 1);
            HSTouchCommand command = HSTouchCommand.makeCommand(pointerId, keyCode, point.action, (int) point.x, (int) point.y,
                    SystemClock.elapsedRealtime(), data.getKeyIndex(), 0);
            if (data.getKeyType() == 1) {
                // multi-click, optionally with press
                command.setActionType(1);
                command.setMultclickdegree(data.getMultClickDegree());
                command.setWithPress(data.isClickwithpress());
                command.setPressdegree(data.getPressGunDegree());
            } else if (data.isPressGun()) {
                command.setActionType(2);
                command.setWithPress(true);
                command.setPressdegree(data.getPressGunDegree());
            } else {
                command.setActionType(0);
            }
            mSdkManager.getDispatch().addCmd(command);
        }

        /**
         * SDK actions (0 down, 1 move, 2 up) to MotionEvent actions, which the key beans and the
         * touch receiver use.
         */
        private int toMotionAction(int action) {
            if (action == 1) {
                return MotionEvent.ACTION_MOVE;
            } else if (action == 2) {
                return MotionEvent.ACTION_UP;
            }
            return MotionEvent.ACTION_DOWN;
        }
    }
}
