/*
 * Takes WeChat's answer to an auth request and also offers a static QQ sign-in; both end by
 * handing a ThirdLoginBean to VerifyUseActivity. onCreate and onNewIntent pass the incoming intent
 * to the WeChat API, which calls back onReq or onResp. Only a successful SendAuth response goes
 * on: its code is sent to LoginNetWorkManager.getWeChatUser. The reply is parsed inside the HTTP
 * callback, while starting the next screen, the failure toast and finish() are posted with
 * runOnUiThread. The activity stays open while that request runs and finishes on every outcome.
 */
package com.rensarix.nativereflect.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.VerifyUseActivity;
import com.rensarix.nativereflect.bean.ThirdLoginBean;
import com.rensarix.nativereflect.impl.LoginNetWorkManager;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.stubs.QQSignIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;


/**
 * WeChat answers the SendAuth request of LoginActivity here. The app's server exchanges the code
 * for the user's openid, nickname and head, which go to VerifyUseActivity to bind a phone and log
 * in (LoginNetWorkManager.qqWeChatLogin). APP_ID is the one LoginActivity registers.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI iwxapi;

    /**
     * QQ answers its signed-in user's openid, nickname and head, which go to VerifyUseActivity to
     * bind a phone and log in, as the WeChat user does.
     */
    public static void startActivityWithQQ(final Context context) {
        // Needs no activity instance: the given context is used for the next screen and for the
        // failure toast.
        QQSignIn.login(new QQSignIn.Listener() {
            @Override
            public void onComplete(String openid, String nickname, String head) {
                // The nickname goes in as both the first and the last constructor argument, and
                // the fourth and fifth arguments are empty strings.
                VerifyUseActivity.startActivityWithQQLogin(context, new ThirdLoginBean(nickname, openid, head, "", "", nickname));
            }

            @Override
            public void onError() {
                Toast.makeText(context, context.getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is kept in a field because onNewIntent hands later intents to the same
        // instance.
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // When the intent is not one the API can handle, the activity closes instead of staying
        // open with no content.
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest delivery, not the one that first
        // created the activity.
        setIntent(intent);
        if (!iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A cancelled or denied auth, or any response that is not a SendAuth.Resp, goes to
        // finish() without a toast.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }

    /**
     * The code is exchanged on the app's own server, which holds the app secret: it answers the
     * WeChat user's openid, nickname and head.
     */
    private void getAccessToken(String code) {
        LoginNetWorkManager.getInstance().getWeChatUser(code, new HttpCallback() {
            @Override
            public void onResult(boolean success, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Any status other than 200 shows the failure toast and closes the activity,
                    // the same as a parse error in the catch below.
                    if (json.getInt("status") != 200) {
                        failed();
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    final ThirdLoginBean bean = new ThirdLoginBean();
                    bean.setUsername(data.getString("nickname"));
                    bean.setOpenid(data.getString("openid"));
                    // optString leaves the head empty when headimgurl is missing, while a missing
                    // nickname or openid makes getString throw, which ends in failed().
                    bean.setHead(data.optString("headimgurl"));
                    bean.setWechat(data.getString("nickname"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VerifyUseActivity.startActivityWithWeChatLogin(WXEntryActivity.this, bean);
                            // finish() runs after the next screen is started, so the user returns
                            // to whatever was under this activity.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    failed();
                }
            }
        });
    }

    /**
     * Posted to the UI thread because it is called from the HTTP callback and a toast needs a
     * looper thread.
     */
    private void failed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WXEntryActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
