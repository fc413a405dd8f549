package com.rensarix.nativereflect.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.VerifyUseActivity;
import com.rensarix.nativereflect.bean.ThirdLoginBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat answers the SendAuth request of LoginActivity here. The code is exchanged for the user's
 * openid, nickname and head, which go to VerifyUseActivity to bind a phone and log in
 * (LoginNetWorkManager.qqWeChatLogin).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private IWXAPI iwxapi;

    /**
     * The QQ login SDK is not part of this build, so the QQ login reports a failed login.
     */
    public static void startActivityWithQQ(Context context) {
        Toast.makeText(context, context.getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        get(url, new Result() {
            @Override
            public void onResult(JSONObject json) throws Exception {
                getUserInfo(json.getString("access_token"), json.getString("openid"));
            }
        });
    }

    private void getUserInfo(String accessToken, final String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        get(url, new Result() {
            @Override
            public void onResult(JSONObject json) throws Exception {
                final ThirdLoginBean bean = new ThirdLoginBean();
                bean.setUsername(json.getString("nickname"));
                bean.setOpenid(openid);
                bean.setHead(json.optString("headimgurl"));
                bean.setWechat(json.getString("nickname"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VerifyUseActivity.startActivityWithWeChatLogin(WXEntryActivity.this, bean);
                        finish();
                    }
                });
            }
        });
    }

    private void get(String url, final Result result) {
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    result.onResult(new JSONObject(response.body().string()));
                } catch (Exception e) {
                    e.printStackTrace();
                    failed();
                }
            }
        });
    }

    private void failed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WXEntryActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private interface Result {
        void onResult(JSONObject json) throws Exception;
    }
}
