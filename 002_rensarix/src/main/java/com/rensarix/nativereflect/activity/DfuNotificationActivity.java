/*
 * Drives a firmware update screen for the update described by the UpdateAppBean passed in the
 * "data" extra. The first data entry fills the version label and the release notes, in Chinese or
 * English. DfuNotifitionFunc performs the update and reports back through the Callback methods
 * status, progress, onDfuCompleted and onDfuAborted, which update the circle widget.
 * OtherTaskService is bound while the screen is resumed and handed to that helper on connection.
 * Permissions and location services are checked at creation. Timed UI work such as the dot
 * animation and the ten-second countdown runs on mMainHandler and is cancelled in onDestroy.
 */
package com.rensarix.nativereflect.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.UpdateAppBean;
import com.rensarix.nativereflect.fragment.DFUComplateDialogFragment;
import com.rensarix.nativereflect.fragment.FwUpdateTipsDialogFragment;
import com.rensarix.nativereflect.inf.FragmentCallback;
import com.rensarix.nativereflect.service.OtherTaskService;
import com.rensarix.nativereflect.utils.ToastUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.DfuAnimCircle;
import com.umeng.analytics.MobclickAgent;

public class DfuNotificationActivity extends AppCompatActivity implements View.OnClickListener, DfuNotifitionFunc.Callback {
    public final static String TAG = DfuNotificationActivity.class.getName();
    private DfuAnimCircle mCircle;
    private TextView mNewVersionTv, mNewFwFixContentTv;
    private Button mUpdateBt;
    private View mBackIv;
    private DfuNotifitionFunc dfuNotifitionFunc;
    /**
     * Set true in onResume and false in onPause; the completion dialog is shown only while this is
     * true.
     */
    private boolean isFront = false;
    private FwUpdateTipsDialogFragment fwUpdateTipsDialogFragment;
    private OtherTaskService otherTaskService;
    /**
     * Bound to the main looper, so its runnables can change views directly.
     */
    private Handler mMainHandler;

    /**
     * The binder is type-checked before the cast. The helper exists from onCreate onward, before
     * onResume binds, so it normally receives the service on each connection.
     */
    private ServiceConnection otherconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof OtherTaskService.OtherBinder) {
                OtherTaskService.OtherBinder ob = (OtherTaskService.OtherBinder) service;
                otherTaskService = ob.getService();
                if (dfuNotifitionFunc != null) {
                    dfuNotifitionFunc.setUpdateservice(otherTaskService);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            otherTaskService = null;
        }
    };
    private UpdateAppBean updateFwNewBean;

    public static void startActivity(Context context, UpdateAppBean bean) {
        Intent intent = new Intent(context, DfuNotificationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfunotification);
        mMainHandler = new Handler(getMainLooper());
        // May be null if the extra is missing; initview and requestAllPermission check for that
        // before using it.
        updateFwNewBean = getIntent().getParcelableExtra("data");
        dfuNotifitionFunc = new DfuNotifitionFunc(this, this);
        dfuNotifitionFunc.setUpdateFwBean(updateFwNewBean);
        initview();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), true);
        requestAllPermission();
    }

    private void initview() {
        mCircle = findViewById(R.id.circle);
        mNewVersionTv = findViewById(R.id.new_version);
        mNewFwFixContentTv = findViewById(R.id.fw_update_content);
        mUpdateBt = findViewById(R.id.updatebt);
        mBackIv = findViewById(R.id.backbt);
        mUpdateBt.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        // Only the first data entry is used, and only if the bean, the list and that entry are
        // present. Otherwise both text views keep their layout defaults.
        if (null != updateFwNewBean && null != updateFwNewBean.data && updateFwNewBean.data.size() > 0 && null != updateFwNewBean.data.get(0)) {
            mNewVersionTv.setText(updateFwNewBean.data.get(0).versionName);
            if (MyApplication.getApplication().isCn()) {
                mNewFwFixContentTv.setText(updateFwNewBean.data.get(0).updatemsg);
            } else {
                mNewFwFixContentTv.setText(updateFwNewBean.data.get(0).updatemsgEN);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dots and the countdown stop with the screen.
        mMainHandler.removeCallbacksAndMessages(null);
        // The helper is nulled after destory so the null checks in onPause, onResume and onClick
        // see it as gone.
        dfuNotifitionFunc.destory();
        dfuNotifitionFunc = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        MobclickAgent.onPause(this);
        // Unbinding here pairs with the bind in onResume, so the service is bound only while the
        // screen is in front.
        OtherTaskService.unbind(this, otherconnection);
        if (null != dfuNotifitionFunc) {
            dfuNotifitionFunc.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        MobclickAgent.onResume(this);
        OtherTaskService.bindservice(this, otherconnection);
        if (null != dfuNotifitionFunc) {
            dfuNotifitionFunc.onResume();
        }
    }

    /**
     * Both permissions are always requested together, in one call with request code 1.
     */
    private String[] mRequestPermission = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Code 1 matches requestAllPermission. On the first denial it either re-requests, which
        // repeats until granted, or finishes with a hint to open settings. The denied
        // permission's rationale decides which.
        if (requestCode == 1 && grantResult.length > 0) {
            for (int i = 0; i < grantResult.length; i++) {
                if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        ToastUtils.toast(this, getString(R.string.permission_setting));
                        finish();
                        return;
                    }
                    ToastUtils.toast(this, getString(R.string.permission_allow));
                    requestAllPermission();
                    return;
                }
            }
        }
    }

    /**
     * dotsAnimating keeps a second dot chain from starting while one runs; dotTick counts its 500
     * ms ticks.
     */
    private boolean dotsAnimating = false;
    private int dotTick = 1;

    //   请求权限
    private void requestAllPermission() {
        // A single missing permission is enough to request the whole list.
        boolean needRequest = false;
        for (int i = 0; i < mRequestPermission.length; i++) {
            if (ContextCompat.checkSelfPermission(this, mRequestPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                needRequest = true;
                break;
            }
        }
        if (needRequest) {
            ActivityCompat.requestPermissions(this, mRequestPermission, 1);
        } else {
            // With everything granted, location services must also be on. If they are off, the
            // settings screen opens with REQ_LOCATION. onActivityResult then re-runs this check,
            // so it reopens settings each time until location is enabled.
            if (!Utils.isLocationEnable(this)) {
                Toast.makeText(this, getString(R.string.location_en_a), Toast.LENGTH_SHORT).show();
                Utils.setLocationService(this, REQ_LOCATION);
            } else {
                // The tips dialog appears only when the first entry's versionName is exactly
                // "V2.004_027".
                if (null != updateFwNewBean && null != updateFwNewBean.data && updateFwNewBean.data.size() > 0 && null != updateFwNewBean.data.get(0) && "V2.004_027".equals(updateFwNewBean.data.get(0).versionName)) {
                    fwUpdateTipsDialogFragment = new FwUpdateTipsDialogFragment();
                    fwUpdateTipsDialogFragment.show(getSupportFragmentManager(), FwUpdateTipsDialogFragment.TAG);
                }
            }
        }
    }

    private static final int REQ_LOCATION = 10002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored; returning from the location settings always repeats the full
        // check.
        if (requestCode == REQ_LOCATION) {
            requestAllPermission();
        }
    }

    /**
     * Countdown start in seconds, shown once immediately and then decremented by the runnable in
     * onDfuCompleted.
     */
    int secondsLeft = 10;

    @Override
    public void onClick(View view) {
        if (mUpdateBt == view) {
            // When no helper exists or it reports it cannot start, only a toast is shown. After a
            // start, the button stays disabled until onDfuAborted enables it again.
            if (dfuNotifitionFunc == null || !dfuNotifitionFunc.canStart()) {
                Toast.makeText(this, getString(R.string.new_fw_info_error), Toast.LENGTH_SHORT).show();
                return;
            }
            MobclickAgent.onEvent(MyApplication.getApplication(), "Dfu_total");
            dfuNotifitionFunc.start();
            mUpdateBt.setEnabled(false);
        } else if (mBackIv == view) {
            onBackPressed();
        }
    }

    @Override
    public void status(boolean show, final String statustext) {
        // Posting to the UI thread lets status be reported from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is disabled on every status call, even when show is false.
                mUpdateBt.setEnabled(false);
                if (show) {
                    mCircle.setText(statustext);
                    // Dots start only for the enablingdfumode text and only if no chain is
                    // running, e.g. a repeated identical status does not restart the count.
                    if (getString(R.string.enablingdfumode).equals(statustext) && !dotsAnimating) {
                        anim();
                    }
                }
            }
        });
    }


    /**
     * Appends 0 to 5 dots, one more every 500 ms, e.g. tick 7 gives 7 % 6 = 1 dot. It keeps
     * rescheduling while dotsAnimating is true, and progress() or onDfuAborted() clears that flag
     * to stop it.
     */
    private void anim() {
        dotsAnimating = true;
        dotTick = 0;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dotsAnimating) {
                    dotTick++;
                    // The next tick is scheduled before the text is built, so the chain keeps
                    // going until dotsAnimating is cleared.
                    mMainHandler.postDelayed(this, 500);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < dotTick % 6; i++) {
                        sb.append(".");
                    }
                    mCircle.setText(getString(R.string.enablingdfumode) + sb.toString());
                }
            }
        }, 500);
    }


    @Override
    public void onDfuCompleted() {
        // 倒计时结束后提示完成
        mCircle.setText(getString(R.string.waittime, secondsLeft));
        // The first update comes 1000 ms after the initial "10" is shown. With a start of 10, the
        // ten ticks show 9 through 0, and the last one replaces 0 with the finish text.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                secondsLeft--;
                mCircle.setText(getString(R.string.waittime, secondsLeft));
                if (secondsLeft == 0) {
                    mCircle.setText(getString(R.string.update_finish_reboot));
                    if (isFront) {
                        // The dialog's callback finishes the screen whatever boolean it receives.
                        DFUComplateDialogFragment.show(getSupportFragmentManager(), new FragmentCallback() {
                            @Override
                            public void onResult(boolean b) {
                                //关闭页面
                                finish();
                            }
                        });
                    }
                } else {
                    mMainHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    public void onDfuAborted(final int error_code, final String error_msg) {
        // The event label joins code, message and device model, e.g. error 4 with message "lost"
        // gives "4_lost_" followed by Build.MODEL.
        MobclickAgent.onEvent(MyApplication.getApplication(), "Dfu_up_error", error_code + "_" + error_msg + "_" + Build.MODEL);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the dots and re-enables the button so the update can be retried.
                dotsAnimating = false;
                mUpdateBt.setEnabled(true);
                Toast.makeText(DfuNotificationActivity.this, getString(R.string.update_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void progress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first progress report stops the dots. Clearing the text leaves only the
                // progress drawing until 100 switches to the fw_check message.
                dotsAnimating = false;
                mCircle.setText(null);
                mCircle.setProgress(progress);
                if (progress == 100) {
                    mCircle.setText(getString(R.string.fw_check));
                }
            }
        });
    }
}
