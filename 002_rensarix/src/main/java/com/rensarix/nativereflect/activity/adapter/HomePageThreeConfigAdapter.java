/*
 * Shows a paged list of shared configurations in a RecyclerView, drawing every row from the
 * HomePageThreeDataManager passed in. The manager's getModelarrMaxPage() gives the number of item
 * rows, and one extra row follows them. Each item row's Modelarr is looked up by adapter position
 * in the manager's LRU cache; a missing entry is reported through manager.configInf and bound as a
 * blank row. The footer asks the manager to load more. The like button sends a star request,
 * updates the local database, and then refreshes the manager and that row on the view's thread.
 * When there are no item rows, the single remaining row shows an empty-state layout.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.Modelarr;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.impl.CommunityNetWorkHelp;
import com.rensarix.nativereflect.impl.HeadLoadManager;
import com.rensarix.nativereflect.impl.HomePageThreeDataManager;
import com.rensarix.nativereflect.inf.HttpCallback;

import org.json.JSONObject;

public class HomePageThreeConfigAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Fragment fragment;
    private HomePageThreeDataManager manager;
    /**
     * Shared by every item row's mClickView, which carries the row's Modelarr as its tag, or null
     * for a blank row.
     */
    private View.OnClickListener onLookDetailClick;
    /**
     * Attached once per holder to importClick in the ThreeHolder constructor; the tag set at bind
     * time tells the listener which Modelarr to act on, and it is null for a blank row.
     */
    private View.OnClickListener onImportClick;

    public HomePageThreeConfigAdapter(Fragment fragment, HomePageThreeDataManager manager, View.OnClickListener onClickListener, View.OnClickListener onImportClick) {
        this.fragment = fragment;
        this.manager = manager;
        this.onLookDetailClick = onClickListener;
        this.onImportClick = onImportClick;
        inflater = LayoutInflater.from(fragment.getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case 1:
                return new ThreeHolder(inflater.inflate(R.layout.home_page_three_config_item, viewGroup, false));
            case 2:
                return new ThreeLoadMoreHolder(inflater.inflate(R.layout.load_more, viewGroup, false));
            default:
                return new NoneHolder(inflater.inflate(R.layout.home_page_three_none, viewGroup, false));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // One row means a max page of zero, so that row is shown as the empty state instead of a
        // footer. For example, a max page of 12 gives 13 rows: positions 0 to 11 are type 1 and
        // position 12 is type 2.
        if (getItemCount() == 1) {
            return 3;
        }
        if (position < manager.getModelarrMaxPage()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ThreeHolder) {
            final ThreeHolder threeHolder = (ThreeHolder) viewHolder;
            // A cache hit binds the Modelarr directly. On a miss, configInf is told which position
            // was asked for and the row is bound with null, which clears the texts and tags left
            // by a recycled holder.
            if (manager.getModelarrLruCache().get(position) != null) {
                threeHolder.init(position, manager.getModelarrLruCache().get(position));
            } else {
                manager.configInf.onBindViewHolder(position);
                threeHolder.init(position, null);
            }
        } else if (viewHolder instanceof ThreeLoadMoreHolder) {
            ((ThreeLoadMoreHolder) viewHolder).init();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Reports to configInf the layout position of each holder that is attached, including the
        // footer and empty-state rows.
        manager.configInf.onViewAttachedToWindow(holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, or the empty-state row when the max page is zero.
        return manager.getModelarrMaxPage() + 1;
    }


    /**
     * Binds one Modelarr into a config card; the holder itself is the like button's click
     * listener.
     */
    private class ThreeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mHead;
        TextView configName,view,like,lead;
        TextView mUserName;
        TextView configTime;
        ImageView mVideoFlag;
        ImageView mImage;
        ImageView mStarIcon,mClickView;
        public View likeClick;
        public View importClick;

        public ThreeHolder(View itemView) {
            super(itemView);
            mHead = itemView.findViewById(R.id.user_head);
            configName = itemView.findViewById(R.id.config_name);
            mUserName = itemView.findViewById(R.id.user_name);
            configTime = itemView.findViewById(R.id.config_time);
            mVideoFlag = itemView.findViewById(R.id.videoflag);
            mImage = itemView.findViewById(R.id.config_img);
            view = itemView.findViewById(R.id.view);
            like = itemView.findViewById(R.id.like);
            lead = itemView.findViewById(R.id.lead);
            mStarIcon = itemView.findViewById(R.id.staricon);
            mClickView = itemView.findViewById(R.id.click_view);
            mStarIcon.setImageResource(R.drawable.star);
            likeClick = itemView.findViewById(R.id.like_click);
            importClick = itemView.findViewById(R.id.import_click);
            importClick.setOnClickListener(onImportClick);
        }

        /**
         * A null modelarr resets the texts, counters, star icon and tags. likeClick keeps this
         * holder as its listener, but onClick returns at once because the tag is not a Modelarr.
         */
        public void init(int position, Modelarr modelarr) {
            if (null == modelarr) {
                itemView.setTag(null);
                configName.setText("");
                mUserName.setText("");
                configTime.setText("");
                mVideoFlag.setVisibility(View.GONE);
                view.setText("0");
                like.setText("0");
                lead.setText("0");
                mStarIcon.setImageResource(R.drawable.star);
                likeClick.setTag(null);
                likeClick.setOnClickListener(this);
                importClick.setTag(null);
                mClickView.setTag(null);
            } else {
                // key_id records the adapter position as a string on the Modelarr itself; for
                // example, position 7 gives "7".
                modelarr.key_id = position + "";
                importClick.setTag(modelarr);
                mClickView.setTag(modelarr);
                mClickView.setOnClickListener(onLookDetailClick);
                likeClick.setTag(modelarr);
                likeClick.setOnClickListener(this);
                modelarr.key_id = position+"";
                itemView.setTag(modelarr);
                configName.setText(modelarr.name);
                mUserName.setText(modelarr.info != null ? modelarr.info.username : "");
                // Keeps characters 5 up to 16 of pubdate; for a value laid out as yyyy-MM-dd
                // HH:mm:ss this leaves MM-dd HH:mm.
                configTime.setText(modelarr.pubdate.substring(5,16));
                if (!TextUtils.isEmpty(modelarr.video)) {
                    mVideoFlag.setVisibility(View.VISIBLE);
                } else {
                    mVideoFlag.setVisibility(View.GONE);
                }
                // The first image URL is loaded through Glide only while the fragment is added, so
                // no load uses a detached fragment's context; the video drawable is the
                // placeholder.
                if (modelarr.imageUrl != null && modelarr.imageUrl.size() > 0 && fragment != null && fragment.isAdded()) {
                    Glide.with(fragment.getContext()).load(modelarr.imageUrl.get(0)).apply(new RequestOptions().placeholder(R.drawable.video)).into(mImage);
                }

                // Empty or null counters are shown as "0", the same as in a blank row.
                if (TextUtils.isEmpty(modelarr.page_view)) {
                    view.setText("0");
                } else {
                    view.setText(modelarr.page_view);
                }
                if (TextUtils.isEmpty(modelarr.like)) {
                    like.setText("0");
                } else {
                    like.setText(modelarr.like);
                }
                if (TextUtils.isEmpty(modelarr.lead)) {
                    lead.setText("0");
                } else {
                    lead.setText(modelarr.lead);
                }
                mStarIcon.setImageResource(R.drawable.star);
                // An upload_type of "1" shows the bundled default avatar cropped to a circle.
                // Otherwise the uploader's head is loaded through HeadLoadManager when info
                // exists, falling back to head_default.
                if (modelarr.upload_type.equals("1")) {
                    if (fragment != null && fragment.isAdded()) {
                        Glide.with(fragment.getContext()).load(R.drawable.rensarix_sefault).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.rensarix_sefault)).into(mHead);
                    }
                } else {
                    if (modelarr.info != null) {
                        HeadLoadManager.getInstance().showHead(fragment, modelarr.info.head, mHead);
                    } else {
                        mHead.setImageResource(R.drawable.head_default);
                    }

                }
            }
        }

        @Override
        public void onClick(final View view) {
            // Blank rows carry a null tag, so clicks on them are ignored.
            if (!(view.getTag() instanceof Modelarr)) {
                return;
            }
            final Modelarr modelarr = (Modelarr) view.getTag();
            // The position is read now, before the network call, and captured for the callbacks
            // below.
            final int position = getAdapterPosition();
            // An is_like of "1" marks a configuration already liked, so no request is sent and
            // only the repeat toast appears.
            if (modelarr.is_like.equals("1")) {
                Toast.makeText(fragment.getContext(), StringUtils.getString(R.string.star_repeat), Toast.LENGTH_SHORT).show();

            } else {
                CommunityNetWorkHelp.getInstance().starConfig("" + modelarr.id, new HttpCallback() {
                    @Override
                    public void onResult(boolean success, String str) {
                        // The callback's thread is not fixed here, so every toast and adapter
                        // change goes through view.post, which runs it on the main thread.
                        Log.v("更新本地数据库", "" + str);
                        if (success) {
                            try {
                                // The body must be JSON with a string "status". A missing field, a
                                // non-string value or a non-numeric status throws, and the catch
                                // below only prints it.
                                JSONObject jsonObject = new JSONObject(str);
                                String status = (String) jsonObject.get("status");
                                // Status 200 means the star was accepted. The like count goes up
                                // by one: a like of "4" is stored as 5, and an empty like as 1.
                                // is_like is set to 1 in the local row whose mlbid equals the id.
                                if (Integer.valueOf(status) == 200) {
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(fragment.getContext(), StringUtils.getString(R.string.star_success), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    int likeCount = 0;
                                    if (!TextUtils.isEmpty(modelarr.like)) {
                                        likeCount = Integer.valueOf(modelarr.like);
                                    }
                                    likeCount += 1;
                                    // The manager and the row are refreshed only inside the
                                    // database callback, after the update has run.
                                    DBUtils.getInstance().update("update modelarrBean set mlike=" + likeCount + ",is_like=1 where mlbid==" + modelarr.id, new IDBCallback() {
                                        @Override
                                        public void callback(boolean success, long id) {
                                            Log.v("更新本地数据库", "" + success);
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The position is the one read at click time, so a
                                                    // recycled holder does not redirect the update.
                                                    manager.updateLike(position, true);
                                                    notifyItemChanged(position);
                                                }
                                            });
                                        }
                                    });
                                }
                                // Status 400 stores only is_like=1, calls updateLike with false
                                // for the same position, and shows the repeat toast.
                                if (Integer.valueOf(status) == 400) {
                                    DBUtils.getInstance().update("update modelarrBean set is_like=1 where mlbid==" + modelarr.id, new IDBCallback() {
                                        @Override
                                        public void callback(boolean success, long id) {
                                            Log.v("更新本地数据库", "" + success);
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    manager.updateLike(position, false);
                                                    notifyItemChanged(position);
                                                }
                                            });
                                        }
                                    });
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(fragment.getContext(), StringUtils.getString(R.string.star_repeat), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failed request only shows the failure toast; neither the database
                            // nor the manager is touched.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(fragment.getContext(), StringUtils.getString(R.string.star_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Footer row that starts loading the next page; it swaps its text for a progress bar while a
     * load is pending.
     */
    class ThreeLoadMoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView loadTv;
        ProgressBar mProgress;

        public ThreeLoadMoreHolder(View itemView) {
            super(itemView);
            loadTv = itemView.findViewById(R.id.loadmore);
            mProgress = itemView.findViewById(R.id.process);
            loadTv.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            loadTv.setOnClickListener(this);
        }

        /**
         * Each bind returns the footer to its idle look, so rebinding after a load hides the
         * progress bar again.
         */
        public void init() {
            loadTv.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            loadTv.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            try {
                // Sends the classify id of the last cached item. If that entry is missing, the
                // access throws and the catch restores the footer.
                int lastClassifyId = manager.getModelarrLruCache().get(manager.getModelarrMaxPage() - 1).classify_id;
                int lastPage = manager.getModelarrMaxPage();
                // The page is the item count divided by ten, rounded down, plus one: 25 items give
                // page 3, and 20 items also give page 3.
                int nextPage = (lastPage - lastPage % 10) / 10;
                nextPage++;
                manager.loadMore(lastClassifyId + "", nextPage);
            } catch (Exception e) {
                e.printStackTrace();
                // After any failure, the text comes back and the progress bar hides after one
                // second.
                loadTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTv.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Holds the empty-state layout; there is nothing to bind.
     */
    class NoneHolder extends RecyclerView.ViewHolder {
        public NoneHolder(View itemView) {
            super(itemView);
        }
    }
}
