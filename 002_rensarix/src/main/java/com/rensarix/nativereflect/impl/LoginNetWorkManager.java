package com.rensarix.nativereflect.impl;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.inf.HttpCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Account requests: login, register, verify code, password, user name and head, third-party login
 * and the user's config backup. The answer is JSON with a "status"; callers read it themselves.
 */
public class LoginNetWorkManager {
    private static final String BASE_URL = "http://community.example/home/User/";

    private static LoginNetWorkManager instance = new LoginNetWorkManager();

    public static LoginNetWorkManager getInstance() {
        return instance;
    }

    private LoginNetWorkManager() {
    }

    public void useLogin(String phone, String passwd, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("phone", phone);
        builder.add("password", passwd);
        post("login", builder.build(), false, callback);
    }

    public void useRegister(String phone, String passwd, String username, String head, String openid, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("phone", phone);
        builder.add("password", passwd);
        builder.add("username", username);
        builder.add("head", head);
        builder.add("openid", openid);
        post("register", builder.build(), false, callback);
    }

    public void getVerifyCode(String phone, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("phone", phone);
        post("verifyCode", builder.build(), false, callback);
    }

    public void forgetPasswd(String phone, String passwd, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("phone", phone);
        builder.add("password", passwd);
        post("forgetPassword", builder.build(), false, callback);
    }

    public void setUserName(String userId, String name, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("id", userId);
        builder.add("username", name);
        post("setUserName", builder.build(), true, callback);
    }

    public void setUserHead(String head, String userId, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("id", userId);
        builder.add("head", head);
        post("setUserHead", builder.build(), true, callback);
    }

    public void qqWeChatLogin(String username, String openid, String head, String phone, String wechat, String qq, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("username", username);
        builder.add("openid", openid);
        builder.add("head", head);
        builder.add("phone", phone);
        builder.add("wechat", wechat);
        builder.add("qq", qq);
        post("thirdLogin", builder.build(), false, callback);
    }

    /**
     * Exchanges a WeChat authorization code on the server (which holds the app secret) for the
     * WeChat user: data has openid, nickname and headimgurl.
     */
    public void getWeChatUser(String code, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("code", code);
        post("wechatUser", builder.build(), false, callback);
    }

    public void uploadMyConfig(String phone, String filePath, HttpCallback callback) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .addFormDataPart("PhoneModel", MyApplication.getAndroidId())
                .addFormDataPart("mobile_type", "2")
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
        post("uploadConfig", body, true, callback);
    }

    public void downloadConfig(String phone, HttpCallback callback) {
        FormBody.Builder builder = newBuilder();
        builder.add("phone", phone);
        post("downloadConfig", builder.build(), true, callback);
    }

    private FormBody.Builder newBuilder() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("PhoneModel", MyApplication.getAndroidId());
        builder.add("mobile_type", "2");
        return builder;
    }

    private void post(String action, RequestBody body, final boolean withToken, final HttpCallback callback) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder request = new Request.Builder()
                .url(BASE_URL + action)
                .post(body);
        try {
            request.addHeader("token", MyApplication.getApplication().getLoginUserInfo().data.token);
        } catch (Exception e) {
            // not logged in: no token header
        }
        Call call = mOkHttpClient.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                parseResult(null, withToken, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), withToken, callback);
                } else {
                    response.close();
                    parseResult(null, withToken, callback);
                }
            }
        });
    }

    /**
     * No answer gives (false, null). Status 400 on a request that needs the login token means the
     * token expired: the login is dropped and (false, "400") is given. Any other answer is handed
     * on as (true, body).
     */
    private void parseResult(final String result, boolean withToken, final HttpCallback callback) {
        if (callback == null) {
            return;
        }
        if (result == null) {
            callback.onResult(false, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (withToken && status == 400) {
                CommunityNetWorkHelp.dropLogin();
                callback.onResult(false, "400");
            } else {
                callback.onResult(true, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false, "");
        }
    }
}
