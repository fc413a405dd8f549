/*
 * Builds a screen with a horizontal strip of games and a vertical list of community configs, both
 * driven by a HomePageThreeDataManager that is given the two RecyclerViews and this fragment as
 * its UiCallback. initview must run before getdata, because it creates the manager that getdata
 * asks for the first load. Tapping a game, or switching between the admin and user tabs, changes
 * the manager's filters and then reloads. As the UiCallback, onUpdate shows the loading layout,
 * and callback hides it, stops the swipe spinner and marks the active tab. Config detail screens
 * are opened for a result so that the changed row can be redrawn on return.
 */
package com.rensarix.nativereflect.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.AddCommunityConfigActivity;
import com.rensarix.nativereflect.activity.CommunityConfigDetailActivity;
import com.rensarix.nativereflect.activity.adapter.HomePageThreeConfigAdapter;
import com.rensarix.nativereflect.activity.adapter.HomePageThreeConfigItemDecor;
import com.rensarix.nativereflect.activity.adapter.HomePageThreeGameAdapter;
import com.rensarix.nativereflect.activity.adapter.HomePageThreeGameItemDecor;
import com.rensarix.nativereflect.activity.manager.AppManager;
import com.rensarix.nativereflect.bean.Classify;
import com.rensarix.nativereflect.bean.Modelarr;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.AddGame;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.impl.HomePageThreeDataManager;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.inf.UiCallback;
import com.rensarix.nativereflect.widget.CommunityImportDialog;

import java.util.ArrayList;
import java.util.List;

public class HomePageThreeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, UiCallback {
    private static final String getHomeDataTag = "getHome";
    /**
     * Request code passed when a config detail screen is opened, and matched again in
     * onActivityResult.
     */
    private static final int Detail_requestCode = 100;
    private View mLayout, mUserFlag, mAdminFlag, mAdminLayout, mUserLayout, mUpdateLy;
    private TextView mTitleTv, mAdminTv, mUserTv;
    private RecyclerView mGameListRv;
    private HomePageThreeGameAdapter homePageThreeGameAdapter;
    private HomePageThreeGameItemDecor homePageThreeGameItemDecor;
    private HomePageThreeConfigItemDecor homePageThreeConfigItemDecor;
    private HomePageThreeDataManager homePageThreeDataManager;
    private HomePageThreeConfigAdapter mConfigAdapter;
    private ImageView mLoadIv;
    private RecyclerView mConfigRv;
    private ImageView addConfig;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This instance is replaced in initview, where getContext() returns the host once the fragment
     * is attached.
     */
    private AppManager appManager = new AppManager(getContext());
    /**
     * Installed apps whose package names match saved AddGame rows; getInstallApp fills it with no
     * duplicates.
     */
    private ArrayList<ApplicationInfo> applicationInfoList = new ArrayList<>();

    public HomePageThreeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mLayout = inflater.inflate(R.layout.fragment_home_page_three, container, false);
        initview();
        getdata();
        return mLayout;
    }

    private void initview() {
        mTitleTv = mLayout.findViewById(R.id.title);
        mAdminTv = mLayout.findViewById(R.id.admintext);
        mUserTv = mLayout.findViewById(R.id.usertext);
        mAdminFlag = mLayout.findViewById(R.id.adminflag);
        mUserFlag = mLayout.findViewById(R.id.userflag);
        mGameListRv = mLayout.findViewById(R.id.topgamelist);
        mConfigRv = mLayout.findViewById(R.id.configlist);
        addConfig = mLayout.findViewById(R.id.addconfig);
        swipeRefreshLayout = mLayout.findViewById(R.id.swipeRefresh);
        mAdminLayout = mLayout.findViewById(R.id.adminLayout);
        mUserLayout = mLayout.findViewById(R.id.userLayout);
        mUpdateLy = mLayout.findViewById(R.id.updatelayout);
        mLoadIv = mLayout.findViewById(R.id.load);

        swipeRefreshLayout.setOnRefreshListener(this);
        addConfig.setOnClickListener(this);
        mAdminLayout.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        // Everything below passes this manager to the adapters, so it has to exist before either
        // adapter is built.
        homePageThreeDataManager = new HomePageThreeDataManager(getContext(), mGameListRv, mConfigRv, this);

        // The first listener opens the detail screen for a row, and the second imports that row's
        // config; both read the Modelarr stored as the clicked view's tag.
        mConfigAdapter = new HomePageThreeConfigAdapter(this, homePageThreeDataManager, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof Modelarr) {
                    Modelarr modelarr = (Modelarr) view.getTag();
                    // The id is sent as a string, but key_id goes through Integer.valueOf, so a
                    // key_id that is not numeric throws NumberFormatException here.
                    CommunityConfigDetailActivity.startActivity(HomePageThreeFragment.this, ""+modelarr.id, Integer.valueOf(modelarr.key_id), Detail_requestCode);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof Modelarr) {
                    Modelarr modelarr = (Modelarr) view.getTag();
                    homePageThreeDataManager.importConfig(modelarr, new DataCallback() {
                        @Override
                        public void callback(String id) {
                            // The dialog is built with the id that the import callback hands back.
                            new CommunityImportDialog(getContext(), id).show();
                        }
                    });
                }
            }
        });
        mConfigRv.setAdapter(mConfigAdapter);
        mConfigRv.setLayoutManager(new LinearLayoutManager(getContext()));

        homePageThreeConfigItemDecor = new HomePageThreeConfigItemDecor();
        mConfigRv.removeItemDecoration(homePageThreeConfigItemDecor);
        mConfigRv.addItemDecoration(homePageThreeConfigItemDecor);


        homePageThreeGameAdapter = new HomePageThreeGameAdapter(getActivity(), homePageThreeDataManager, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof Classify) {
                    Classify classify = (Classify) view.getTag();
                    // The scheme and game id are set before loadClassify so that the reload uses
                    // the newly tapped game; setSelect then highlights it in the strip.
                    homePageThreeDataManager.setUrlScheme(classify.urlScheme);
                    homePageThreeDataManager.setGameId(classify.id);
                    homePageThreeDataManager.loadClassify();
                    homePageThreeGameAdapter.setSelect(classify);
                }
            }
        });
        mGameListRv.setAdapter(homePageThreeGameAdapter);
        // A horizontal layout gives the single scrolling row of games.
        mGameListRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        homePageThreeGameItemDecor = new HomePageThreeGameItemDecor();
        mGameListRv.removeItemDecoration(homePageThreeGameItemDecor);
        mGameListRv.addItemDecoration(homePageThreeGameItemDecor);

        appManager = new AppManager(getContext());
        getInstallApp();
    }

    private void getdata() {
        homePageThreeDataManager.loadFirstData();
    }

    public void getInstallApp() {
        // Clearing first keeps repeated calls from piling up entries.
        applicationInfoList.clear();
        DBUtils.getInstance().getAddGame(new IDBQueryCallback<List<AddGame>>() {

            @Override
            public void result(List<AddGame> data) {
                // Each saved row is compared against every installed app. For example, saved
                // packages A, A and B with installed A, B and C give [A, B]: contains drops the
                // second A, and a saved package that is not installed adds nothing.
                List<ApplicationInfo> appListInfo = appManager.getAllApp();
                // Null or empty data leaves the list empty, but the adapter is still notified
                // below.
                if (data != null && data.size() > 0) {
                    for (int index = 0; index < data.size(); index++) {
                        for (ApplicationInfo info : appListInfo) {
                            if (info.packageName.equals(data.get(index).getPkgName())) {
                                if (!applicationInfoList.contains(info)) {
                                    applicationInfoList.add(info);
                                }
                            }
                        }
                    }
                }
                // post queues the refresh on the view's UI thread, so the adapter is notified
                // there whatever thread delivers the query result.
                mGameListRv.post(new Runnable() {
                    @Override
                    public void run() {
                        homePageThreeGameAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initview.
        if (v == addConfig) {
            // Adding a config requires a logged-in user; otherwise only a toast is shown.
            if (MyApplication.getApplication().isLogin()) {
                AddCommunityConfigActivity.startActivity(getActivity());
            } else {
                Toast.makeText(getContext(), this.getString(R.string.please_login), Toast.LENGTH_SHORT).show();
            }
        } else if (v == mAdminLayout) {
            // The tab is switched and the data reloaded, then callback is called directly so the
            // flags flip at once.
            homePageThreeDataManager.setAdminType();
            homePageThreeDataManager.loadClassify();
            callback();
        } else if (v == mUserLayout) {
            homePageThreeDataManager.setUserType();
            homePageThreeDataManager.loadClassify();
            callback();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner started by the swipe is stopped later, in callback.
        homePageThreeDataManager.swipeRefresh();
    }

    @Override
    public void callback() {
        // Used as the manager's completion signal: it ends any swipe refresh and hides the loading
        // layout.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        mUpdateLy.setVisibility(View.GONE);
        // Upload type "1" shows the admin flag; any other value shows the user flag.
        if (homePageThreeDataManager.getUpload_type().equals("1")) {
            mAdminFlag.setVisibility(View.VISIBLE);
            mUserFlag.setVisibility(View.GONE);
        } else {
            mAdminFlag.setVisibility(View.GONE);
            mUserFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdate() {
        mUpdateLy.setVisibility(View.VISIBLE);
        // Glide loads the loading drawable into mLoadIv while the update layout is visible.
        Glide.with(getContext()).load(R.drawable.load_icon).into(mLoadIv);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("result", "onActivityResult");
        switch (requestCode) {
            case Detail_requestCode:
                // Only a successful return from the detail screen redraws a row.
                if (Detail_requestCode == requestCode && resultCode == Activity.RESULT_OK) {
                    // This is the row position reported by the detail screen; it defaults to 0
                    // when the extra is absent.
                    int position = data.getIntExtra("position", 0);
                    if (mConfigAdapter != null) {
                        mConfigAdapter.notifyItemChanged(position);
                    }
                }
                break;
            default:
                break;
        }
    }
}
