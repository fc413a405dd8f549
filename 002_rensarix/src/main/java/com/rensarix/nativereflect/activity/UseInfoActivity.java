/*
 * Shows the logged-in user's profile, read from the login JSON cached under "useloginKey", and
 * lets the user rename, change the password, log out or pick a new avatar. initdata parses that
 * JSON into registerBean once, at creation. Every later edit updates registerBean in memory and
 * then writes the whole bean back to the same key, so the cache always holds the latest confirmed
 * values. Name changes arrive through the DataCallback from the rename dialog, and avatar changes
 * through onActivityResult after the image picker. Both send the user id to LoginNetWorkManager
 * and route all view work in the HttpCallback through runOnUiThread. Logging out empties the key,
 * returns RESULT_OK with an "exit" extra to the calling fragment and closes the screen.
 */
package com.rensarix.nativereflect.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.fragment.SettingUserNameDialogFragment;
import com.rensarix.nativereflect.fragment.SimpleDialogFragment;
import com.rensarix.nativereflect.impl.HeadLoadManager;
import com.rensarix.nativereflect.impl.LoginNetWorkManager;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.utils.ImageUtils;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.NetWaitingDialog;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own five clickable views and as the DataCallback that
 * receives the confirmed name from SettingUserNameDialogFragment.
 */
public class UseInfoActivity extends AppCompatActivity implements View.OnClickListener, DataCallback {
    private View mBackView;
    private ImageView mHeadIv;
    private View mUserNameLy;
    private View mPasswdLy;
    private TextView mUseNameTv;
    private TextView mPhoneTv;
    private View mExitLoginLayout;
    /**
     * Stays null when the cache is empty. The rename click, the name callback and the avatar
     * upload all dereference registerBean.data, so they rely on initdata having found a saved
     * login.
     */
    private RegisterBean registerBean;
    private View mHeadLayout;
    private SettingUserNameDialogFragment settingUserNameDialogFragment;
    private SimpleDialogFragment loginoutDialog;
    /**
     * A new dialog is created for each rename or avatar request and shown until that request's
     * HttpCallback fires, after which it is dismissed on the UI thread.
     */
    private NetWaitingDialog waitingDialog;
    /**
     * This request code ties the image-picker launch in onClick to the branch that handles its
     * result in onActivityResult.
     */
    private static final int selectPicture = 100;

    /**
     * Starting through the fragment means the result, including the "exit" flag set on logout, is
     * delivered to that fragment's onActivityResult under the given code.
     */
    public static void startActivity(Fragment fragment, int code) {
        Intent intent = new Intent(fragment.getActivity(), UseInfoActivity.class);
        fragment.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useinfo);
        // initview must run first, because initdata writes the parsed name, phone and head into
        // the views that initview looks up.
        initview();
        initdata();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume. If the application-wide login flag is false when the
        // screen returns to the foreground, the screen closes at once instead of showing cached
        // profile data.
        if (!MyApplication.getApplication().isLogin()) {
            onBackPressed();
        }
    }

    private void initview() {
        mBackView = findViewById(R.id.back);
        mHeadIv = findViewById(R.id.head);
        mUserNameLy = findViewById(R.id.use_name_click_layout);
        mPasswdLy = findViewById(R.id.passwd_click_layout);
        mUseNameTv = findViewById(R.id.usename);
        mPhoneTv = findViewById(R.id.phone);
        mExitLoginLayout = findViewById(R.id.exit_login_layout);
        mHeadLayout = findViewById(R.id.head_click_layout);
        mBackView.setOnClickListener(this);
        mPasswdLy.setOnClickListener(this);
        mExitLoginLayout.setOnClickListener(this);
        mUserNameLy.setOnClickListener(this);
        mHeadLayout.setOnClickListener(this);
    }

    private void initdata() {
        // Logout writes an empty string to this key. TextUtils.isEmpty treats that as logged out,
        // so the views keep their layout defaults and registerBean stays null.
        String loginJson = SharePerfenceUtils.getInstance().getValue("useloginKey");
        if (!TextUtils.isEmpty(loginJson)) {
            registerBean = new Gson().fromJson(loginJson, RegisterBean.class);
            HeadLoadManager.getInstance().showHead(this, registerBean.data.head, mHeadIv);
            mUseNameTv.setText(registerBean.data.username);
            mPhoneTv.setText(registerBean.data.phone);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            onBackPressed();
        } else if (mPasswdLy == v) {
            // Passes the raw cached JSON rather than registerBean, so SettingPasswdActivity gets
            // whatever was last persisted, including any name or head saved on this screen.
            SettingPasswdActivity.startActivity(this, SharePerfenceUtils.getInstance().getValue("useloginKey"));
        } else if (mExitLoginLayout == v) {
            // Dialog id 0 is a yes/no confirmation. The callback acts only on OK; cancel just
            // dismisses the dialog, and the checkbox callback is ignored.
            loginoutDialog = SimpleDialogFragment.get(0, getString(R.string.loginout_title), "", true);
            loginoutDialog.setCallback(new SimpleDialogFragment.Callback() {
                @Override
                public void onClickOK(int id) {
                    loginoutDialog.dismiss();
                    // Emptying the key makes initdata and every other reader of "useloginKey" see
                    // no saved login. setResult is called before onBackPressed so the fragment
                    // receives RESULT_OK with exit=true.
                    SharePerfenceUtils.getInstance().putValueSyn("useloginKey", "");
                    MyApplication.getApplication().setLogin(false);
                    Intent intent = new Intent();
                    intent.putExtra("exit", true);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }

                @Override
                public void onClickCancel(int id) {
                    loginoutDialog.dismiss();
                }

                @Override
                public void onCheckedChanged(boolean check) {

                }
            });
            loginoutDialog.show(getSupportFragmentManager(), "loginout");
        } else if (mUserNameLy == v) {
            settingUserNameDialogFragment = new SettingUserNameDialogFragment();
            // Prefills the dialog with the current name. setDataCallback(this) routes the
            // confirmed name into callback(String).
            settingUserNameDialogFragment.setOldName(registerBean.data.username);
            settingUserNameDialogFragment.setDataCallback(this);
            settingUserNameDialogFragment.show(getSupportFragmentManager(), "setname");
        } else if (mHeadLayout == v) {
            // Opens a picker on the external images collection. The chosen image's Uri comes back
            // in onActivityResult under request code selectPicture.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, selectPicture);
        }
    }

    @Override
    public void callback(final String name) {
        mUseNameTv.setText(name);
        waitingDialog = new NetWaitingDialog(this);
        waitingDialog.show();
        LoginNetWorkManager.getInstance().setUserName("" + registerBean.data.id, name, new HttpCallback() {
            @Override
            public void onResult(boolean isSuccess, final String data) {
                // Every touch of a view or toast inside onResult goes through runOnUiThread,
                // because the callback is not assumed to run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }
                });
                // isSuccess only says the request completed; the body must also parse as JSON with
                // status 200. For example, {"status":500} reverts the label and shows
                // change_failed, and a non-JSON body throws into the catch block with the same
                // outcome.
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getInt("status") == 200) {
                            registerBean.data.username = name;
                            // Serialises the whole updated bean back under the login key, so the
                            // new name survives a restart and reaches later readers such as
                            // SettingPasswdActivity.
                            SharePerfenceUtils.getInstance().putValueSyn("useloginKey", new Gson().toJson(registerBean));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UseInfoActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mUseNameTv.setText(registerBean.data.username);
                                    Toast.makeText(UseInfoActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUseNameTv.setText(registerBean.data.username);
                                Toast.makeText(UseInfoActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUseNameTv.setText(registerBean.data.username);
                            // A failed request whose data equals the string "400" closes this
                            // screen instead of showing the failure toast. The label has already
                            // been reverted either way.
                            if ("400".equals(data)) {
                                onBackPressed();
                            } else {
                                Toast.makeText(UseInfoActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's picker request with RESULT_OK is handled. A cancelled pick leaves
        // both the avatar and the cache unchanged.
        if (requestCode == selectPicture && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                // Glide loads the picked image with a circular crop into mHeadIv, and the upload
                // starts inside onResourceReady, so it happens only once the image has decoded.
                // Returning false from both listener methods lets Glide carry on with its normal
                // handling of the target.
                Glide.with(this).load(selectedImage).apply(RequestOptions.bitmapTransform(new CircleCrop())).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.v("修改头像原始", "onResourceReady");
                        // The cast requires Glide to deliver a BitmapDrawable. Its bitmap and the
                        // file path resolved from the Uri are both passed to
                        // ImageUtils.getHeadBase64, which builds the string that is uploaded.
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        String head = ImageUtils.getHeadBase64(ImageUtils.getPath(UseInfoActivity.this, selectedImage, true), bitmap);
                        Log.v("修改头像原始", head);
                        waitingDialog = new NetWaitingDialog(UseInfoActivity.this);
                        waitingDialog.show();
                        // Sends the encoded head with the user id. On status 200 the reply's
                        // "data" field is the stored head address; it replaces
                        // registerBean.data.head and is persisted, so initdata shows it through
                        // HeadLoadManager next time.
                        LoginNetWorkManager.getInstance().setUserHead(head, "" + registerBean.data.id, new HttpCallback() {
                            @Override
                            public void onResult(boolean isSuccess, final String data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitingDialog.dismiss();
                                    }
                                });
                                Log.v("修改头像", data + "");
                                // On any failure the cropped local image stays in mHeadIv while
                                // the cached head address is left unchanged, so the old avatar
                                // reappears the next time initdata runs. A failed request with
                                // data "400" closes the screen.
                                if (isSuccess) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        if (jsonObject.getInt("status") == 200) {
                                            String headUrl = jsonObject.getString("data");
                                            Log.v("头像地址", headUrl);
                                            registerBean.data.head = headUrl;
                                            SharePerfenceUtils.getInstance().putValueSyn("useloginKey", new Gson().toJson(registerBean));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(UseInfoActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(UseInfoActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(UseInfoActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if ("400".equals(data)) {
                                                onBackPressed();
                                            } else {
                                                Toast.makeText(UseInfoActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        return false;
                    }
                }).into(mHeadIv);

            }
        }
    }
}
