/*
 * Shows the account page: a login button and avatar that reflect the current login, contact rows
 * whose text can be copied to the clipboard, a website link, and config upload and download rows
 * that are hidden when the view is built. Login state comes from the shared preference read in
 * onResume and from the results of LoginActivity or UseInfoActivity. The RegisterBean parsed from
 * that state supplies the phone used by upload and download. Upload writes every stored KeyConfig
 * as back-to-back JSON into a cache file and sends it. Download fetches a file URL and saves it to
 * the path kept in downloadConfig, and downloadfinish then splits the file back into KeyConfig
 * objects and inserts them into the database.
 */
package com.rensarix.nativereflect.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.LoginActivity;
import com.rensarix.nativereflect.activity.UseInfoActivity;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.impl.HeadLoadManager;
import com.rensarix.nativereflect.impl.LoginNetWorkManager;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.inf.IDownloadCallback;
import com.rensarix.nativereflect.utils.HttpManager;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageFourFragment extends Fragment implements View.OnClickListener, IDownloadCallback {

    private View mLayout;
    private TextView mLoginBt;
    private ImageView mHeadIv;
    private TextView mQQTv;
    private TextView mQQLy;
    private TextView mWechatLy;
    private TextView mWechatTv;
    private TextView mWebViewTv;
    private TextView mUploadConfigTv;
    /**
     * Set by checkLogin or by a successful login result. Upload and download read its data.phone,
     * so they rely on a login having been parsed first.
     */
    private RegisterBean registerBean;
    private TextView mDownloadTv;
    /**
     * Local path of the downloaded config. The download click handler writes it before the
     * transfer starts, and downloadfinish reads it back.
     */
    private String downloadConfig="";
    /**
     * Request codes that let onActivityResult tell the login screen's result apart from the
     * user-info screen's.
     */
    private final static int Request_Login = 100;
    private final static int User_Info = 101;
    private ClipboardManager myClipboard;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_home_page_four, container, false);
        // Fetched once per view creation and reused by both copy-to-clipboard handlers.
        myClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        initview();

        return mLayout;
    }


    /**
     * Binds every row to this fragment's onClick, which then tells them apart by comparing the
     * clicked view with these fields.
     */
    private void initview() {
        mLoginBt = mLayout.findViewById(R.id.loginbt);
        mLoginBt.setOnClickListener(this);

        mHeadIv = mLayout.findViewById(R.id.headimg);
        mHeadIv.setOnClickListener(this);

        mQQLy = mLayout.findViewById(R.id.qq);
        mQQLy.setOnClickListener(this);
        mQQTv = mLayout.findViewById(R.id.qq_arrow);

        mWechatLy = mLayout.findViewById(R.id.wechar);
        mWechatLy.setOnClickListener(this);
        mWechatTv = mLayout.findViewById(R.id.wechat_number_arrow);

        mWebViewTv = mLayout.findViewById(R.id.website);

        mUploadConfigTv = mLayout.findViewById(R.id.upload_config);

        mDownloadTv =  mLayout.findViewById(R.id.download_config);
        mWebViewTv.setOnClickListener(this);
        mUploadConfigTv.setOnClickListener(this);
        mDownloadTv.setOnClickListener(this);

        //屏蔽上传
        mUploadConfigTv.setVisibility(View.GONE);
        // The download row and both dividers are hidden too, so neither config handler can be
        // reached from these rows while they stay GONE.
        mDownloadTv.setVisibility(View.GONE);
        mLayout.findViewById(R.id.divider_up).setVisibility(View.GONE);
        mLayout.findViewById(R.id.divider_download).setVisibility(View.GONE);


    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved login on every resume, so changes made by other screens show up here
        // even without a result callback.
        checkLogin(SharePerfenceUtils.getInstance().getValue("useloginKey"));
    }
    @Override
    public void onClick(View view) {
        if (view == mUploadConfigTv) {
            if (!MyApplication.getApplication().isLogin()) {
                Toast.makeText(getActivity(), getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                return;
            }
            // Loads every stored key config asynchronously; the result callback writes them to a
            // cache file and then uploads that file.
            DBUtils.getInstance().getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
                @Override
                public void result(List<KeyConfig> data) {
                    File file = new File(getActivity().getExternalCacheDir() + "myconfig.txt");
                    file.deleteOnExit();
                    FileOutputStream fos = null;
                    try {
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        String s = Build.BRAND + "  " + Build.MODEL;
                        // Each config is written as its Gson JSON with no separator, giving a
                        // stream like {...}{...} that downloadfinish later splits by brace depth.
                        for (int i = 0; i < data.size(); i++) {
                            s = new Gson().toJson(data.get(i));
                            fos.write(s.getBytes());
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a write failure the upload is skipped, while the finally block still
                        // closes the stream.
                        return;
                    } finally {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    LoginNetWorkManager.getInstance().uploadMyConfig(registerBean.data.phone, file.getPath(), new HttpCallback() {
                        @Override
                        public void onResult(boolean success, String content) {
                            // Only a JSON reply with status 200 counts as success; any other
                            // status, or a reply that cannot be parsed, shows a failure toast.
                            int status = -1;
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                status = jsonObject.getInt("status");
                                if (status == 200) {
                                    // post runs the toast on the view's UI thread rather than on
                                    // the thread that delivered this callback.
                                    mUploadConfigTv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getString(R.string.push_success), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    mUploadConfigTv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getString(R.string.push_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mUploadConfigTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.push_failed), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });

        } else if (view == mDownloadTv) {
            if (!MyApplication.getApplication().isLogin()) {
                Toast.makeText(getActivity(), getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                return;
            }
            LoginNetWorkManager.getInstance().downloadConfig(registerBean.data.phone, new HttpCallback() {
                @Override
                public void onResult(boolean success, String content) {
                    // An unsuccessful request is dropped without a toast; only a parse or path
                    // error inside the success branch reports a failure.
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int status = jsonObject.getInt("status");
                            // The reply must carry data.file, the remote file to fetch; if that
                            // key is missing, an exception is thrown and handled in the catch.
                            String file = jsonObject.getJSONObject("data").getString("file");
                            downloadConfig = getActivity().getExternalCacheDir() + "downloadconfig.txt";
                            // Completion and failure come back through this fragment's
                            // IDownloadCallback methods, which read the downloadConfig path set
                            // just above.
                            HttpManager.getInstance().httpdownloadnosafe(file, downloadConfig, HomePageFourFragment.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mUploadConfigTv.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                }
            });

        } else if (view == mWebViewTv) {
            // Chooses between two websites by the app's region flag and hands the address to
            // whatever app handles ACTION_VIEW.
            if (MyApplication.getApplication().isCn()) {
                Uri uri = Uri.parse("http://www.maker-cn.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse("http://www.maker.example/index.php/home/index/index.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } else if (view == mLoginBt) {
            LoginActivity.startActivity(this, Request_Login);
        } else if (view == mHeadIv) {
            // The avatar opens user info only when logged in; otherwise the tap does nothing.
            if (MyApplication.getApplication().isLogin()) {
                UseInfoActivity.startActivity(this, User_Info);
            }
        } else if (mQQLy == view) {
            // Copies the visible text of the row's value label, then reads the primary clip back
            // and shows the toast only if it matches that text.
            ClipData myClip = ClipData.newPlainText("text", mQQTv.getText().toString());
            myClipboard.setPrimaryClip(myClip);
            if(mQQTv.getText().equals(myClipboard.getPrimaryClip().getItemAt(0).getText()))
            Toast.makeText(getActivity(),getString(R.string.copysuccess),Toast.LENGTH_SHORT).show();
        } else if (mWechatLy == view) {
            ClipData myClip = ClipData.newPlainText("text", mWechatTv.getText().toString());
            myClipboard.setPrimaryClip(myClip);
            if(mWechatTv.getText().equals( myClipboard.getPrimaryClip().
                    getItemAt(0).getText())){
                Toast.makeText(getActivity(),getString(R.string.copysuccess),Toast.LENGTH_SHORT).show();}
        }
    }
    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful login returns the RegisterBean as JSON in the data extra; an empty extra
        // leaves the current state unchanged.
        if (Request_Login == requestCode && resultCode == Activity.RESULT_OK) {
            String regiserStr = data.getStringExtra("data");
            if (!TextUtils.isEmpty(regiserStr)) {
                registerBean = new Gson().fromJson(regiserStr, RegisterBean.class);
                showLoginState(registerBean);
            }
        }
        // The user-info screen signals logout through the exit extra, which resets the view to the
        // logged-out look.
        if (User_Info == requestCode && resultCode == Activity.RESULT_OK) {
            boolean exit = data.getBooleanExtra("exit", false);
            if (exit) {
                showLoginState(null);
            }
        }
    }

    /**
     * With a bean, shows its avatar and username and turns the login button into a plain label by
     * removing its listener and background. With null, restores the button's listener, text and
     * background and loads the default avatar cropped to a circle.
     */
    private void showLoginState(RegisterBean registerBean) {
        if (registerBean != null) {
            /**
             * 登录成功
             */

            HeadLoadManager.getInstance().showHead(this,registerBean.data.head,mHeadIv);
            mLoginBt.setOnClickListener(null);
            mLoginBt.setText(registerBean.data.username);
            mLoginBt.setBackground(null);
        } else {
            mLoginBt.setOnClickListener(this);
            mLoginBt.setText(getString(R.string.login));
            mLoginBt.setBackground(getResources().getDrawable(R.drawable.my_button_bk));
            Glide.with(this).load(R.drawable.head_default).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mHeadIv);


        }
    }

    /**
     * Parses a saved login JSON and also sets the app-wide login flag, which the upload, download
     * and avatar handlers check. An empty or null string marks the user as logged out.
     */
    @SuppressLint("CheckResult")
    private void checkLogin(String regiserStr) {
        if (!TextUtils.isEmpty(regiserStr)) {
            registerBean = new Gson().fromJson(regiserStr, RegisterBean.class);
            showLoginState(registerBean);
            MyApplication.getApplication().setLogin(true);

        } else {
            showLoginState(null);
            MyApplication.getApplication().setLogin(false);
        }
    }

    /**
     * Called when the config download completes: it shows a toast, then reads the file at
     * downloadConfig as UTF-8 and rebuilds the KeyConfig list.
     */
    @Override
    public void downloadfinish() {
        mUploadConfigTv.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),getString(R.string.download_success),Toast.LENGTH_SHORT).show();
            }
        });
        File file = new File(downloadConfig);
        try (FileInputStream stream = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(stream, "utf-8")) {
            List<KeyConfig> keyConfigs = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            // Split the concatenated JSON objects by tracking brace depth
            int brace = 0;
            int ch;
            // Worked example: reading {"a":{}}{"b":1} takes the depth to 1, 2, 1 and then 0 at the
            // first object's closing brace. At that point the first object is parsed and the
            // buffer is cleared, and the second object is handled the same way.
            while ((ch = isr.read()) != -1) {
                stringBuilder.append((char) ch);
                String jsonlast = stringBuilder.substring(stringBuilder.length() - 1);
                if ("{".equals(jsonlast)) {
                    brace++;
                } else if ("}".equals(jsonlast)) {
                    brace--;
                }
                if (brace == 0) {
                    String content = stringBuilder.toString();
                    try {
                        // A chunk that Gson cannot parse is logged and skipped, so one bad object
                        // does not stop the rest.
                        keyConfigs.add(new Gson().fromJson(content, KeyConfig.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.v("解析的字符", stringBuilder.toString() + "\n");
                    // Clearing the buffer makes the next object start from an empty string.
                    stringBuilder.delete(0, stringBuilder.length());
                }
            }
            Log.v("解析的字符", "结束");
            // All parsed configs are inserted in one call, and the callback shows a sync-success
            // toast on the UI thread.
            DBUtils.getInstance().insert(keyConfigs,new IDBCallback(){

                @Override
                public void callback(boolean success, long id) {
                    mUploadConfigTv.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),getString(R.string.sync_success),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Any read error, such as a missing file, is reported through the same path as a
            // failed download.
            e.printStackTrace();
            downloadfailed();
        }

    }

    /**
     * Progress updates are ignored; only completion and failure are shown.
     */
    @Override
    public void download(long total, long current) {

    }

    /**
     * Reports a failed transfer; downloadfinish also calls it when reading the file fails.
     */
    @Override
    public void downloadfailed() {
        mUploadConfigTv.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),getString(R.string.download_failed),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
