/*
 * Shows one community configuration fetched by id. The launcher passes an id and a list position;
 * onCreate binds the views, then initdata requests the detail and fills the header, counters,
 * descriptions and a horizontally paged media strip that has one indicator dot per item. mediaUrl
 * is shared with the adapter, and its size must match the number of dots that setimageDoat walks.
 * The like button sends a star request, then updates the shown count, the local database row and
 * the list manager entry for position. Import hands the loaded record to the list manager and
 * shows its reply in a dialog, and going back returns position to the launching fragment.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.adapter.CommunityConfigDetailAdapter;
import com.rensarix.nativereflect.bean.CommunityConfigDetailBean;
import com.rensarix.nativereflect.bean.Modelarr;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.impl.CommunityNetWorkHelp;
import com.rensarix.nativereflect.impl.HeadLoadManager;
import com.rensarix.nativereflect.impl.HomePageThreeDataManager;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.CommunityImportDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 配置详情页
 * <p>
 * 包括媒体播放 和  点赞 导入
 */
public class CommunityConfigDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Record id from the launching intent. It is sent with the detail and star requests and, once
     * escaped, used as the key in the local database update.
     */
    private String id;
    /**
     * Index of this record in the caller's list, or 0 when the extra is missing. It is returned on
     * back, written into key_id on import and passed to updateLike.
     */
    private int position;
    private CommunityNetWorkHelp communityNetWorkHelp;
    /**
     * Parsed detail response. It stays null until a load succeeds, and the like and import
     * handlers check for that before using it.
     */
    private CommunityConfigDetailBean communityConfigDetailBean;
    private ImageView mBackIv;
    private ImageView mHeadIv;
    private TextView mUserNameTv;
    private TextView mConfigName;
    private TextView mTimeTv;
    private TextView mPhoneModel;
    private TextView mLookNumber;
    private TextView mImportNumber;
    private TextView mLikeNumber;
    private ImageView mLikeIv;
    private RecyclerView mMediaListRv;
    private TextView mDetail1;
    private TextView mDetail2;
    private TextView mDetail3;
    /**
     * Media URLs in display order, video first and then images. The adapter holds this same list,
     * so changes show only after notifyDataSetChanged.
     */
    private List<String> mediaUrl = new ArrayList<>();
    private CommunityConfigDetailAdapter communityConfigDetailAdapter;
    private View mLikeView;
    private View mImportView;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout mImageDoatLy;
    private LayoutInflater inflater;

    /**
     * Launches through the fragment, so the result set in onBackPressed reaches that fragment's
     * onActivityResult with requestCode.
     */
    public static void startActivity(Fragment fragment, String id, int position, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CommunityConfigDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", 0);
        setContentView(R.layout.activity_community_config_detail);
        inflater = LayoutInflater.from(this);
        communityNetWorkHelp = CommunityNetWorkHelp.getInstance();
        // The views and the adapter must exist before initdata runs, because its callback writes
        // into them.
        init();
        initdata();
        Utils.setStatusBarLightMode(this, this.getResources().getColor(R.color.colorMain), true);
    }

    private void init() {
        mBackIv = findViewById(R.id.back);
        mBackIv.setOnClickListener(this);
        mLikeView = findViewById(R.id.likeView);
        mConfigName = findViewById(R.id.configName);
        mLookNumber = findViewById(R.id.looknumber);
        mImportNumber = findViewById(R.id.importnumber);
        mLikeNumber = findViewById(R.id.starnumber);
        mTimeTv = findViewById(R.id.time);
        mPhoneModel = findViewById(R.id.phonename);
        mDetail1 = findViewById(R.id.detail1);
        mDetail2 = findViewById(R.id.detail2);
        mDetail3 = findViewById(R.id.deatil3);
        mImportView = findViewById(R.id.imporClick);
        mImportView.setOnClickListener(this);
        mLikeIv = findViewById(R.id.like_image);
        mImageDoatLy = findViewById(R.id.imagedoat);
        mHeadIv = findViewById(R.id.head);
        mLikeView.setOnClickListener(this);
        mUserNameTv = findViewById(R.id.username);
        mMediaListRv = findViewById(R.id.imageList);
        mMediaListRv.setNestedScrollingEnabled(false);
        // The list snaps one page at a time, so once scrolling stops the first visible item is the
        // page on screen, which setimageDoat relies on.
        new PagerSnapHelper().attachToRecyclerView(mMediaListRv);
        communityConfigDetailAdapter = new CommunityConfigDetailAdapter(this, mediaUrl);
        mMediaListRv.setAdapter(communityConfigDetailAdapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMediaListRv.setLayoutManager(linearLayoutManager);
        mMediaListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The dots are updated only after scrolling settles, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setimageDoat();
                }
            }
        });
    }

    private void initdata() {

        // The callback may arrive off the main thread, so every view change is wrapped in
        // runOnUiThread.
        communityNetWorkHelp.getConfigDetail(id, new HttpCallback() {
            @Override
            public void onResult(boolean success, String data) {
                if (success) {
                    Log.v("getConfigDetail", data);
                    CommunityConfigDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing happens on the UI thread. Only status "200" with non-null
                            // data and modelarr fills the screen; any other reply leaves the views
                            // as laid out.
                            communityConfigDetailBean = new Gson().fromJson(data, CommunityConfigDetailBean.class);
                            if (communityConfigDetailBean != null && communityConfigDetailBean.status.equals("200")) {
                                if (communityConfigDetailBean.data != null) {
                                    Modelarr modelarr = communityConfigDetailBean.data.modelarr;
                                    if (modelarr != null) {

                                        // A missing head URL falls back to the bundled default
                                        // picture.
                                        if(modelarr.info.head!=null) {
                                            HeadLoadManager.getInstance().showHead(CommunityConfigDetailActivity.this,
                                                    modelarr.info.head,
                                                    mHeadIv);
                                        }else {
                                            mHeadIv.setImageResource(R.drawable.head_default);
                                        }

                                        mUserNameTv.setText(modelarr.info.username);
                                        mPhoneModel.setText(modelarr.brand);
                                        mConfigName.setText(modelarr.name);
                                        mLookNumber.setText(getString(R.string.community_look, modelarr.page_view));
                                        mImportNumber.setText(getString(R.string.community_download, modelarr.lead));
                                        mLikeNumber.setText(modelarr.like);
                                        // Skips the first five characters of pubdate and keeps the
                                        // next eleven (indices 5 to 15). A value shorter than 16
                                        // characters throws here.
                                        mTimeTv.setText(modelarr.pubdate.substring(5, 16));
                                        mDetail1.setText(modelarr.detail);
                                        mDetail2.setText(modelarr.detail2);
                                        mDetail3.setText(modelarr.detail3);
                                        // A null or empty video is skipped, so the media list may
                                        // hold only images.
                                        if(!TextUtils.isEmpty(modelarr.video)){
                                            mediaUrl.add(modelarr.video);
                                        }

                                        if(modelarr.imageUrl!=null) {
                                            mediaUrl.addAll(modelarr.imageUrl);
                                        }

                                        // is_like "1" means the record is already starred; any
                                        // other value shows the empty star.
                                        if (modelarr.is_like.equals("1")) {
                                            mLikeIv.setImageResource(R.drawable.star_en);
                                        } else {
                                            mLikeIv.setImageResource(R.drawable.star);
                                        }

                                        // Rebuilds one dot per media item, so a video plus two
                                        // images gives three dots. setimageDoat indexes these
                                        // children by the same positions.
                                        mImageDoatLy.removeAllViews();
                                        for (int i = 0; i < mediaUrl.size(); i++) {
                                            mImageDoatLy.addView(inflater.inflate(R.layout.imagedoat, null));
                                        }
                                        communityConfigDetailAdapter.notifyDataSetChanged();
                                        setimageDoat();

                                    }

                                }
                            }

                        }
                    });
                } else {
                    CommunityConfigDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("400".equals(data)) {
                                onBackPressed();
                            } else {
                                Toast.makeText(CommunityConfigDetailActivity.this,
                                        CommunityConfigDetailActivity.this.getString(R.string.networknotconnect),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    private void setimageDoat() {

        // Posting delays the check until after the pending layout, so findFirstVisibleItemPosition
        // sees the current page.
        mMediaListRv.post(new Runnable() {
            @Override
            public void run() {
                // Gives NO_POSITION (-1) when no item is laid out, and then no dot is selected.
                // With three items and pos 1, only dot 1 is selected.
                int pos = linearLayoutManager.findFirstVisibleItemPosition();
                for (int i = 0; i < mediaUrl.size(); i++) {
                    if (i == pos) {
                        mImageDoatLy.getChildAt(i).findViewById(R.id.imagedot).setSelected(true);
                    } else {
                        mImageDoatLy.getChildAt(i).findViewById(R.id.imagedot).setSelected(false);
                    }
                }
                mImageDoatLy.postInvalidate();
            }
        });


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives position with RESULT_OK however back is triggered, including after a
        // "400" reply.
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == mBackIv) {
            onBackPressed();
        } else if (v == mLikeView) {
            // details not loaded yet
            if (communityConfigDetailBean == null || communityConfigDetailBean.data == null
                    || communityConfigDetailBean.data.modelarr == null) {
                return;
            }
            // A record that is already starred gets the repeat toast here, and no request is sent.
            if (communityConfigDetailBean.data.modelarr.is_like.equals("1")) {
                Toast.makeText(CommunityConfigDetailActivity.this,
                        getString(R.string.star_repeat),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            CommunityNetWorkHelp.getInstance().starConfig(id, new HttpCallback() {
                @Override
                public void onResult(boolean success, String data) {
                    Log.v("更新本地数据库", "" + data);
                    if (success) {

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // status is read as a string and parsed. A non-string or non-numeric
                            // value throws into the catch below and leaves the screen unchanged.
                            String status = (String) jsonObject.get("status");
                            if (Integer.valueOf(status) == 200) {

                                CommunityConfigDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        mLikeIv.setImageResource(R.drawable.star_en);
                                        communityConfigDetailBean.data.modelarr.is_like = "1";
                                        // Adds one to the visible count: an empty label becomes
                                        // "1", and "7" becomes "8".
                                        if (TextUtils.isEmpty(mLikeNumber.getText())) {
                                            mLikeNumber.setText("1");
                                        } else {
                                            mLikeNumber.setText("" + (1 + Integer.valueOf(mLikeNumber.getText().toString())));
                                        }

                                        Toast.makeText(CommunityConfigDetailActivity.this,
                                                getString(R.string.star_success),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The stored count comes from the fetched like field, which this
                                // handler does not change, so a fetched "7" writes 8 whatever the
                                // label shows.
                                int like = 0;
                                if (!TextUtils.isEmpty(communityConfigDetailBean.data.modelarr.like)) {
                                    like = Integer.valueOf(communityConfigDetailBean.data.modelarr.like);
                                }
                                like++;

                                // sqlEscapeString quotes the id as an SQL literal. The same
                                // statement also sets is_like to 1.
                                DBUtils.getInstance().update("update modelarrBean set mlike=" + like +
                                        ",is_like=1 where mlbid==" + DatabaseUtils.sqlEscapeString(id), new IDBCallback() {
                                    @Override
                                    public void callback(boolean success, long rowId) {
                                        Log.v("更新本地数据库", "" + success);

                                        // Runs once the database write reports back, whatever its
                                        // success flag, and marks the list entry at position as
                                        // liked.
                                        HomePageThreeDataManager.getInstance().updateLike(position
                                                , true);

                                    }
                                });

                            }
                            // Status 400 only shows the repeat toast and changes no state.
                            if (Integer.valueOf(status) == 400) {

                                CommunityConfigDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CommunityConfigDetailActivity.this,
                                                getString(R.string.star_repeat),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        CommunityConfigDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed request whose data is "400" closes the page through
                                // onBackPressed; any other failure shows the failure toast.
                                if ("400".equals(data)) {
                                    onBackPressed();
                                } else {
                                    Toast.makeText(CommunityConfigDetailActivity.this,
                                            getString(R.string.star_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });

        } else if (v == mImportView) {
            if (communityConfigDetailBean != null && communityConfigDetailBean.data != null
                    && communityConfigDetailBean.data.modelarr != null) {
                // key_id is overwritten with the list position as text, so position 4 becomes "4",
                // before the record goes to importConfig.
                communityConfigDetailBean.data.modelarr.key_id = "" + position;
                HomePageThreeDataManager.getInstance().importConfig(communityConfigDetailBean.data.modelarr,
                        new DataCallback() {
                            @Override
                            public void callback(String data) {
                                // The dialog shows whatever string importConfig passes back.
                                new CommunityImportDialog(CommunityConfigDetailActivity.this, data).show();
                            }
                        });

            }
        }
    }
}
