/*
 * Shows a device information screen: build, CPU and ABI data, root state, the external device's
 * firmware and connection state, system setting states, and a copy button that puts all of it on
 * the clipboard. onCreate looks up the views and calls initdata once, which fills the fields that
 * do not change while the screen is open. onResume reads the application-wide service and device
 * objects each time the screen comes forward and rewrites the status lines. onClick concatenates
 * the current texts of every line, so the copied text is whatever is shown at that moment.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.RomUtils;
import com.rensarix.nativereflect.utils.RootShell;
import com.rensarix.nativereflect.utils.SystemPropertiesProxy;
import com.rensarix.nativereflect.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

public class PhoneInfoActivity extends Activity implements View.OnClickListener {


    private TextView mbrandTv;
    private TextView mmodleTv;
    private TextView msystemversionTv;
    private TextView mprocesserTv;
    private TextView mprocessinsTv;
    private TextView msoft_versionTv;
    private TextView mfw_versionTv;
    private TextView mdev_pathTv;
    private TextView mLinuxRunningTv;
    private TextView mLinuxVersionTv;
    private TextView mIsConnect;
    private TextView mScreenPathTv;
    private TextView mIsRootTv;
    /**
     * Fetched once in onCreate and used only by the copy button in onClick.
     */
    private ClipboardManager myClipboard;
    private Button mcutbitmapBt;
    private TextView mUsbTv;
    private TextView mDevTv;
    private TextView mUsb1Tv;
    private TextView mUsb2Tv;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PhoneInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_info);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        findViewById(R.id.back).setOnClickListener(this);
        mbrandTv = findViewById(R.id.brand);
        mmodleTv = findViewById(R.id.modle);
        msystemversionTv = findViewById(R.id.systemversion);
        mprocesserTv = findViewById(R.id.processer);
        mprocessinsTv = findViewById(R.id.processins);
        msoft_versionTv = findViewById(R.id.soft_version);
        mfw_versionTv = findViewById(R.id.fw_version);
        mdev_pathTv = findViewById(R.id.dev_path);
        mcutbitmapBt = findViewById(R.id.cutbitmap);
        mIsConnect = findViewById(R.id.is_connect);
        mLinuxRunningTv = findViewById(R.id.is_linux_running);
        mLinuxVersionTv = findViewById(R.id.linux_version);
        mScreenPathTv = findViewById(R.id.screen_path);
        mIsRootTv = findViewById(R.id.is_root);
        mDevTv = findViewById(R.id.dev_enable);
        mUsbTv = findViewById(R.id.usb_enable);
        mUsb1Tv = findViewById(R.id.usb_1);
        mUsb2Tv = findViewById(R.id.usb_2);

        mcutbitmapBt.setOnClickListener(this);
        // Runs once per creation, so root state, build values, CPU name and ABIs are not refreshed
        // on resume, unlike the status lines that onResume rewrites.
        initdata();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The firmware line is set only when device info exists; otherwise the view keeps the text
        // it already had, which is either the layout default or a value from an earlier resume.
        if (MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo() != null) {
            String firmwareVersion = MyApplication.getApplication().getDeviceConnectReceive().getDeviceInfo().getFirmwareVersion();
            mfw_versionTv.setText(getString(R.string.phone_fw_version, firmwareVersion));
        }

        // Three flags read fresh on every resume from the shared service manager; each picks
        // between the yes and no strings for its line.
        boolean isRun = MyApplication.getApplication().getLinuxServiceManager().isActive();

        boolean isConnect = MyApplication.getApplication().getLinuxServiceManager().isDeviceBleConnect();

        boolean isCreat = MyApplication.getApplication().getLinuxServiceManager().isCreatTouchDev();
        if (isConnect) {
            mIsConnect.setText(getString(R.string.is_connect, getString(R.string.yes)));
        } else {
            mIsConnect.setText(getString(R.string.is_connect, getString(R.string.no)));
        }
        if (isRun) {
            String screen_path = MyApplication.getApplication().getLinuxServiceManager().getScreenDevPath();
            if (!TextUtils.isEmpty(screen_path)) {
                mScreenPathTv.setText(getString(R.string.screen_dev, screen_path));
            } else {
                // With no known path, the line is shown empty, a request is sent to the service,
                // and one check runs later; if the path is still empty then, the line stays empty
                // until the next resume.
                mScreenPathTv.setText(getString(R.string.screen_dev, ""));
                //发送命令查屏幕节点
                MyApplication.getApplication().getLinuxServiceManager().sendGetScreenDev();
                // Posted on a view so it runs on the UI thread after 3000 ms; the isFinishing
                // check stops it writing to a screen that is closing.
                mLinuxRunningTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String screen_path = MyApplication.getApplication().getLinuxServiceManager().getScreenDevPath();
                        if (!TextUtils.isEmpty(screen_path) && !isFinishing()) {
                            mScreenPathTv.setText(getString(R.string.screen_dev, screen_path));
                        }
                    }
                }, 3000);
            }

            mLinuxRunningTv.setText(getString(R.string.is_linux_running, getString(R.string.yes)));
            // The version line shows the fixed literal "22" whenever the service is active and
            // "......" otherwise; nothing is read from the service for it.
            mLinuxVersionTv.setText(getString(R.string.linux_version, "22"));
        } else {
            mLinuxRunningTv.setText(getString(R.string.is_linux_running, getString(R.string.no)));
            mLinuxVersionTv.setText(getString(R.string.linux_version, "......"));

        }
        if (isCreat) {
            mdev_pathTv.setText(getString(R.string.phone_dev_path, getString(R.string.yes)));
        } else {
            mdev_pathTv.setText(getString(R.string.phone_dev_path, getString(R.string.no)));
        }

        //开启开发者选项
        if (Utils.isEnableDevelop(this)) {
            mDevTv.setText(getString(R.string.develop_enable_text));
        } else {
            mDevTv.setText(getString(R.string.develop_disable_text));
        }

        //开启usb调试
        if (Utils.isEnableAdb(this)) {
            mUsbTv.setText(getString(R.string.adb_enable_text));
        } else {
            mUsbTv.setText(getString(R.string.adb_disable_text));
        }
        // Both extra rows are hidden first so they stay gone on ROMs that match none of the
        // checks; the checks run in order MIUI, Huawei, Oppo and only the first match fills the
        // rows.
        mUsb1Tv.setVisibility(View.GONE);
        mUsb2Tv.setVisibility(View.GONE);
        if (RomUtils.checkIsMiuiRom()) {
            mUsb1Tv.setVisibility(View.VISIBLE);
            mUsb2Tv.setVisibility(View.VISIBLE);
            //开启usb模拟输入
            if (Utils.isXMEnableInput(this)) {
                mUsb1Tv.setText(getString(R.string.xm_input_enable_text));
            } else {
                mUsb1Tv.setText(getString(R.string.xm_input_disable_text));
            }
            //开启USB安装应用
            if (Utils.isXMEnableInstall(this)) {
                mUsb2Tv.setText(getString(R.string.xm_install_enable_text));
            } else {
                mUsb2Tv.setText(getString(R.string.xm_install_disable_text));
            }

        } else if (RomUtils.checkIsHuaweiRom()) {
            mUsb1Tv.setVisibility(View.VISIBLE);
            mUsb2Tv.setVisibility(View.VISIBLE);
            if (Utils.isHWEnableCharge(this)) {
                mUsb1Tv.setText(getString(R.string.charge_enable));
            } else {
                mUsb1Tv.setText(getString(R.string.charge_disable));
            }
            if (Utils.isHWEnableTips(this)) {
                mUsb2Tv.setText(getString(R.string.charge_enable_text));
            } else {
                mUsb2Tv.setText(getString(R.string.charge_disable_text));
            }

        } else if (RomUtils.checkIsOppoRom()) {
            mUsb1Tv.setVisibility(View.VISIBLE);
            mUsb2Tv.setVisibility(View.VISIBLE);
            //允许写入系统设置
            if (!Utils.isOppoSystempermission(this)) {
                mUsb1Tv.setText(getString(R.string.oppo_system_enable));
            } else {
                mUsb1Tv.setText(getString(R.string.oppo_system_disable));
            }
            //开启MTP
            if (Utils.isMtpConfig(this)) {
                mUsb2Tv.setText(getString(R.string.mtp_enable));
            } else {
                mUsb2Tv.setText(getString(R.string.mtp_disable));
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fills the root, brand, model, Android release, processor, ABI and app version lines; called
     * only from onCreate.
     */
    private void initdata() {
        if (RootShell.isRootSystem()) {
            mIsRootTv.setText(getString(R.string.is_root, getString(R.string.yes)));
        } else {
            mIsRootTv.setText(getString(R.string.is_root, getString(R.string.no)));

        }
        mbrandTv.setText(getString(R.string.phone_r, Build.BRAND));
        mmodleTv.setText(getString(R.string.phone_model, Build.MODEL));
        msystemversionTv.setText(getString(R.string.phone_system_version, Build.VERSION.RELEASE));
        // CPU name fallback: /proc/cpuinfo's Hardware value first, then the ro.product.platform
        // property, then ro.product.vendor.brand; if all are empty the processor line shows an
        // empty value.
        String cpu = getCpuName();
        if(TextUtils.isEmpty(cpu)){
            cpu = SystemPropertiesProxy.getString(this, "ro.product.platform");
            if(TextUtils.isEmpty(cpu)){
                cpu = SystemPropertiesProxy.getString(this, "ro.product.vendor.brand");
            }
        }
        mprocesserTv.setText(getString(R.string.phone_processor, cpu));
        // Each ABI is followed by the separator, so the list ends with one: for arm64-v8a and
        // armeabi-v7a the text is the first, separator, the second, separator.
        List<String> cpuList = Arrays.asList(Build.SUPPORTED_ABIS);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < cpuList.size(); i++) {
            stringBuilder.append(cpuList.get(i)).append("　");
        }
        mprocessinsTv.setText(getString(R.string.phone_ins, stringBuilder));
        msoft_versionTv.setText(getString(R.string.phone_software_version, Utils.getVersionName(this)));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.cutbitmap) {
            // Each line is the view's current text, in this fixed order, followed by a newline, so
            // the last line also ends with one.
            String text = mbrandTv.getText().toString() +
                    "\n" + mmodleTv.getText().toString() +
                    "\n" + msystemversionTv.getText().toString() +
                    "\n" + mprocesserTv.getText().toString() +
                    "\n" + mprocessinsTv.getText().toString() +
                    "\n" + msoft_versionTv.getText().toString() +
                    "\n" + mfw_versionTv.getText().toString() +
                    "\n" + mdev_pathTv.getText().toString() +
                    "\n" + mLinuxRunningTv.getText().toString() +
                    "\n" + mIsConnect.getText().toString() +
                    "\n" + mLinuxVersionTv.getText().toString() +
                    "\n" + mDevTv.getText().toString() +
                    "\n" + mUsbTv.getText().toString() +
                    "\n" + mUsb1Tv.getText().toString() +
                    "\n" + mUsb2Tv.getText().toString() +
                    "\n" + mScreenPathTv.getText().toString() +
                    "\n" + mIsRootTv.getText().toString() +
                    "\n";

            myClipboard.setPrimaryClip(ClipData.newPlainText("text", text));

            // String.equals with the clip's CharSequence is true only when that text is a String
            // with the same characters, so the toast appears only when the read-back matches.
            if (text.equals(myClipboard.getPrimaryClip().getItemAt(0).getText())) {
                Toast.makeText(this, getString(R.string.copysuccess), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Reads /proc/cpuinfo line by line and splits each on a colon followed by whitespace; for
     * "Hardware\t: ABC" the parts are "Hardware\t" and "ABC", so "ABC" is returned.
     */
    public static String getCpuName() {
        String cpuName = "";
        String[] cpuInfo;
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader localBufferedReader = new BufferedReader(fr)) {
            while (true) {
                String line = localBufferedReader.readLine();
                cpuInfo = line.split(":\\s+");
                if(cpuInfo[0].startsWith("Hardware")){
                    cpuName = cpuInfo[1];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cpuName;
    }
}
