/*
 * Verifies a phone number with a code requested from the server. It then either hands the number
 * to SettingPasswdActivity or, when launched through a third-party entry point, completes a QQ or
 * WeChat login bound to that number. The three static launchers differ only in their extras, which
 * onCreate reads into isQQLogin, isWeChatLogin and thirdLoginBean before initview uses the flags
 * to choose labels. Requesting a code stores both the number and the code returned by the server,
 * and pressing next compares the fields against those stored values locally before anything else
 * happens. A successful third-party login caches the phone under an openid key with a QQ or WX
 * prefix, saves the login JSON under "useloginKey", finishes LoginActivity, closes this screen and
 * starts a config download.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.bean.ThirdLoginBean;
import com.rensarix.nativereflect.impl.ConfigSyncManager;
import com.rensarix.nativereflect.impl.LoginNetWorkManager;
import com.rensarix.nativereflect.impl.VerifyCodeTimeAnim;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUseActivity extends Activity implements View.OnClickListener, TextWatcher {
    private View mBackView;
    private EditText mPhoneEt;
    private EditText mVerifyCodeEt;
    private TextView mGetVerifyCodeTv;
    private Button mNextBt;
    private TextView mVerifyTv;
    /**
     * Both flags stay false for the plain launcher; either one being true switches the labels and
     * the action taken by the next button.
     */
    private boolean isQQLogin = false;
    private boolean isWeChatLogin = false;
    private ThirdLoginBean thirdLoginBean;
    private LoginNetWorkManager loginNetWorkManager;
    /**
     * Holds the code from the last successful request and defaults to 0. Until a code is requested
     * phoneNumber is null, so the phone comparison on next always fails and this default is never
     * matched.
     */
    private int verifyCode;
    /**
     * The countdown object is attached to the get-code view only between onResume and onPause.
     * begin() starts it after a code arrives, and isEnable() gates that button in
     * afterTextChanged.
     */
    private VerifyCodeTimeAnim verifyCodeTimeAnim;
    private ConfigSyncManager configSyncManager;
    private String phoneNumber;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, VerifyUseActivity.class);
        context.startActivity(intent);
    }
    public static void startActivityWithQQLogin(Context context,ThirdLoginBean thirdLoginBean) {
        Intent intent = new Intent(context, VerifyUseActivity.class);
        intent.putExtra("data",thirdLoginBean);
        intent.putExtra("qqlogin",true);
        context.startActivity(intent);
    }
    public static void startActivityWithWeChatLogin(Context context,ThirdLoginBean thirdLoginBean) {
        Intent intent = new Intent(context, VerifyUseActivity.class);
        intent.putExtra("data",thirdLoginBean);
        intent.putExtra("weChat",true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isQQLogin = getIntent().getBooleanExtra("qqlogin", false);
        isWeChatLogin = getIntent().getBooleanExtra("weChat",false);
        // The plain launcher sets no "data" extra, so this is null there. thirdLoginBean is only
        // used when one of the two flags is set.
        thirdLoginBean = getIntent().getParcelableExtra("data");
        this.loginNetWorkManager = LoginNetWorkManager.getInstance();
        setContentView(R.layout.activity_verifyuse);
        // Must exist before initview, because initview calls afterTextChanged, which reads
        // isEnable() whenever the phone field is non-empty.
        verifyCodeTimeAnim = new VerifyCodeTimeAnim(this);
        initview();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.white), true);
    }

    private void initview() {
        mBackView = findViewById(R.id.back);
        mPhoneEt = findViewById(R.id.phoneEt);
        mVerifyCodeEt = findViewById(R.id.verifyEt);
        mGetVerifyCodeTv = findViewById(R.id.getverify);
        mNextBt = findViewById(R.id.nextbt);
        mVerifyTv = findViewById(R.id.verifytv);
        mBackView.setOnClickListener(this);
        mNextBt.setOnClickListener(this);
        mGetVerifyCodeTv.setOnClickListener(this);
        mPhoneEt.addTextChangedListener(this);
        mVerifyCodeEt.addTextChangedListener(this);
        // Called once with null to set the starting enabled state of both buttons from the empty
        // fields. The method never reads its argument.
        afterTextChanged(null);
        if (isQQLogin||isWeChatLogin){
            mNextBt.setText(getString(R.string.login));
            mVerifyTv.setText(getString(R.string.third_login_bind));
            findViewById(R.id.verify_contenttv).setVisibility(View.INVISIBLE);
        }else{
            mNextBt.setText(getString(R.string.next));
            mVerifyTv.setText(getString(R.string.verify_use));
            findViewById(R.id.verify_contenttv).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        verifyCodeTimeAnim.setView(mGetVerifyCodeTv);
    }

    @Override
    protected void onPause() {
        super.onPause();
        verifyCodeTimeAnim.setView(null);
    }

    @Override
    public void onClick(View v) {
        if (mBackView == v) {
            onBackPressed();
        } else if (mGetVerifyCodeTv == v) {
            if (TextUtils.isEmpty(mPhoneEt.getText())) {
                Toast.makeText(this, getString(R.string.login_input_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            // The number is captured when the code is requested. Editing the phone field
            // afterwards makes the check on next fail, even when the entered code is correct.
            phoneNumber = mPhoneEt.getText().toString();
            LoginNetWorkManager.getInstance().getVerifyCode(mPhoneEt.getText().toString(), new HttpCallback() {
                @Override
                public void onResult(boolean isSuccess, final String data) {
                    // Status 200 stores data.code and then reaches the success toast and
                    // countdown. Any other status shows phone_is_not and returns before the
                    // countdown. A parse error, an unsuccessful request or a null body shows
                    // get_verify_failse.
                    if (isSuccess && data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject dataobj = new JSONObject(data).getJSONObject("data");
                                verifyCode = dataobj.getInt("code");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(VerifyUseActivity.this, getString(R.string.phone_is_not), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VerifyUseActivity.this, getString(R.string.get_verify_failse), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VerifyUseActivity.this, getString(R.string.get_verify_success), Toast.LENGTH_SHORT).show();
                                verifyCodeTimeAnim.begin();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VerifyUseActivity.this, getString(R.string.get_verify_failse), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else if (mNextBt == v) {
            if (TextUtils.isEmpty(mPhoneEt.getText())) {
                Toast.makeText(this, getString(R.string.login_input_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mVerifyCodeEt.getText())) {
                Toast.makeText(this, getString(R.string.login_input_verify), Toast.LENGTH_SHORT).show();
                return;
            }
            // The entered code must match "0*" followed by the stored number, so leading zeros are
            // accepted. With verifyCode 4321, both "4321" and "004321" pass, while "43210" fails.
            // Parsing the server code as an int drops any leading zeros, and this pattern lets
            // them back in.
            if (!mPhoneEt.getText().toString().equals(phoneNumber) || !mVerifyCodeEt.getText().toString().matches("0*" + verifyCode)) {
                Toast.makeText(this, getString(R.string.verify_failed), Toast.LENGTH_SHORT).show();
                return;
            }
          if (isQQLogin||isWeChatLogin){
              // The phone is written into the bean first, because the flag lookup below and the
              // request both read it from there.
              thirdLoginBean.setPhone(mPhoneEt.getText().toString());
              if (loginNetWorkManager==null){
                  loginNetWorkManager = LoginNetWorkManager.getInstance();
              }
              if (loginNetWorkManager!=null&&null!=thirdLoginBean){
                  // loginSuccess stores "true" under a phone number after a login that carries
                  // user data. When that flag is present, the head is sent as an empty string
                  // instead of the third-party avatar.
                  String flag = SharePerfenceUtils.getInstance().getValue(thirdLoginBean.getPhone());
                  if ("true".equals(flag)){
                      thirdLoginBean.setHead("");
                  }
                  loginNetWorkManager.qqWeChatLogin(thirdLoginBean.getUsername(),
                          thirdLoginBean.getOpenid(), thirdLoginBean.getHead(),
                          thirdLoginBean.getPhone(), thirdLoginBean.getWechat(),
                          thirdLoginBean.getQq(),
                          new HttpCallback() {
                              @Override
                              public void onResult(boolean isSuccess, final String data) {
                                  if (isSuccess && data != null) {
                                      try {
                                          JSONObject jsonObject = new JSONObject(data);
                                          // Status 200 hands the raw body to loginSuccess. Any
                                          // other status shows the server's "msg" text. A parse
                                          // failure is only printed, with no toast.
                                          if (jsonObject.getInt("status") == 200) {
                                              //绑定成功，登录成功
                                              loginSuccess(data);
                                          } else {
                                              final String msg = jsonObject.getString("msg");
                                              runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      Toast.makeText(VerifyUseActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                                              Toast.makeText(VerifyUseActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                                          }
                                      });
                                  }
                                  Log.v("tencentLogin", data + "");
                              }
                          });
              }

          }else {
              // The plain flow passes the verified number on and finishes this screen, so going
              // back from password setting does not return here.
              SettingPasswdActivity.startActivityVerify(this, phoneNumber);
              finish();
          }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(mPhoneEt.getText()) && !TextUtils.isEmpty(mVerifyCodeEt.getText())) {
            mNextBt.setEnabled(true);
        } else {
            mNextBt.setEnabled(false);
        }
        if (TextUtils.isEmpty(mPhoneEt.getText())) {
            mGetVerifyCodeTv.setEnabled(false);
        } else {
            mGetVerifyCodeTv.setEnabled(verifyCodeTimeAnim.isEnable());
        }
    }
    /**
     * Runs on the callback's thread. The openid-to-phone preference writes happen directly, and
     * everything that touches activities, views or the login state is posted to the UI thread. For
     * example, a WeChat openid "abc" bound to phone P stores P under "WXabc".
     */
    private void loginSuccess(final String data) {
        if (isWeChatLogin){
            SharePerfenceUtils.getInstance().putValue("WX"+thirdLoginBean.getOpenid(),thirdLoginBean.getPhone());
        }
        if (isQQLogin){
            SharePerfenceUtils.getInstance().putValue("QQ"+thirdLoginBean.getOpenid(),thirdLoginBean.getPhone());
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginActivity.finishActivity(VerifyUseActivity.this);
                MyApplication.getApplication().setLogin(true);
                Toast.makeText(VerifyUseActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                // The raw body is parsed for the bean, while the copy saved under "useloginKey"
                // has every backslash removed first; that saved copy is what UseInfoActivity later
                // parses.
                RegisterBean registerBean = new Gson().fromJson(data, RegisterBean.class);
                String loginJson = data.replace("\\", "");
                // Only a body with a data object marks the phone as "true", saves the login,
                // closes this screen and triggers the config download. LoginActivity has already
                // been finished and the login flag set before this check.
                if (registerBean.data != null) {
                    SharePerfenceUtils.getInstance().putValue(registerBean.data.phone, "true");
                    SharePerfenceUtils.getInstance().putValue("useloginKey", loginJson);
                    onBackPressed();
                    // The manager is created on first use and reused if loginSuccess runs again on
                    // the same instance.
                    if (configSyncManager == null) {
                        configSyncManager = new ConfigSyncManager();
                    }
                    configSyncManager.download();
                }
            }
        });

    }
}
