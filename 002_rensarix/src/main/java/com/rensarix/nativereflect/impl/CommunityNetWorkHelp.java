/*
 * Sends form POST requests to the community server, one public method per endpoint, each run
 * asynchronously through a fresh OkHttp client. Every method first claims a fixed tag in the
 * shared tagSet, so only one request of each kind can be in flight. If the tag is taken, the
 * method returns false and sends nothing. Both OkHttp callbacks release the tag before handing the
 * body, or null on failure, to parseResult. parseResult turns the JSON "status" field into
 * callback.onResult, and dropLogin clears the stored login when the status is 400.
 */
package com.rensarix.nativereflect.impl;

import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.PushConfigBean;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.utils.ImageUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CommunityNetWorkHelp {

    /**
     * Created eagerly, so every caller of getInstance shares this one instance and therefore one
     * tagSet.
     */
    private static CommunityNetWorkHelp instance = new CommunityNetWorkHelp();
    /**
     * Holds the tags of requests still in flight. It is only touched through the synchronized
     * checkTag and removeTag, and a tag stays in it until that request's OkHttp callback runs.
     */
    private Set<String> tagSet = new HashSet<>();

    public static CommunityNetWorkHelp getInstance() {
        return instance;
    }

    private CommunityNetWorkHelp() {
    }

    /**
     * Returns false at once when an earlier getHomeData request has not finished yet. True only
     * means the call was enqueued. The result reaches callback later, on an OkHttp callback
     * thread, through parseResult.
     */
    public boolean getHomeData(final String uploadType, final HttpCallback callback) {
        final String tag = "getHomeData";
        // Once the tag is claimed, only the enqueued callbacks free it. Any exception thrown
        // between here and enqueue would leave this request kind blocked for good, with every
        // later call returning false.
        if (!checkTag(tag)) {
            return false;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("upload_type", uploadType);
        builder.add("PhoneModel", MyApplication.getAndroidId());
        builder.add("mobile_type", "2");
        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        // Reading the token through getLoginUserInfo().data can throw, for example when no user
        // info is held. The catch then rebuilds the same request without the token header, so the
        // request is still sent.
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            request = new Request.Builder()
                    .url("http://community.example/home/Index/PageHome")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            // The builder is untouched by the failed attempt, so building it again yields the same
            // form body.
            request = new Request.Builder()
                    .url("http://community.example/home/Index/PageHome")
                    .post(builder.build())
                    .build();
        }
        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The tag is released before parseResult so that code run inside callback can
                // start another request of the same kind straight away.
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                // A non-2xx response is closed here because its body is never read.
                // parseResult(null) then reports onResult(false, null). On success,
                // body().string() reads the body fully.
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * Same flow as getHomeData, plus a classify_id field, posted to the refresh endpoint. Its tag
     * is separate, so a refresh can run while a home request is still pending.
     */
    public boolean swipeRefrush(final String classifyId, final String uploadType, final HttpCallback callback) {
        final String tag = "swipeRefrush";
        if (!checkTag(tag)) {
            return false;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("classify_id", classifyId);
        builder.add("upload_type", uploadType);
        builder.add("PhoneModel", MyApplication.getAndroidId());
        builder.add("mobile_type", "2");
        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            request = new Request.Builder()
                    .url("http://community.example/home/Index/refresh")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            request = new Request.Builder()
                    .url("http://community.example/home/Index/refresh")
                    .post(builder.build())
                    .build();
        }
        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * page is sent as its decimal text, e.g. page 3 becomes "3". Because uploadType is joined with
     * "", a null uploadType is sent as the text "null".
     */
    public boolean loadMore(final String classifyId, int page, final String uploadType, final HttpCallback callback) {
        final String tag = "loadMore";
        if (!checkTag(tag)) {
            return false;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("classify_id", classifyId);
        builder.add("page", "" + page);
        builder.add("upload_type", "" + uploadType);
        builder.add("mobile_type", "2");
        builder.add("PhoneModel", MyApplication.getAndroidId());
        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            request = new Request.Builder()
                    .url("http://community.example/home/Index/MoreLoding")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            request = new Request.Builder()
                    .url("http://community.example/home/Index/MoreLoding")
                    .post(builder.build())
                    .build();
        }
        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * Image Uris are turned into file paths with ImageUtils.getPath. The list is set on the object
     * returned by bean.copy(), not on bean itself. That whole object is serialized with Gson into
     * the "data" field, so only paths, not image bytes, go into this form.
     */
    public boolean pushConfig(final String brand, final String anJson, final String phone, List<Uri> imageUris, PushConfigBean bean, final HttpCallback callback) {
        final String tag = "pushConfig";
        if (!checkTag(tag)) {
            return false;
        }

        PushConfigBean duplicateBean = bean.copy();
        List<String> urls = new ArrayList<>();
        // urls keeps the order of imageUris, one entry per Uri, whatever getPath returns for it.
        for (int i = 0; i < imageUris.size(); i++) {
            Uri uri = imageUris.get(i);
            String path = ImageUtils.getPath(MyApplication.getApplication(), uri, false);
            urls.add(path);
        }
        duplicateBean.setImageUrl(urls);
        String pushData = new Gson().toJson(duplicateBean);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("an_json", anJson);
        builder.add("phone", phone);
        builder.add("PhoneModel", MyApplication.getAndroidId());
        builder.add("data", pushData);
        // Unlike the other methods, upload_type is fixed here and not taken from a parameter.
        builder.add("upload_type", "2");
        builder.add("brand", brand);
        builder.add("mobile_type", "2");


        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            request = new Request.Builder()
                    .url("http://community.example/home/Share/import_Android")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();

            request = new Request.Builder()
                    .url("http://community.example/home/Share/import_Android")
                    .post(builder.build())
                    .build();
        }
        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * Posts the device id and the given id. The "" + id join sends a null id as the text "null".
     */
    public boolean starConfig(final String id, final HttpCallback callback) {
        final String tag = "starConfig";
        if (!checkTag(tag)) {
            return false;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("PhoneModel", MyApplication.getAndroidId());
        builder.add("id", "" + id);

        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            request = new Request.Builder()
                    .url("http://community.example/home/Index/PhoneModel")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            request = new Request.Builder()
                    .url("http://community.example/home/Index/PhoneModel")
                    .post(builder.build())
                    .build();
        }
        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * The tag is "importConfigNumber", not the method name, and this form carries no PhoneModel or
     * mobile_type fields. lead and id are passed through as given.
     */
    public boolean importConfig(final String id, final String lead, final HttpCallback callback) {
        final String tag = "importConfigNumber";
        if (!checkTag(tag)) {
            return false;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("lead", lead);
        builder.add("id", id);

        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            request = new Request.Builder()
                    .url("http://community.example/home/Index/leads")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            request = new Request.Builder()
                    .url("http://community.example/home/Index/leads")
                    .post(builder.build())
                    .build();
        }
        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * When the token can be read, it is sent twice: as a form field and as a header. If reading it
     * throws, neither is added, because the form field is added only after the read succeeds.
     */
    public boolean getConfigDetail(final String id, final HttpCallback callback) {
        final String tag = "configDetail";
        if (!checkTag(tag)) {
            return false;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("PhoneModel", MyApplication.getAndroidId());
        builder.add("id", "" + id);

        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            // Must come before builder.build() inside the try, or the token field would be missing
            // from the body.
            builder.add("token", tokenKey);
            request = new Request.Builder()
                    .url("http://community.example/home/Index/detail")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            request = new Request.Builder()
                    .url("http://community.example/home/Index/detail")
                    .post(builder.build())
                    .build();
        }
        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * The int id is sent as its decimal text, e.g. 12 becomes "12".
     */
    public boolean moreClassify(int id, final String uploadType, final HttpCallback callback) {
        final String tag = "moreClassify";
        if (!checkTag(tag)) {
            return false;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("upload_type", uploadType);
        builder.add("id", "" + id);
        builder.add("mobile_type", "2");
        builder.add("PhoneModel", MyApplication.getAndroidId());
        //创建OKHttpClient请求对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        Request request;
        try {
            String tokenKey = MyApplication.getApplication().getLoginUserInfo().data.token;
            request = new Request.Builder()
                    .url("http://community.example/home/Index/MoreClassify")
                    .post(builder.build())
                    .addHeader("token", tokenKey)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            request = new Request.Builder()
                    .url("http://community.example/home/Index/MoreClassify")
                    .post(builder.build())
                    .build();
        }

        //new call
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeTag(tag);
                parseResult(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeTag(tag);
                if (response.isSuccessful()) {
                    parseResult(response.body().string(), callback);
                } else {
                    response.close();
                    parseResult(null, callback);
                }
            }
        });
        return true;
    }

    /**
     * Maps the outcome to onResult. A null body gives (false, null). Status 200 gives (true, the
     * whole body). Status 400 calls dropLogin, then gives (false, "400"). Any other status, or a
     * body that is not JSON, gives (false, ""). With a null callback nothing happens, not even
     * dropLogin on a 400. Example: {"status":400,"msg":"x"} clears the login, then gives
     * onResult(false, "400").
     */
    private void parseResult(final String result, final HttpCallback callback) {
        if (result == null) {
            if (callback == null) {
            } else {
                callback.onResult(false, null);
            }
        } else {
            if (callback == null) {
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when "status" is missing or not a number, which falls into the
                    // catch and gives (false, "").
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        callback.onResult(true, result);
                    } else if (status == 400) {
                        dropLogin();
                        callback.onResult(false, "400");
                    } else {
                        callback.onResult(false, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false, "");
                }
            }
        }
    }

    /**
     * The server ended the login (status 400 on a request with the token): it is dropped and the
     * user is told.
     */
    static void dropLogin() {
        // The work goes through the application's runWithOutUIThread. It clears the login flag,
        // empties the stored "useloginKey", and shows the token_error text. Once that key is
        // empty, ConfigSyncManager.upload finds no login data and stops.
        MyApplication.getApplication().runWithOutUIThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getApplication().setLogin(false);
                SharePerfenceUtils.getInstance().putValue("useloginKey", "");
                Toast.makeText(MyApplication.getApplication(), MyApplication.getApplication().getResources().getString(R.string.token_error), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Synchronized on the singleton, so the test and the add happen as one step even when requests
     * start on different threads. It returns true only to the caller that actually added the tag.
     */
    private synchronized boolean checkTag(String tag) {
        //同类请求一次只支持一个
        if (tagSet.contains(tag)) {
            return false;
        } else {
            tagSet.add(tag);
            return true;
        }
    }

    /**
     * Holds the same lock as checkTag. Removing a tag that is not present does nothing.
     */
    private synchronized void removeTag(String tag) {
        tagSet.remove(tag);
    }


}
