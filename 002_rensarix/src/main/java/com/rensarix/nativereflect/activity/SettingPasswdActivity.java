/*
 * Sets a new password for an account and submits it through `LoginNetWorkManager.forgetPasswd`.
 * There are two launch paths: one passes a JSON "data" extra parsed into a `RegisterBean`, and the
 * other passes a raw "phone" extra, which takes precedence when present. The finish button stays
 * disabled while the field is empty. A click also requires at least six characters before it shows
 * the waiting dialog and fires the request. The callback dismisses the dialog and hands the
 * response to `parseResult`, which posts all UI work through `runOnUiThread`. On status 200 it
 * stores the password locally and closes the screen.
 */
package com.rensarix.nativereflect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.impl.LoginNetWorkManager;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.NetWaitingDialog;

import org.json.JSONObject;

public class SettingPasswdActivity extends AppCompatActivity  implements View.OnClickListener, TextWatcher {
    private View mBackView;
    private EditText mPasswdEt;
    private Button mFinishBt;
    private RegisterBean registerBean;
    private ImageView mChangeModeIv;
    private String phone;
    /**
     * Registration-flow entry: the caller supplies JSON that `onCreate` parses into
     * `registerBean`, whose `data.phone` becomes the account to update.
     */
    public static void startActivity(Context context, String data){
        Intent intent=new Intent(context,SettingPasswdActivity.class);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }
    /**
     * Verification-flow entry: the caller supplies the phone number directly, and `onClick`
     * prefers it over `registerBean`.
     */
    public static void startActivityVerify(Context context,String phone){
        Intent intent=new Intent(context,SettingPasswdActivity.class);
        intent.putExtra("phone",phone);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_passwd);
        String data=getIntent().getStringExtra("data");
        phone=getIntent().getStringExtra("phone");
        waitingDialog=new NetWaitingDialog(this);
        // Parse failures are caught and only printed, so `registerBean` can stay null; `onClick`
        // checks for that before using it. When only "phone" was passed, data is null and Gson
        // yields null as well.
        try {
            registerBean=new Gson().fromJson(data,RegisterBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        initview();
        Utils.setStatusBarLightMode(this,getResources().getColor(R.color.white),true);
    }
    private void initview() {
        mBackView=findViewById(R.id.back);
        mPasswdEt=findViewById(R.id.passwdEt);
        mFinishBt=findViewById(R.id.finishbt);
        mChangeModeIv=findViewById(R.id.pass_visiable);
        mBackView.setOnClickListener(this);
        mFinishBt.setOnClickListener(this);
        mChangeModeIv.setOnClickListener(this);
        mPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mChangeModeIv.setImageResource(R.drawable.pass_invisiable);
        mPasswdEt.addTextChangedListener(this);
        // Called once by hand so the finish button starts in the right enabled state. It must come
        // after `mFinishBt` is assigned. Passing null is fine because the method reads the field,
        // not its argument.
        afterTextChanged(null);
    }

    @Override
    public void onClick(View view) {
        if(view==mBackView){
            onBackPressed();
        }else if(view==mFinishBt){
            // The empty check and the length check show the same tip. A five-character entry such
            // as "abcde" passes the first check but is rejected by the second.
            if(TextUtils.isEmpty(mPasswdEt.getText().toString())){
                Toast.makeText(this,getString(R.string.setting_passwd_tips),Toast.LENGTH_SHORT).show();
                return;
            }
            String passwd=mPasswdEt.getText().toString();
            if(passwd.length()<6){
                Toast.makeText(this,getString(R.string.setting_passwd_tips),Toast.LENGTH_SHORT).show();
                return;
            }
            waitingDialog.show();
            // A non-empty phone extra decides the account. Otherwise the phone inside
            // `registerBean.data` is used. If neither exists, the dialog is dismissed at once and
            // nothing is sent.
            if(!TextUtils.isEmpty(phone)){
                LoginNetWorkManager.getInstance().forgetPasswd(phone, passwd, new HttpCallback() {
                    @Override
                    public void onResult(boolean success, String data) {
                        // Dismissal is routed through `runOnUiThread` because the callback may
                        // arrive off the main thread. `parseResult` is called directly and does
                        // its own UI posting.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitingDialog.dismiss();
                            }
                        });
                        parseResult(passwd, success, data);
                    }
                });
            }else {
                if(registerBean!=null&&registerBean.data!=null) {
                    LoginNetWorkManager.getInstance().forgetPasswd(registerBean.data.phone, passwd, new HttpCallback() {
                        @Override
                        public void onResult(boolean success, String data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                }
                            });

                            parseResult(passwd, success, data);
                        }
                    });
                }else {
                    waitingDialog.dismiss();
                }
            }
        }else if(view==mChangeModeIv){
            // Visibility is toggled by comparing against the exact hidden-password input type. Any
            // other type is treated as visible and switched back to hidden, and the eye icon is
            // swapped to match.
            if(mPasswdEt.getInputType()== (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                mPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mChangeModeIv.setImageResource(R.drawable.pass_visiable);
            }else {
                mPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mChangeModeIv.setImageResource(R.drawable.pass_invisiable);
            }
            // Moves the cursor back to the end of the text after the input type changes, so typing
            // continues at the end.
            Selection.setSelection(mPasswdEt.getText(),mPasswdEt.getText().toString().length());
        }
    }
    private NetWaitingDialog waitingDialog;
    /**
     * A successful transport with non-null data is parsed as JSON. Only status 200 counts as
     * success; any other status shows the failure toast, and malformed JSON is only printed, with
     * no toast. On a failed or null response, a body of exactly "400" closes the screen silently,
     * while anything else shows the failure toast.
     */
    private void parseResult(final String passwd,boolean success, String data) {
        if(success&&data!=null){
            Log.v("忘记密码",data);
            try {
                JSONObject jsonObject=new JSONObject(data);
                if(200==jsonObject.getInt("status")){
                    // The new password is saved locally under "userpdata" only after the server
                    // reports status 200.
                    SharePerfenceUtils.getInstance().putValue("userpdata",passwd);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingPasswdActivity.this,getString(R.string.setting_passwd_success),Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingPasswdActivity.this,getString(R.string.setting_passwd_failed),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if("400".equals(data)){
                        onBackPressed();
                    }else {
                        Toast.makeText(SettingPasswdActivity.this,getString(R.string.setting_passwd_failed),Toast.LENGTH_SHORT).show();
                    }
                }
            });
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
        // This reads the field directly instead of using `s`, so the same method works for the
        // manual call in `initview` with null.
        if(TextUtils.isEmpty(mPasswdEt.getText())){
            mFinishBt.setEnabled(false);
        }else {
            mFinishBt.setEnabled(true);
        }
    }
}
