/*
 * Lets a user share one of their saved key configurations for an installed game, with three text
 * descriptions and one or more pictures from the gallery. On creation it loads every saved config,
 * then the added games, then the installed apps, and only when both database callbacks have run
 * does it build the list of games that can be picked. Choosing a game in a popup rebuilds the list
 * of that game's configs. The chosen game and config are kept as view tags and read back when the
 * push button is pressed, which checks every input, finds the matching config and uploads it
 * through PushConfigBean.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.adapter.AddCommunityAdapter;
import com.rensarix.nativereflect.activity.adapter.AddCommunityDecor;
import com.rensarix.nativereflect.activity.manager.AppManager;
import com.rensarix.nativereflect.bean.PushConfigBean;
import com.rensarix.nativereflect.bean.RegisterBean;
import com.rensarix.nativereflect.bean.SelectPopBean;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.AddGame;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.inf.PopSelectCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.SelectPopwindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddCommunityConfigActivity extends Activity implements View.OnClickListener, PopSelectCallback {

    /**
     * Request code for the gallery pick; onActivityResult only handles results carrying this code.
     */
    private static final int selectPicture = 100;
    private View mBackIv; // 返回
    private AddCommunityAdapter addCommunityAdapter;
    private AddCommunityDecor addCommunityDecor;
    private RecyclerView mPictureList;
    private View mSelectGameLayout; // 游戏选择布局
    private TextView mSelectGameTv, mSelectConfigTv; // 选择游戏tv，选择方案tv
    private EditText mDetail1Et, mDetail2Et, mDetail3Dt; // 3个输入框
    private View mSelectConfig; // 配置方案
    private ProgressBar mPushFlag; // 推送的时候显示的少转圈
    private TextView mPushTv; // 推送

    /**
     * Passed to the adapter when it is built, then grown by onActivityResult; the push is refused
     * while it is empty.
     */
    private ArrayList<Uri> pictureUriList = new ArrayList<>(); // 图片的uri列表
    private AppManager appManager = null; // app管理器
    /**
     * Every saved config row, filled by the first database callback and read by both list builders
     * and by the push lookup.
     */
    private List<KeyConfig> allKeyConfig = new ArrayList<>(); // 所有的方案配置
    private ArrayList<ApplicationInfo> applicationInfoList = new ArrayList<>(); // 已添加且已安装的游戏列表

    /**
     * Stays empty until both database callbacks in initdata have finished, so tapping the game
     * selector earlier shows the no-config toast.
     */
    private List<SelectPopBean> selectGameList = new ArrayList<>(); // 有方案游戏列表
    /**
     * Rebuilt on each game choice; until a game is picked it is empty and the config selector
     * shows the same toast.
     */
    private List<SelectPopBean> selectConfig = new ArrayList<>(); // 一个进入游戏方案的选择列表

    /**
     * Stays null when no login value is stored; the push then sends an empty user name.
     */
    private RegisterBean registerBean; // 当前注册的bean

    private View.OnClickListener onAddPictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) { // 添加图片
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, selectPicture);
        }
    };

    /**
     * Static entry point so callers need only a Context to open this screen.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AddCommunityConfigActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcommunity_config);
        // Views and the adapter must exist before initdata starts, because its callbacks end in
        // code that reads the lists this sets up.
        init();
        initdata();
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), false);
    }

    private void init() {
        mBackIv = findViewById(R.id.back);
        mBackIv.setOnClickListener(this);
        mPictureList = findViewById(R.id.picturelist);
        addCommunityAdapter = new AddCommunityAdapter(this, pictureUriList,
                onAddPictureListener); // 适配器
        // Emptied after the adapter is given the list, so the grid starts with no pictures each
        // time the screen is built.
        pictureUriList.clear();
        mPictureList.setAdapter(addCommunityAdapter);
        mPictureList.setLayoutManager(new GridLayoutManager(this, 4)); // 4列
        addCommunityDecor = new AddCommunityDecor();
        mPictureList.removeItemDecoration(addCommunityDecor);
        mPictureList.addItemDecoration(addCommunityDecor);
        mSelectGameLayout = findViewById(R.id.selectgamelayout); // 游戏选择布局
        mSelectGameLayout.setOnClickListener(this);
        mSelectGameTv = findViewById(R.id.gametext);
        mSelectConfig = findViewById(R.id.selectconfig);
        mSelectConfig.setOnClickListener(this);
        mPushFlag = findViewById(R.id.pushflag);
        mDetail1Et = findViewById(R.id.detail1);
        mDetail2Et = findViewById(R.id.detail2);
        mDetail3Dt = findViewById(R.id.detail3);
        mPushFlag.setVisibility(View.GONE);
        mSelectConfigTv = findViewById(R.id.selectconfigtext);
        mPushTv = findViewById(R.id.pushtext);
        mPushTv.setOnClickListener(this);
    }

    private void initdata() {  //初始化数据
        // The chain starts here: this callback calls getAllInstallApp, whose own callback calls
        // creatGameBean, so the game list depends on this query finishing first.
        DBUtils.getInstance().getAllUserConfig(new IDBQueryCallback<List<KeyConfig>>() {
            @Override
            public void result(List<KeyConfig> data) {
                allKeyConfig.clear();
                allKeyConfig.addAll(data);
                getAllInstallApp();
            }
        });// 得到所有方案配置

        String value = SharePerfenceUtils.getInstance().getValue("useloginKey"); // 登录用户信息
        if (!TextUtils.isEmpty(value)) {
            registerBean = new Gson().fromJson(value, RegisterBean.class);
        }
    }

    /**
     * Keeps only games that were added and are also installed, matching on package name. For
     * example, added games [a, b] with installed apps [a, c] leave only a. The list is rebuilt
     * from scratch each call.
     */
    private void getAllInstallApp() {// 过滤已经添加的所有游戏列表
        appManager = new AppManager(this);
        applicationInfoList.clear();
        DBUtils.getInstance().getAddGame(new IDBQueryCallback<List<AddGame>>() {
            @Override
            public void result(List<AddGame> data) {
                List<ApplicationInfo> list = appManager.getAllApp();
                // A null or empty result leaves the list empty, but creatGameBean still runs so
                // the game list is reset.
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        for (ApplicationInfo info : list) {
                            if (info.packageName.equals(data.get(i).getPkgName())) {
                                // Stops the same installed app from being added twice when several
                                // added rows share one package name.
                                if (!applicationInfoList.contains(info)) {
                                    applicationInfoList.add(info);
                                }
                            }
                        }
                    }
                }
                creatGameBean();
            }
        });// 得到已经添加过键鼠的游戏列表
    }

    /**
     * A config counts only if its name equals the package name of a game kept by getAllInstallApp;
     * the bean pairs that name as key with the app's label for display. Configs with an empty
     * name, or for games not installed, are skipped.
     */
    private void creatGameBean() {// 创建游戏列表bean
        selectGameList.clear();
        for (int i = 0; i < allKeyConfig.size(); i++) {
            String name = allKeyConfig.get(i).getName();
            if (!TextUtils.isEmpty(name)) {
                boolean isHascontent = false;
                String showName = "";
                for (int j = 0; j < applicationInfoList.size(); j++) {
                    if (name.equals(applicationInfoList.get(j).packageName)) {
                        isHascontent = true;
                        ApplicationInfo info = applicationInfoList.get(j);
                        showName = info.loadLabel(getPackageManager()).toString();
                        break;
                    }
                }
                SelectPopBean selectPopBean = new SelectPopBean(name,
                        showName);
                if (isHascontent) {
                    // Several configs can name the same game, so this check keeps an equal bean
                    // from being listed twice.
                    if (!selectGameList.contains(selectPopBean)) {
                        selectGameList.add(selectPopBean);
                    }
                }
            }
        }
    }

    /**
     * Collects every config whose name matches the chosen game's key. Each entry uses the config
     * id turned into text as its key and the config detail as its label; for example id 7 becomes
     * key "7", which the push later parses back to 7.
     */
    private void createConfigBean(SelectPopBean item) {// 创建一个配置列表的bean
        selectConfig.clear();
        for (int i = 0; i < allKeyConfig.size(); i++) {
            if (allKeyConfig.get(i).getName().equals(item.key)) {
                selectConfig.add(new SelectPopBean(allKeyConfig.get(i).getId() + "", allKeyConfig.get(i).getDetail()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackIv) {
            onBackPressed();
        } else if (v == mSelectGameLayout) {
            if (selectGameList.size() == 0) {
                Toast.makeText(this, getString(R.string.no_share_config), Toast.LENGTH_LONG).show();
            } else {
                // The popup is shifted right by half the screen width minus 45dp; on a
                // 1080-pixel-wide screen where 45dp is 135 pixels, the offset is 540 - 135 = 405.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                SelectPopwindow selectPopwindow = new SelectPopwindow(this, selectGameList, false, this);
                selectPopwindow.showAsDropDown(mSelectGameLayout, dm.widthPixels / 2 - Utils.dp2px(45), 0);
            }

        } else if (v == mSelectConfig) {
            if (selectConfig.size() == 0) {
                Toast.makeText(this, getString(R.string.no_share_config), Toast.LENGTH_LONG).show();
            } else {
                SelectPopwindow selectPopwindow = new SelectPopwindow(this, selectConfig, true, this);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                selectPopwindow.showAsDropDown(mSelectConfig, dm.widthPixels / 2 - Utils.dp2px(45), 0);
            }

        } else if (v == mPushTv) {
            // The view tags hold the current choices; a tag that is not a SelectPopBean counts as
            // no choice.
            SelectPopBean gameSelectBean = null, configSelectBean = null;
            if (mSelectGameTv.getTag() instanceof SelectPopBean) {
                gameSelectBean = (SelectPopBean) mSelectGameTv.getTag();
            }
            if (mSelectConfigTv.getTag() instanceof SelectPopBean) {
                configSelectBean = (SelectPopBean) mSelectConfigTv.getTag();
            }
            // Checks run in a fixed order (game, config, the three texts, then pictures), and only
            // the first failing one shows its message before returning.
            if (gameSelectBean == null) {
                Toast.makeText(this, getString(R.string.add_community_config_share_game),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (configSelectBean == null) {
                Toast.makeText(this, getString(R.string.add_community_config_share_title),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(mDetail1Et.getText())) {
                Toast.makeText(this, getString(R.string.add_community_config_share_introduce_tips),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(mDetail2Et.getText())) {
                Toast.makeText(this, getString(R.string.add_community_config_share_use_tips),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(mDetail3Dt.getText())) {
                Toast.makeText(this, getString(R.string.add_community_config_share_scenes_tips),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (pictureUriList.size() == 0) {
                Toast.makeText(this, getString(R.string.select_picture),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Both the game name and the numeric id must match; if no config matches, nothing is
            // sent and the spinner stays hidden.
            KeyConfig keyConfig = null;
            for (int i = 0; i < allKeyConfig.size(); i++) {
                KeyConfig item = allKeyConfig.get(i);
                if (item.getName().equals(gameSelectBean.key)) {
                    if (item.getId() == Integer.valueOf(configSelectBean.key)) {
                        keyConfig = item;
                        break;
                    }
                }
            }
            if (keyConfig != null) { // 找到了,则创建bean
                String username = "";
                if (registerBean != null && registerBean.data != null && registerBean.data.phone != null) {
                    username = registerBean.data.phone;
                }
                PushConfigBean pushConfigBean = new PushConfigBean(keyConfig.getName(),
                        keyConfig.getDetail(), mDetail1Et.getText().toString(),
                        mDetail2Et.getText().toString(), mDetail3Dt.getText().toString()); // 创建bean
                // The spinner is shown only once a push really starts, and each outcome below
                // hides it again.
                mPushFlag.setVisibility(View.VISIBLE);
                // Each UI change in the callback goes through runOnUiThread, so the callback may
                // run on any thread.
                pushConfigBean.push(keyConfig.getConfig(), username, pictureUriList, new HttpCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String data) {
                        if (isSuccess) {
                            try {
                                JSONObject object = new JSONObject(data);
                                int status = object.getInt("status");
                                // Success needs both a successful transport result and a JSON
                                // status of 200; any other status closes the screen with a failure
                                // message.
                                if (status == 200) {
                                    AddCommunityConfigActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPushFlag.setVisibility(View.GONE);
                                            Toast.makeText(AddCommunityConfigActivity.this,
                                                    getString(R.string.push_success), Toast.LENGTH_LONG)
                                                    .show();
                                            onBackPressed();
                                        }
                                    });
                                } else {
                                    AddCommunityConfigActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPushFlag.setVisibility(View.GONE);
                                            onBackPressed();
                                            Toast.makeText(AddCommunityConfigActivity.this,
                                                    getString(R.string.push_failed), Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AddCommunityConfigActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onBackPressed();
                                        mPushFlag.setVisibility(View.GONE);
                                        Toast.makeText(AddCommunityConfigActivity.this,
                                                getString(R.string.push_failed),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            // Runs after either JSON outcome, since the try block's branches do
                            // not return.
                            Log.v("result", data);
                        } else {
                            AddCommunityConfigActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPushFlag.setVisibility(View.GONE);
                                    // A "400" reply closes the screen with no message; any other
                                    // failure shows a message and keeps the screen open so the
                                    // user can try again.
                                    if (("400").equals(data)) { // 400 时直接返回
                                        onBackPressed();
                                    } else {//其它错误
                                        Toast.makeText(AddCommunityConfigActivity.this,
                                                getString(R.string.push_failed),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 得到图片后的回调
        // Each pick adds one image, so several pictures are collected by picking repeatedly.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker adds nothing.
        if (resultCode == RESULT_OK) { //正常回调
            if (selectPicture == requestCode) { // 选择图片的回调
                Uri uri = data.getData();
                if (uri != null) {
                    pictureUriList.add(uri);
                }
                // Called even when no uri came back, which only redraws the grid unchanged.
                addCommunityAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void result(SelectPopBean result) { // 弹出框的回调
        // Games are checked first. Game keys are package names and config keys are numeric ids, so
        // one list decides the kind of choice. Picking a game clears the chosen config and rebuilds
        // the config choices.
        if (selectGameList.contains(result)) { //  选择的游戏
            mSelectGameTv.setText(result.showName);
            mSelectGameTv.setTag(result);
            mSelectConfigTv.setText(R.string.add_community_config_share_title);
            mSelectConfigTv.setTag(null);
            createConfigBean(result); //创建一个config键值对
        } else if (selectConfig.contains(result)) { // 选择的配置
            mSelectConfigTv.setText(result.showName);
            mSelectConfigTv.setTag(result);
        }
    }


}
