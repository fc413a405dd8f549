/*
 * Runs the phone sign-in screen, which has two modes: verification code (loginMode 0) and password
 * (loginMode 1), plus third-party login buttons. onClick routes every button: it requests a code,
 * checks the input against the code cached in MyApplication for that phone, or sends the password,
 * then calls the network layer. Network callbacks move UI work onto the main thread with
 * runOnUiThread. A success goes through loginSuccess, which saves the response, returns it to the
 * caller and starts a config download. A local broadcast tagged LoginSuccess with a true "data"
 * extra closes any open instance, whichever path completed the login.
 */
package com.rensarix.nativereflect.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensarix.nativereflect.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.impl.ConfigSyncManager;
import com.rensarix.nativereflect.impl.LoginNetWorkManager;
import com.rensarix.nativereflect.impl.VerifyCodeTimeAnim;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.NetWaitingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own TextWatcher for all three input fields, so
 * onClick and afterTextChanged compare views by identity to tell the sources apart.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    private View verifyLy;
    private View passwordLy;
    private TextView mLoginTipsTv;
    /**
     * This is the action string for the local broadcast that finishActivity sends and onCreate's
     * receiver listens for.
     */
    public static final String LoginSuccess = "loginsuccess";
    private Button mLoginBt;
    private EditText mPasswdEt;
    private EditText mVerifyEt;
    private EditText mPhoneEt;
    private ImageView mVisiableIv;
    private TextView mGetVerifyCodeTv;
    private TextView mChangeModeView;
    private View mBackView;
    /**
     * 0 selects verification-code mode and 1 selects password mode; no other value is ever
     * assigned, and setLoginMode, afterTextChanged and the login branch all switch on it.
     */
    private int loginMode = 0;
    private LocalBroadcastManager manager;
    private VerifyCodeTimeAnim verifyCodeTimeAnim;
    private IWXAPI iwxapi;
    private TextView mLoginTitleTv;
    private ImageView mQQLoginBt;
    private ImageView mWechatLoginBt;
    private NetWaitingDialog netWaitingDialog;
    private ConfigSyncManager configSyncManager;
    private BroadcastReceiver loginReceiver;

    /**
     * Starts the screen from a fragment for a result, so that fragment's onActivityResult receives
     * the RESULT_OK intent with the raw login JSON set in loginSuccess.
     */
    public static void startActivity(Fragment activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity.getContext(), LoginActivity.class), requestCode);
    }

    /**
     * Lets code outside this class close the login screen by sending the same local broadcast the
     * receiver in onCreate reacts to; the true "data" extra is required, because the receiver
     * finishes only when it reads true.
     */
    public static void finishActivity(Context context) {
        Intent it = new Intent(LoginSuccess);
        it.putExtra("data", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(it);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        manager = LocalBroadcastManager.getInstance(this);
        verifyCodeTimeAnim = new VerifyCodeTimeAnim(this);
        netWaitingDialog = new NetWaitingDialog(this);
        initview();
        // Must run after initview, since setLoginMode writes to views that initview looks up.
        setLoginMode();
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // The receiver is kept in a field so onDestroy can unregister the same instance.
        manager.registerReceiver(loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing extra reads as false, so a broadcast without it leaves the screen
                // open.
                boolean success = intent.getBooleanExtra("data", false);
                if (success) {
                    ///用户登录成功
                    finish();
                }
            }
        }, new IntentFilter(LoginSuccess));

        Utils.setStatusBarLightMode(this,getResources().getColor(R.color.white),true);

    }

    /**
     * Looks up the views and wires the listeners; the password field starts masked with the
     * matching closed-eye icon, so the toggle in onClick starts from a known state.
     */
    private void initview() {
        mGetVerifyCodeTv = findViewById(R.id.getverify);
        mGetVerifyCodeTv.setOnClickListener(this);
        mVisiableIv = findViewById(R.id.pass_visiable);
        mVisiableIv.setOnClickListener(this);
        mLoginBt = findViewById(R.id.loginbt);
        mLoginBt.setOnClickListener(this);
        mChangeModeView = findViewById(R.id.changemode);
        mBackView = findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        mChangeModeView.setOnClickListener(this);
        verifyLy = findViewById(R.id.verify_layout);
        passwordLy = findViewById(R.id.password_layout);
        mLoginTipsTv = findViewById(R.id.logintips);
        mLoginTipsTv.setOnClickListener(this);
        mPhoneEt = findViewById(R.id.phoneEt);
        mVerifyEt = findViewById(R.id.verifyEt);
        mPasswdEt = findViewById(R.id.passwdEt);
        mPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mVisiableIv.setImageResource(R.drawable.pass_invisiable);
        mLoginTitleTv = findViewById(R.id.loginmodetitle);
        mQQLoginBt = findViewById(R.id.qq_login_bt);
        mWechatLoginBt = findViewById(R.id.wechat_login_bt);
        mWechatLoginBt.setOnClickListener(this);
        mQQLoginBt.setOnClickListener(this);
        mPhoneEt.addTextChangedListener(this);
        mVerifyEt.addTextChangedListener(this);
        mPasswdEt.addTextChangedListener(this);
        // Posting runs the enable check once after layout, setting the initial state of the login
        // and get-code buttons; afterTextChanged never reads its argument, so null is fine.
        mPasswdEt.post(new Runnable() {
            @Override
            public void run() {
                afterTextChanged(null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown gets the get-code view only while the screen is in the foreground, and
        // onPause detaches it again.
        verifyCodeTimeAnim.setView(mGetVerifyCodeTv);

    }

    @Override
    protected void onPause() {
        super.onPause();
        verifyCodeTimeAnim.setView(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        manager.unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        // Branch order matters only for readability; each branch matches one view by reference and
        // at most one runs.
        if (mQQLoginBt == view) {
            WXEntryActivity.startActivityWithQQ(this);
        } else if (mWechatLoginBt == view) {
            // Without the app installed, no auth request is sent and only a toast is shown.
            if (!iwxapi.isWXAppInstalled()) {
                Toast.makeText(this, getString(R.string.no_install_wx), Toast.LENGTH_SHORT).show();
            }else{
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                iwxapi.sendReq(req);
            }
        } else if (mBackView == view) {
            onBackPressed();
        } else if (mChangeModeView == view) {
            // Flips between the two modes and redraws the layout; the fields keep their text.
            if (loginMode == 0) {
                loginMode = 1;
            } else if (loginMode == 1) {
                loginMode = 0;
            }
            setLoginMode();
        } else if (mVisiableIv == view) {
            // The check compares the whole input type, so any type other than the exact masked
            // combination is treated as visible and switches back to masked.
            if (mPasswdEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                // visible-password variation, so the text is shown in plain form
                mPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mVisiableIv.setImageResource(R.drawable.pass_visiable);
            } else {
                mPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mVisiableIv.setImageResource(R.drawable.pass_invisiable);
            }
            // Moves the cursor back to the end of the text after the input type is swapped.
            Selection.setSelection(mPasswdEt.getText(), mPasswdEt.getText().toString().length());
        } else if (mGetVerifyCodeTv == view) {
            // The phone number is only checked for being non-empty; its format is not checked
            // here.
            if (TextUtils.isEmpty(mPhoneEt.getText())) {
                Toast.makeText(this, getString(R.string.login_input_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            // The phone is captured at tap time, so the code received is stored under this number
            // even if the field is edited before the reply arrives.
            final String phone = mPhoneEt.getText().toString();
            LoginNetWorkManager.getInstance().getVerifyCode(mPhoneEt.getText().toString(), new HttpCallback() {
                @Override
                public void onResult(boolean success, String data) {
                    if (success && data != null) {
                        try {
                            JSONObject json = new JSONObject(data);
                            int status = json.getInt("status");
                            // Any status other than 200 stores 0 for this phone, which the login
                            // check treats as "no code", then shows the phone error toast.
                            if (status != 200) {
                                MyApplication.getApplication().setVerifyCode(phone, 0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(LoginActivity.this, getString(R.string.phone_is_not), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            }
                            // On success the numeric code from data.code is cached per phone in
                            // MyApplication, and the login branch compares against it later.
                            JSONObject datajs = json.getJSONObject("data");
                            int code = datajs.getInt("code");
                            MyApplication.getApplication().setVerifyCode(phone, code);
                        } catch (JSONException e) {
                            // A malformed reply also resets the cached code to 0, so a code cached
                            // earlier for this phone can no longer be used.
                            e.printStackTrace();
                            MyApplication.getApplication().setVerifyCode(phone, 0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, getString(R.string.get_verify_failse), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // The countdown starts only after a code was stored, so failed requests
                        // leave the button free to press again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, getString(R.string.get_verify_success), Toast.LENGTH_SHORT).show();
                                verifyCodeTimeAnim.begin();
                            }
                        });
                    } else {
                        // A transport failure or null body resets the cached code to 0, just like
                        // a bad status.
                        MyApplication.getApplication().setVerifyCode(phone, 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, getString(R.string.get_verify_failse), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

        } else if (mLoginBt == view) {
            // Both modes need a phone number; each mode then checks its own second field.
            if (TextUtils.isEmpty(mPhoneEt.getText())) {
                Toast.makeText(this, getString(R.string.login_input_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            final String phone = mPhoneEt.getText().toString();
            String passwd = "";
            if (loginMode == 0) {
                if (TextUtils.isEmpty(mVerifyEt.getText())) {
                    Toast.makeText(this, getString(R.string.login_input_verify), Toast.LENGTH_SHORT).show();
                    return;
                }
                passwd = mVerifyEt.getText().toString();
                // The cached code is an int, so leading zeros are lost; the pattern "0*" plus the
                // code accepts them back. For example, a cached 1234 accepts "1234" and "001234"
                // but rejects "12345". A cached 0 always fails.
                if (MyApplication.getApplication().getVerifyCode(phone) == 0 || !passwd.matches("0*" + MyApplication.getApplication().getVerifyCode(phone))) {
                    Toast.makeText(this, getString(R.string.verify_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

            } else if (loginMode == 1) {
                if (TextUtils.isEmpty(mPasswdEt.getText())) {
                    Toast.makeText(this, getString(R.string.login_input_password), Toast.LENGTH_SHORT).show();
                    return;
                }
                passwd = mPasswdEt.getText().toString();
            }
            // The callback needs an effectively final copy of the password, which it stores under
            // "userpdata" after a successful password login.
            final String fpasswd = passwd;
            // Both network callbacks dismiss this dialog as their first step, whatever the
            // outcome.
            netWaitingDialog.show();

            if (loginMode == 0) {
                // Code-mode login goes through the register call with the phone as both first and
                // third argument and the entered code as the second.
                LoginNetWorkManager.getInstance().useRegister(phone, passwd, phone, "", "", new HttpCallback() {
                    @Override
                    public void onResult(boolean success, String data) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                netWaitingDialog.dismiss();
                            }
                        });
                        if (success && data != null) {
                            try {
                                JSONObject json = new JSONObject(data);
                                int status = json.getInt("status");
                                // A status of 200 hands the whole raw response to loginSuccess;
                                // any other status shows the server's "msg" text. Parse errors are
                                // only printed, so the user gets no toast.
                                if (status == 200) {
                                    loginSuccess(data);
                                } else {
                                    final String msg = json.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });
            } else if (loginMode == 1) {
                LoginNetWorkManager.getInstance().useLogin(phone, passwd, new HttpCallback() {
                    @Override
                    public void onResult(boolean success, String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                netWaitingDialog.dismiss();
                            }
                        });
                        if (success && data != null) {
                            try {
                                JSONObject json = new JSONObject(data);
                                int status = json.getInt("status");
                                if (status == 200) {
                                    // Only password mode saves the entered password, and only
                                    // after the server returned status 200.
                                    SharePerfenceUtils.getInstance().putValue("userpdata", fpasswd);
                                    loginSuccess(data);
                                } else {
                                    final String msg = json.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        } else if (mLoginTipsTv == view) {
            // The tips line has a different role in each mode: in code mode it opens the agreement
            // page in a browser, in password mode it opens VerifyUseActivity.
            if (loginMode == 0) {
                Uri uri = Uri.parse("http://agreement.example/login-protocol");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                VerifyUseActivity.startActivity(this);
            }

        }

    }


    /**
     * Always called from a network callback. Everything is posted to the main thread because it
     * touches views, sets the activity result and navigates.
     */
    private void loginSuccess(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getApplication().setLogin(true);
                Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                // The same raw JSON is parsed into RegisterBean. The saving, the result and the
                // navigation all depend on its data part being present.
                RegisterBean registerBean = new Gson().fromJson(data, RegisterBean.class);
                // With no data part, the login flag and the success toast are still set, but
                // nothing is saved and the screen stays open.
                if (registerBean.data != null) {
                    SharePerfenceUtils.getInstance().putValue(registerBean.data.phone, "true");
                    SharePerfenceUtils.getInstance().putValue("useloginKey", data);
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    // The result must be set before onBackPressed finishes the activity, or the
                    // caller would not receive it.
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                    // The sync manager is created on first success and reused, and its download
                    // starts after navigation has begun.
                    if (configSyncManager == null) {
                        configSyncManager = new ConfigSyncManager();
                    }
                    configSyncManager.download();
                }

            }
        });


    }

    /**
     * Shows the layout for the current mode and swaps the mode-switch label, the title and the
     * tips line to match.
     */
    private void setLoginMode() {


        if (loginMode == 0) {
            verifyLy.setVisibility(View.VISIBLE);
            passwordLy.setVisibility(View.GONE);
            mChangeModeView.setText(getString(R.string.login_change_password));
            SpannableString log = new SpannableString(getString(R.string.login_use_proto));
            // Colours characters 6 up to 15 of the agreement text with the main colour; the
            // localized string must be at least 16 characters long, or setSpan will throw.
            log.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorMain)), 6, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLoginTipsTv.setText(log);
            mLoginTitleTv.setText(getString(R.string.login_use_verify));
            mLoginTipsTv.setTextColor(Color.parseColor("#999999"));

        } else if (loginMode == 1) {
            verifyLy.setVisibility(View.GONE);
            passwordLy.setVisibility(View.VISIBLE);
            mChangeModeView.setText(getString(R.string.login_change_verify));
            mLoginTipsTv.setText(getString(R.string.forget_passwd));
            mLoginTipsTv.setTextColor(Color.parseColor("#666666"));
            mLoginTitleTv.setText(getString(R.string.login_use_password));
        }


    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Login is enabled only when the phone and the field for the current mode are both non-empty.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        if (loginMode == 0) {
            if (!TextUtils.isEmpty(mPhoneEt.getText()) && !TextUtils.isEmpty(mVerifyEt.getText())) {
                mLoginBt.setEnabled(true);
            } else {
                mLoginBt.setEnabled(false);
            }
        } else if (loginMode == 1) {
            if (!TextUtils.isEmpty(mPhoneEt.getText()) && !TextUtils.isEmpty(mPasswdEt.getText())) {
                mLoginBt.setEnabled(true);
            } else {
                mLoginBt.setEnabled(false);
            }
        }

        // The get-code button is also disabled while the phone field is empty; otherwise the
        // countdown decides, so typing does not re-enable it during an active countdown.
        if (TextUtils.isEmpty(mPhoneEt.getText())) {
            mGetVerifyCodeTv.setEnabled(false);
        } else {
            mGetVerifyCodeTv.setEnabled(verifyCodeTimeAnim.isEnable());
        }


    }


}
