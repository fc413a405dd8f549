/*
 * Fetches community content (classifications plus the items under the selected one) from
 * CommunityNetWorkHelp, mirrors it into local tables through DBUtils, and feeds two RecyclerViews.
 * The loads share a five-slot LruCache of items keyed by adapter position, the item count
 * modelarrMaxPage, the selected urlScheme and gameId, and upload_type sent with each load.
 * loadFirstData resets this state and selects the first classification; loadClassify and
 * swipeRefresh replace that classification's rows, and loadMore stores one more page. configInf
 * serves the list adapter and reads cache misses back from the database by position. Results
 * arrive in callbacks, and UI work is posted to the main thread.
 */
package com.rensarix.nativereflect.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.Classify;
import com.rensarix.nativereflect.bean.CommunityGetMoreClassify;
import com.rensarix.nativereflect.bean.CommunityHomeFirstDataBean;
import com.rensarix.nativereflect.bean.Modelarr;
import com.rensarix.nativereflect.db.DBUtils;
import com.rensarix.nativereflect.db.bean.ClassifyBean;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.bean.ModelarrBean;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.inf.HttpCallback;
import com.rensarix.nativereflect.inf.RecycleDataInf;
import com.rensarix.nativereflect.inf.UiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据管理，网络请求
 */
public class HomePageThreeDataManager {
    /**
     * Set to -1 by loadFirstData until the first classification fills it in. It is sent to
     * moreClassify and swipeRefrush, and it is the classify_id in the delete that clears old rows.
     */
    private int gameId;//标签id
    /**
     * Key of the selected classification. configInf queries rows by it and loadMore counts rows by
     * it. loadFirstData empties it so that the first classification in the response is the one
     * chosen.
     */
    private String urlScheme;
    /**
     * Read at request time, so a change through setAdminType or setUserType only affects the next
     * load or database query.
     */
    private String upload_type = "1";//上传类型：1 管理员，2 用户
    /**
     * Database rows built from the last home response; written only after the classify and
     * modelarrBean tables were cleared.
     */
    private List<ClassifyBean> classifyBeanList;
    /**
     * Staging list for the next insertOrReplace. Each load clears it first, so it only ever holds
     * the rows of the latest response or page.
     */
    private List<ModelarrBean> modelarrBeanArrayList;
    /**
     * Never cleared here; the contains check, which relies on Classify.equals, keeps repeated home
     * loads from adding the same classification twice.
     */
    private List<Classify> classifyList;
    /**
     * Returned as the list adapter's item count. The full loads set it by counting items; loadMore
     * sets it from the database row count.
     */
    private int modelarrMaxPage = 0;//内容最大页码
    private DBUtils dbUtils;
    private UiCallback uiCallback;
    /**
     * Holds at most five items, keyed by adapter position rather than item id; any other position
     * is read from the database when bound.
     */
    private LruCache<Integer, Modelarr> modelarrLruCache;//lazy load
    /**
     * Bound to the context's main looper, so uiCallback.callback runs on the UI thread even though
     * network results arrive elsewhere.
     */
    private Handler mMainHandler;
    private RecyclerView gameView;
    private RecyclerView configView;
    /**
     * Assigned as the last step of the constructor; getInstance returns null before the first
     * construction, and each new construction replaces it.
     */
    public static HomePageThreeDataManager instance;
    /**
     * Import count most recently sent; importConfig overwrites it from the item's own lead
     * whenever that is present.
     */
    int lead = 1;

    public static HomePageThreeDataManager getInstance() {
        return instance;
    }

    /**
     * The lists and the cache are created here, so every load method assumes a constructed
     * instance; context is only used for its main looper.
     */
    public HomePageThreeDataManager(Context context, RecyclerView game, RecyclerView config, UiCallback uiCallback) {
        mMainHandler = new Handler(context.getMainLooper());
        gameView = game;
        configView = config;
        dbUtils = DBUtils.getInstance();
        classifyList = new ArrayList<>();
        this.uiCallback = uiCallback;
        classifyBeanList = new ArrayList<>();
        modelarrBeanArrayList = new ArrayList<>();
        modelarrLruCache = new LruCache<>(5);
        getInstallApp(context);
        instance = this;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getUpload_type() {
        return upload_type;
    }

    public void setAdminType() {
        upload_type = "1";
    }

    public void setUserType() {
        upload_type = "2";
    }

    /**
     * Both lookups delegate to GameIconManager by package name.
     */
    public int getDrawable(String pack) {
        return GameIconManager.getIconManager().getResId(pack);
    }

    public String getName(String pack) {
        return GameIconManager.getIconManager().getName(pack);
    }

    public int getModelarrMaxPage() {
        return this.modelarrMaxPage;
    }

    public List<Classify> getClassifyList() {
        return classifyList;
    }

    public LruCache<Integer, Modelarr> getModelarrLruCache() {
        return modelarrLruCache;
    }

    /**
     * With only five slots, an evicted key is not found; it is skipped, and the row is read back
     * from the database when it is bound.
     */
    public void updateLike(int modelarrId, boolean flag) {
        // Each get also marks the entry as most recently used, so reading it here keeps this item
        // from being the next one evicted.
        if (modelarrLruCache.get(modelarrId) == null) {
            return;
        }
        // The item is marked liked whatever flag is; flag only decides whether the count also goes
        // up.
        modelarrLruCache.get(modelarrId).is_like = "1";
        if (flag) {
            if (TextUtils.isEmpty(modelarrLruCache.get(modelarrId).like)) {
                modelarrLruCache.get(modelarrId).like = "1";
            } else {
                String temp = modelarrLruCache.get(modelarrId).like;
                // Example: like "7" becomes "8", and an empty count becomes "1". A non-numeric
                // count makes Integer.valueOf throw NumberFormatException.
                modelarrLruCache.get(modelarrId).like = (Integer.valueOf(temp) + 1) + "";
            }
        }
    }

    /**
     * Same counting rule as updateLike, and it likewise skips a key that is no longer cached.
     */
    public void updateLead(int modelarrId) {
        if (modelarrLruCache.get(modelarrId) == null) {
            return;
        }
        if (TextUtils.isEmpty(modelarrLruCache.get(modelarrId).lead)) {
            modelarrLruCache.get(modelarrId).lead = "1";
        } else {
            String temp = modelarrLruCache.get(modelarrId).lead;
            modelarrLruCache.get(modelarrId).lead = (Integer.valueOf(temp) + 1) + "";
        }
    }


    /**
     * Bridge between the list adapter and the cache. getItemCount reports modelarrMaxPage, get
     * returns the cached item or null, and binding a position starts a database read when that
     * position is missing.
     */
    public RecycleDataInf configInf = new RecycleDataInf() {
        private boolean loadFlag = false;

        @Override
        public void onBindViewHolder(int position) {
            // Uses the urlScheme current at bind time, so rows follow whatever classification is
            // selected then.
            load(urlScheme, position);
        }


        @Override
        public int getItemCount() {
            return modelarrMaxPage;
        }

        @Override
        public Modelarr get(int position) {
            // Null on a miss; the adapter has to render without data until load stores the item
            // and asks for a rebind.
            return modelarrLruCache.get(position);
        }

        @Override
        public void onViewRecycled(int position) {
        }


        private void load(String pack, final int position) {
            // A cached position needs no query; eviction from the five slots is what sends a
            // position back to the database.
            if (modelarrLruCache.get(position) != null) {
                Log.v("searchDataBase", position + " return");
                return;
            }
            // Looks up the row at this position for the current urlScheme and upload_type.
            dbUtils.getCommunityData(pack, upload_type, position, new IDBQueryCallback<ModelarrBean>() {
                @Override
                public void result(ModelarrBean modelarrBean) {
                    if (modelarrBean != null) {
                        Log.v("searchDataBase", position + " " + modelarrBean.name + " like=" + modelarrBean.like);
                        // Caching first means the rebind posted below finds the item through get.
                        // A null result caches nothing and leaves the row empty.
                        modelarrLruCache.put(position, new Modelarr(modelarrBean));
                        if (configView != null) {
                            configView.post(new Runnable() {
                                @Override
                                public void run() {
                                    configView.getAdapter().notifyItemChanged(position);
                                }
                            });
                        }
                    }
                    loadFlag = false;
                }
            });
        }


        @Override
        public void onViewAttachedToWindow(int position) {

        }

        @Override
        public void onViewDetachedFromWindow(int position) {

        }

        @Override
        public void recycle() {
        }
    };

    /**
     * load data and map to database : all data
     */
    public void loadFirstData() {
        // onUpdate is signalled before the request, and callback is posted after any response,
        // successful or not, so the pair always closes.
        if (uiCallback != null) {
            uiCallback.onUpdate();
        }
        CommunityNetWorkHelp.getInstance().getHomeData(upload_type, new HttpCallback() {
            @Override
            public void onResult(boolean success, String data) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiCallback != null) {
                            uiCallback.callback();
                        }
                    }
                });
                if (success) {
                    Log.v("data", data);
                    Gson gson = new Gson();
                    // Only a status of "200" with data, classify and modelarr all present changes
                    // any state; any other response leaves the previous content as it was.
                    final CommunityHomeFirstDataBean conFigDataBean = gson.fromJson(data, CommunityHomeFirstDataBean.class);
                    if (conFigDataBean.status.equals("200")) {
                        if (conFigDataBean.data != null && conFigDataBean.data.classify != null && conFigDataBean.data.modelarr != null) {
                            // One loop walks both lists. Example: 3 classifications and 10 items
                            // give 10 passes, and the classification branch runs only for i below
                            // 3.
                            final int length = Math.max(conFigDataBean.data.modelarr.size(), conFigDataBean.data.classify.size());
                            classifyBeanList.clear();
                            modelarrBeanArrayList.clear();
                            // trimToSize(-1) evicts every entry from the LruCache.
                            modelarrLruCache.trimToSize(-1);
                            modelarrMaxPage = 0;
                            // Clearing urlScheme and gameId lets the first classification in the
                            // loop take the selection.
                            urlScheme = "";
                            gameId = -1;
                            // Steps are chained: clear classify, then clear modelarrBean, then
                            // build the lists and notify, then insert classifications, then insert
                            // items. Each step runs only if the previous one succeeded.
                            dbUtils.clear("classify", new IDBCallback() {
                                @Override
                                public void callback(boolean isSuccess, long effectNum) {
                                    if (isSuccess) {
                                        dbUtils.clear("modelarrBean", new IDBCallback() {
                                            @Override
                                            public void callback(boolean isSuccess, long effectNum) {
                                                if (isSuccess) {
                                                    for (int i = 0; i < length; i++) {
                                                        if (conFigDataBean.data.classify.size() > i) {
                                                            Classify classify = conFigDataBean.data.classify.get(i);
                                                            // Only the first classification passes this check,
                                                            // because it fills urlScheme.
                                                            if (TextUtils.isEmpty(urlScheme)) {
                                                                gameId = classify.id;
                                                                urlScheme = classify.urlScheme;
                                                            }
                                                            classifyBeanList.add(new ClassifyBean(classify));
                                                            if (!classifyList.contains(classify)) {
                                                                classifyList.add(classify);
                                                            }
                                                        }
                                                        if (conFigDataBean.data.modelarr.size() > i) {
                                                            Modelarr modelarr = conFigDataBean.data.modelarr.get(i);
                                                            modelarrBeanArrayList.add(new ModelarrBean(modelarr));
                                                            // Keys run 0, 1, 2 and so on. Only the last five
                                                            // puts survive; with 10 items, positions 5 to 9 stay
                                                            // cached and 0 to 4 are read from the database.
                                                            modelarrLruCache.put(modelarrMaxPage, modelarr);
                                                            modelarrMaxPage++;
                                                        }
                                                    }
                                                    if (configView != null) {
                                                        configView.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                gameView.getAdapter().notifyDataSetChanged();
                                                                configView.getAdapter().notifyDataSetChanged();
                                                            }
                                                        });
                                                    }
                                                    // Items are inserted only after the classifications
                                                    // were inserted successfully.
                                                    dbUtils.insertOrReplace(classifyBeanList, new IDBCallback() {
                                                        @Override
                                                        public void callback(boolean isSuccess, long effectNum) {
                                                            if (isSuccess) {
                                                                dbUtils.insertOrReplace(modelarrBeanArrayList, new IDBCallback() {
                                                                    @Override
                                                                    public void callback(boolean success, long id) {
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests items for the current gameId, so the caller sets gameId and urlScheme before
     * calling.
     */
    public void loadClassify() {
        if (uiCallback != null) {
            uiCallback.onUpdate();
        }
        CommunityNetWorkHelp.getInstance().moreClassify(gameId, upload_type, new HttpCallback() {
            @Override
            public void onResult(boolean success, String data) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiCallback != null) {
                            uiCallback.callback();
                        }
                    }
                });
                // A failed or empty response leaves the previous list in place.
                if (!success || data == null) {
                    return;
                }
                Log.v("loadClassify", data);
                Gson gson = new Gson();
                final CommunityGetMoreClassify conFigDataBean = gson.fromJson(data, CommunityGetMoreClassify.class);
                if (conFigDataBean != null) {
                    if (conFigDataBean.status.equals("200")) {
                        List<Modelarr> modelarr = conFigDataBean.data.modelarr;
                        modelarrBeanArrayList.clear();
                        modelarrLruCache.trimToSize(-1);
                        modelarrMaxPage = 0;
                        // An empty result resets the adapter to zero items and scrolls to the top
                        // without touching the database.
                        if (modelarr.size() == 0) {
                            if (configView != null) {
                                configView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        configView.scrollToPosition(0);
                                        configView.getAdapter().notifyDataSetChanged();
                                    }
                                });
                            }
                            return;
                        }
                        for (int i = 0; i < modelarr.size(); i++) {
                            modelarrBeanArrayList.add(new ModelarrBean(modelarr.get(i)));
                            // Every item is put, so only the last five positions remain cached;
                            // earlier positions come from the database once it has been rewritten
                            // below.
                            modelarrLruCache.put(i, modelarr.get(i));
                            modelarrMaxPage++;
                        }
                        dbUtils.releaseCommunityData();
                        // Removes this classification's rows for the current upload_type before
                        // the new ones are inserted, so stale rows beyond the new count do not
                        // stay behind.
                        dbUtils.delete(new ModelarrBean(), "classify_id==? and upload_type==?", new String[]{"" + gameId, upload_type}, new IDBCallback() {
                            @Override
                            public void callback(boolean isSuccess, long effectNum) {
                                // Runs whatever the delete reported, and the list is refreshed
                                // after the insert whatever its result.
                                dbUtils.insertOrReplace(modelarrBeanArrayList, new IDBCallback() {
                                    @Override
                                    public void callback(boolean success, long id) {
                                        if (configView != null) {
                                            configView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    configView.scrollToPosition(0);
                                                    configView.getAdapter().notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });

    }


    /**
     * more config data
     */
    public void loadMore(String pack, final int page) {
        Log.v("loadMore", page + " ");
        CommunityNetWorkHelp.getInstance().loadMore(pack, page, upload_type, new HttpCallback() {
            @Override
            public void onResult(boolean success, String data) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiCallback != null) {
                            uiCallback.callback();
                        }
                    }
                });
                if (!success) {
                    return;
                }
                Log.v("loadMore", data);
                Gson gson = new Gson();
                final CommunityGetMoreClassify conFigDataBean = gson.fromJson(data, CommunityGetMoreClassify.class);
                // A response also needs a non-null msg to be used here.
                if (conFigDataBean != null && conFigDataBean.msg != null) {

                    if (conFigDataBean.status.equals("200")) {
                        // Only this page's rows are inserted, so the table grows by one page.
                        modelarrBeanArrayList.clear();
                        for (int i = 0; i < conFigDataBean.data.modelarr.size(); i++) {
                            Modelarr modelarr = conFigDataBean.data.modelarr.get(i);
                            modelarrBeanArrayList.add(new ModelarrBean(modelarr));
                        }
                        dbUtils.insertOrReplace(modelarrBeanArrayList, new IDBCallback() {
                            @Override
                            public void callback(boolean success, long id) {
                                dbUtils.releaseCommunityData();
                                // Counts by the field urlScheme, not by the pack argument.
                                dbUtils.getCommunityCount(urlScheme, upload_type, new IDBQueryCallback<Integer>() {
                                    @Override
                                    public void result(Integer count) {
                                        // The new count extends getItemCount; positions not in the
                                        // cache are filled from the database on bind.
                                        modelarrMaxPage = count;
                                        if (configView != null) {
                                            configView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    configView.getAdapter().notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                });

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * import config to local
     */
    public void importConfig(final Modelarr modelarr, final DataCallback dataCallback) {
        final String config = modelarr.an_json;
        final String pack = modelarr.urlScheme;
        final String name = modelarr.name;
        // key_id doubles as the adapter position and cache key, and a non-numeric value makes
        // Integer.valueOf throw.
        final int position = Integer.valueOf(modelarr.key_id);
        KeyConfig keyConfig = new KeyConfig(-1L, pack, name, config, 1);
        DBUtils.getInstance().insertOrReplace(keyConfig, new IDBCallback() {
            @Override
            public void callback(boolean success, long id) {
                // A stored row with id 0 or more counts as saved; any other result shows the
                // save_repeat message.
                if (success && id >= 0) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataCallback != null) {
                                // Passes the first image URL, so imageUrl needs at least one
                                // element.
                                dataCallback.callback(modelarr.imageUrl.get(0));
                            }
                            Toast.makeText(configView.getContext(), configView.getContext().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(configView.getContext(), configView.getContext().getString(R.string.save_repeat), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // The network call runs in parallel with the local save. Example: lead "4" sends 5; with
        // an empty lead, the previous value of the field plus one is sent, so 2 on the first call.
        if (!TextUtils.isEmpty(modelarr.lead)) {
            lead = Integer.valueOf(modelarr.lead);
        }
        lead++;
        // Copied so that the database update uses the value sent even if a later import changes
        // lead first.
        final int sentLead = lead;
        CommunityNetWorkHelp.getInstance().importConfig(modelarr.id + "", lead + "", new HttpCallback() {
            @Override
            public void onResult(boolean success, String data) {
                if (success) {
                    // The sent lead and the item id are numbers joined into the SQL text.
                    String SQL = "update modelarrBean set lead=" + sentLead + " where mlbid==" + modelarr.id;
                    dbUtils.update(SQL, new IDBCallback() {
                        @Override
                        public void callback(boolean isSuccess, long effectNum) {
                            // The cached item is raised by one from its own lead, matching
                            // sentLead when the item carried a lead.
                            updateLead(position);
                            if (configView != null) {
                                configView.post(new Runnable() { // 不更新这个position，游览、点赞、下载的Ui都不会更新
                                    @Override
                                    public void run() {
                                        configView.getAdapter().notifyItemChanged(position);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Works like loadClassify, but an empty result still clears the database rows, and only the
     * first five items go into the cache.
     */
    public void swipeRefresh() {
        CommunityNetWorkHelp.getInstance().swipeRefrush(gameId + "", upload_type, new HttpCallback() {
            @Override
            public void onResult(boolean success, String data) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiCallback != null) {
                            uiCallback.callback();
                        }
                    }
                });
                if (!success || data == null) {
                    return;
                }
                Gson gson = new Gson();

                final CommunityGetMoreClassify conFigDataBean = gson.fromJson(data, CommunityGetMoreClassify.class);
                if (conFigDataBean != null) {
                    if (conFigDataBean.status.equals("200")) {
                        List<Modelarr> modelarr = conFigDataBean.data.modelarr;
                        modelarrBeanArrayList.clear();
                        modelarrLruCache.trimToSize(-1);
                        modelarrMaxPage = 0;
                        for (int i = 0; i < modelarr.size(); i++) {
                            modelarrBeanArrayList.add(new ModelarrBean(modelarr.get(i)));
                            // maxSize is 5, so positions 0 to 4 are cached and later ones come
                            // from the database; loadClassify ends up with the last five instead.
                            if (i < modelarrLruCache.maxSize()) {
                                modelarrLruCache.put(i, modelarr.get(i));
                            }
                            modelarrMaxPage++;
                        }
                        dbUtils.releaseCommunityData();
                        dbUtils.delete(new ModelarrBean(), "classify_id==? and upload_type==?", new String[]{"" + gameId, upload_type}, new IDBCallback() {
                            @Override
                            public void callback(boolean success, long id) {
                                dbUtils.insertOrReplace(modelarrBeanArrayList, new IDBCallback() {
                                    @Override
                                    public void callback(boolean success, long id) {
                                        if (configView != null) {
                                            configView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    configView.scrollToPosition(0);
                                                    configView.getAdapter().notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    private void getInstallApp(final Context context) {

    }
}
