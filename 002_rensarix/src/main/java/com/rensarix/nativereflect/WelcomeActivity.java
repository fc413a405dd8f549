/*
 * Acts as the launch screen. It stores the screen size in pixels and in physical units, plus a
 * notch flag, in preferences, calls CopyDrivers.copydriver, and then checks four permissions. Once
 * all are granted, either at once or through the system dialog, openNextScreen picks the next
 * screen from the SDK connection state and a stored flag, then closes this one. autoLogin runs on
 * the same onCreate pass. It reads a saved login response and a saved credential, calls useLogin,
 * and on success marks the application logged in.
 */
package com.rensarix.nativereflect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.SelectDeviceActivity;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.impl.LoginNetWorkManager;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.utils.CopyDrivers;
import com.rensarix.nativereflect.utils.NotchScreenUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.ToastUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.util.HSUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * All four are checked together. If any one is missing, all four are requested under request
     * code 1, which onRequestPermissionsResult handles.
     */
    private String[] mRequestPermission = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The code treats index 0 as width and index 1 as height, both in pixels.
        int[] screenSize = HSUtils.getScreenSize(this);
        int screenwidth = screenSize[0];
        int screenheight = screenSize[1];
        SharePerfenceUtils.getInstance().putValue("screenwidth", screenwidth);
        SharePerfenceUtils.getInstance().putValue("screenheight", screenheight);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only logs scaledDensity; the value is not used afterwards.
        Log.v("xuyedenity",dm.scaledDensity+"");

        // Pixels divided by dots per inch gives the size in inches, and the division is in float
        // because xdpi is a float. For example, 1080 px at 400 dpi gives 2.7.
        SharePerfenceUtils.getInstance().putFValue("phywidth", screenwidth / dm.xdpi);
        SharePerfenceUtils.getInstance().putFValue("phyheight", screenheight / dm.ydpi);
        SharePerfenceUtils.getInstance().putConfig("notchflag", NotchScreenUtils.hasNotchScreen(this));
        CopyDrivers.copydriver();
        // finish() does not end onCreate, so autoLogin still starts even when requestAllPermission
        // has already navigated away.
        requestAllPermission();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.white), true);
        autoLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only request code 1 is handled. An empty grantResults array, as after a cancelled dialog,
     * leaves granted true and goes on to the next screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; ++i) {
                        // Only the first denial is acted on.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            granted = false;
                            // A false answer sends the user to settings with a toast and closes
                            // the screen. A true answer asks for all four permissions again, so
                            // the dialog repeats until they are granted or denied permanently.
                            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (!shouldShow) {
                                ToastUtils.toast(this, getString(R.string.permission_setting));
                                finish();
                            } else {
                                ToastUtils.toast(this, getString(R.string.permission_allow));
                                requestAllPermission();
                            }
                            break;
                        }
                    }
                }
                if (granted) {
                    goActivity();
                }
                break;
            }
        }
    }

    private void requestAllPermission() {
        boolean needRequest = false;
        for (int i = 0; i < mRequestPermission.length; ++i) {
            // Stops at the first permission not granted, since one is enough to request them all.
            if (ContextCompat.checkSelfPermission(this, mRequestPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                needRequest = true;
                break;
            }
        }
        if (needRequest) {
            ActivityCompat.requestPermissions(this, this.mRequestPermission, 1);
        } else {
            goActivity();
        }
    }

    private void goActivity() {
        openNextScreen();
    }

    /**
     * 跳转蓝牙连接
     */
    private void openNextScreen() {
        // A live connection, or the stored flag from an earlier run, leads to HomeActivity.
        // Otherwise the flag is set and SelectDeviceActivity opens in first-run mode, so that path
        // is taken only while the flag is unset. Every branch finishes this activity.
        boolean isConnect = MyApplication.getApplication().getmSdkManager().isConnect();
        if (isConnect) {
            SharePerfenceUtils.getInstance().putConfig(SelectDeviceActivity.Tag, true);
            HomeActivity.startActivity(this);
            finish();
        } else {
            boolean isConnectNoFirst = SharePerfenceUtils.getInstance().getConfig(SelectDeviceActivity.Tag);
            if (isConnectNoFirst) {
                HomeActivity.startActivity(this);
                finish();
            } else {
                SharePerfenceUtils.getInstance().putConfig(SelectDeviceActivity.Tag, true);
                SelectDeviceActivity.startActivityFirst(this);
                finish();
            }
        }
    }

    private void autoLogin() {
        final RegisterBean bean;
        // Auto-login is skipped entirely when no login response is stored, or when it fails to
        // parse as RegisterBean.
        String useloginKey = SharePerfenceUtils.getInstance().getValue("useloginKey");
        if (!TextUtils.isEmpty(useloginKey)) {
            Gson gson = new Gson();
            try {
                bean = gson.fromJson(useloginKey, RegisterBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }
        String userpdata = SharePerfenceUtils.getInstance().getValue("userpdata");
        // Needs both a phone number in the stored response and a stored userpdata value before any
        // request is sent.
        if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data.phone) && !TextUtils.isEmpty(userpdata)) {
            LoginNetWorkManager.getInstance().useLogin(bean.data.phone, userpdata, new HttpCallback() {
                @Override
                public void onResult(boolean isOk, String result) {
                    // A failed call or a null result leaves the stored state unchanged, and so
                    // does JSON that lacks an integer status.
                    if (isOk && result != null) {
                        Log.v("自动登录", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            int status = object.getInt("status");
                            // On 200 the whole response replaces useloginKey, so the next launch
                            // parses this response as its RegisterBean. Any other status clears
                            // the key, so the next launch skips auto-login.
                            if (status == 200) {
                                MyApplication.getApplication().setLogin(true);
                                SharePerfenceUtils.getInstance().putValue("useloginKey", result);
                            } else {
                                SharePerfenceUtils.getInstance().putValue("useloginKey", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


    }
}
