/*
 * Runs every database read and write for the app on a single background "db" HandlerThread, so
 * callers never block and tasks run one at a time in the order they were posted. Writers turn each
 * bean into a table name and ContentValues via getTable and getInsert and pass them to DBManager.
 * Readers map cursor rows into KeyConfig, AddGame, DefineTitle, DefineContent, DefineKeyConfig or
 * ModelarrBean objects. Most results are then reposted to a second "callback" thread before the
 * IDBCallback or IDBQueryCallback runs; clear, topKeyConfig and renameKeyConfig call back on the
 * db thread instead. The community methods share one cursor that stays open until
 * releaseCommunityData is posted.
 */
package com.rensarix.nativereflect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.rensarix.nativereflect.bean.Modelarr;
import com.rensarix.nativereflect.db.bean.AddGame;
import com.rensarix.nativereflect.db.bean.DefineContent;
import com.rensarix.nativereflect.db.bean.DefineKeyConfig;
import com.rensarix.nativereflect.db.bean.DefineTitle;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.db.bean.ModelarrBean;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.db.inf.IDBQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {
    /**
     * Shared instance, assigned only by init; getInstance() returns null until init has run.
     */
    public static DBUtils instance;
    private Handler mDbHandler;
    private DBManager dbManager;
    private HandlerThread mDbThread;
    private Handler mCallBackHandler;
    private HandlerThread mCallbackThread;
    /**
     * Package name from the latest define query after the alias rewrite; it is written on the
     * caller's thread and each posted task reads its own final copy instead.
     */
    String npkgName = "";
    /**
     * Cursor shared by getCommunityData and getCommunityCount. It is opened lazily, then read and
     * closed only inside tasks on the db thread, so access stays serial.
     */
    private Cursor modelaryCursor;

    /**
     * Hands back whatever init stored, or null if init has not been called yet.
     */
    public static DBUtils getInstance() {
        return instance;
    }

    /**
     * Builds a fresh instance on every call, each with its own DBManager and two new threads, and
     * does not store it in instance.
     */
    public static DBUtils getInstance(Context context) {
        return new DBUtils(context);
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with a different
     * context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DBUtils(context);
        }
    }

    private DBUtils(Context context) {
        Log.v("xuyeDB", "creat");
        dbManager = new DBManager(context);

        // The Handler is bound to this thread's looper, so posted runnables run here one after
        // another in posting order, and a write posted before a query is visible to it.
        mDbThread = new HandlerThread("db");
        mDbThread.start();
        mDbHandler = new Handler(mDbThread.getLooper());

        // Callbacks get a looper of their own, so a slow callback does not hold up queued database
        // work.
        mCallbackThread = new HandlerThread("callback");
        mCallbackThread.start();
        mCallBackHandler = new Handler(mCallbackThread.getLooper());

    }

    /**
     * @param baseBean
     * @param callback 插入更新
     */
    public void insertOrReplace(DBBaseBean baseBean, IDBCallback callback) {
        // A null bean returns before anything is posted, so the callback is never invoked.
        if (baseBean == null) {
            return;
        }

        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                // The returned row id is -1 on failure, which the callback below reports as false.
                long id = dbManager.insertOrreplace(baseBean.getTable(), baseBean.getInsert());
                // New KeyConfig rows get an orderIndex equal to their row id, so later rows sort
                // after earlier ones in getAllConfig; row id 7 gets orderIndex 7.
                if (baseBean instanceof KeyConfig) {
                    dbManager.exesql("update config set orderIndex =" + id + " where id=" + id);
                }
                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The id is passed in both cases, so a failure reaches the callback as
                            // (false, -1).
                            if (id == -1) {
                                callback.callback(false, id);
                            } else {
                                callback.callback(true, id);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * A null or empty list posts nothing and never invokes the callback.
     */
    public void insertOrReplace(List<? extends DBBaseBean> baseBeanList, IDBCallback callback) {
        if (baseBeanList != null && baseBeanList.size() > 0) {
            mDbHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<ContentValues> list = new ArrayList<>();
                    // The whole batch is written to the first bean's table, so every bean in the
                    // list must belong to that same table.
                    String table = baseBeanList.get(0).getTable();
                    for (int i = 0; i < baseBeanList.size(); i++) {
                        list.add(baseBeanList.get(i).getInsert());
                    }
                    // The batch yields one boolean, and the callback gets -1 as the id because no
                    // single row id applies.
                    boolean flag = dbManager.insertOrreplace(table, list);
                    mCallBackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(flag, -1);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Same flow as the list form of insertOrReplace, but it goes through dbManager.insert; a null
     * or empty list is ignored without a callback.
     */
    public void insert(List<? extends DBBaseBean> baseBeanList, IDBCallback callback) {
        if (baseBeanList != null && baseBeanList.size() > 0) {
            mDbHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<ContentValues> list = new ArrayList<>();
                    String table = baseBeanList.get(0).getTable();
                    for (int i = 0; i < baseBeanList.size(); i++) {
                        list.add(baseBeanList.get(i).getInsert());
                    }
                    boolean flag = dbManager.insert(table, list);
                    mCallBackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(flag, -1);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * There is no null check, so a null bean throws inside the posted task on the db thread, not
     * in the caller.
     */
    public void replace(DBBaseBean baseBean, IDBCallback callback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                long id = dbManager.replace(baseBean.getTable(), baseBean.getInsert());

                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A row id of -1 maps to false; any other id maps to true and is
                            // passed along.
                            callback.callback(id == -1 ? false : true, id);
                        }
                    }
                });
            }
        });
    }


    /**
     * Runs the caller's SQL text unchanged through exesql, so the caller must build a complete
     * statement; the callback id is always -1.
     */
    public void update(String sql, IDBCallback callback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean flag = dbManager.exesql(sql);
                if (mCallBackHandler != null) {
                    mCallBackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(flag, -1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The bean supplies only the table name; whereClause and whereArgs are passed through
     * untouched.
     */
    public void delete(DBBaseBean baseBean, String whereClause, String[] whereArgs, IDBCallback callback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean flag = dbManager.delete(baseBean.getTable(), whereClause, whereArgs);

                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(flag, -1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the other writers, this invokes the callback directly on the db thread, not on the
     * callback thread.
     */
    public void clear(String tableName, IDBCallback callback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean clear = dbManager.clear(tableName);
                if (callback != null) {
                    callback.callback(clear, -1);
                }
            }
        });
    }

    /**
     * Returns the rows whose name column equals pkgName, sorted by ascending orderIndex. That
     * ordering is what insertOrReplace and topKeyConfig set up.
     */
    public void getAllConfig(String pkgName, IDBQueryCallback queryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each call fills and hands over a list of its own.
                final List<KeyConfig> keyConfigList = new ArrayList<>();
                Cursor cursor = dbManager.query("select * from config where name==? order by orderIndex", new String[]{pkgName});
                // A null or empty cursor still leads to a callback, with an empty list.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String detail = cursor.getString(cursor.getColumnIndex("detail"));
                        String config = cursor.getString(cursor.getColumnIndex("config"));
                        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                        int isCloud = cursor.getInt(cursor.getColumnIndex("isCloud"));
                        // isCloud is stored as an integer column; any non-zero value becomes true.
                        KeyConfig keyConfig = new KeyConfig(id, name, detail, config, flag, isCloud != 0);
                        keyConfigList.add(keyConfig);
                    }
                    cursor.close();
                }
                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queryCallback != null) {
                            queryCallback.result(keyConfigList);
                        }
                    }
                });

            }
        });
    }
    /**
     * Same row mapping as getAllConfig, narrowed to one row id and not ordered. The id is bound as
     * text, so 12 becomes "12".
     */
    public void getDefaultConfig(String pkgName,long id, IDBQueryCallback queryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<KeyConfig> keyConfigList = new ArrayList<>();
                Cursor cursor = dbManager.query("select * from config where name==? and id==?", new String[]{pkgName,""+id});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // This local id shadows the parameter, and only the column value is passed
                        // to KeyConfig.
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String detail = cursor.getString(cursor.getColumnIndex("detail"));
                        String config = cursor.getString(cursor.getColumnIndex("config"));
                        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                        int isCloud = cursor.getInt(cursor.getColumnIndex("isCloud"));
                        KeyConfig keyConfig = new KeyConfig(id, name, detail, config, flag, isCloud != 0);
                        keyConfigList.add(keyConfig);
                    }
                    cursor.close();
                }
                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queryCallback != null) {
                            queryCallback.result(keyConfigList);
                        }
                    }
                });

            }
        });
    }

    /**
     * Moves a config to the front of its package's list by giving it an orderIndex one below the
     * smallest one there. With orderIndexes 3, 5 and 9, the row gets 2 and sorts first in
     * getAllConfig.
     */
    public void topKeyConfig(KeyConfig config, IDBQueryCallback queryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = dbManager.query("select min(orderIndex) from config where name=?", new String[]{"" + config.getName()});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long index = cursor.getInt(0);
                    // Subtracting one keeps the new value strictly below every existing index,
                    // even if the minimum belongs to this same row.
                    index = index - 1;
                    dbManager.exesql("update config set orderIndex=" + index + " where id=" + config.getId());

                    cursor.close();
                }
                // The callback runs on the db thread and gets the fixed text "end", with no
                // success flag.
                if (queryCallback != null) queryCallback.result("end");
            }
        });
    }

    public void renameKeyConfig(KeyConfig config, String detail, IDBQueryCallback queryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                // escape single quotes so the name can't break out of the SQL literal
                String escaped = detail == null ? null : detail.replace("'", "''");
                // A null detail is concatenated as the four-letter text null, so that is what gets
                // stored.
                dbManager.exesql("update config set detail='" + escaped + "' where id=" + config.getId());
                // As in topKeyConfig, the callback runs on the db thread with "end".
                if (queryCallback != null) queryCallback.result("end");
            }
        });
    }

    public void getAddGame(IDBQueryCallback queryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<AddGame> addGames = new ArrayList<>();
                // The filter id>=0 selects every row that has a non-negative id.
                Cursor cursor = dbManager.query("select * from addgame where id>=?", new String[]{"0"});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getInt(cursor.getColumnIndex("id"));
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                        String appName = cursor.getString(cursor.getColumnIndex("appName"));

                        addGames.add(new AddGame(id, pkgName, appName));
                    }
                    cursor.close();
                }
                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queryCallback != null) {
                            queryCallback.result(addGames);
                        }
                    }
                });

            }
        });
    }

    public void deleteGame(String pkgName, IDBCallback callback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removes every addgame row whose pkgName matches, not just the first one.
                boolean flag = dbManager.delete("addgame", "pkgName=?", new String[]{pkgName,});

                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(flag, -1);
                        }
                    }
                });
            }
        });
    }

    public void deleteGame(String[] pkgNameList, IDBCallback callback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                // Builds parallel arrays with one clause and one one-element argument array per
                // package. For {"a", "b"} this gives where {"pkgName=?", "pkgName=?"} and
                // whereArgs {{"a"}, {"b"}}.
                String[] where = new String[pkgNameList.length];
                String[][] whereArgs = new String[pkgNameList.length][1];
                for (int i = 0; i < pkgNameList.length; i++) {
                    where[i] = "pkgName=?";
                    whereArgs[i][0] = pkgNameList[i];
                }

                boolean flag = dbManager.delete("addgame", where, whereArgs);

                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(flag, -1);
                        }
                    }
                });
            }
        });
    }

    public void getDefineTitleConfig(String npkgName, IDBQueryCallback queryCallback) {
        // Any package containing LXQX_LIKE is rewritten to LXQXZ2, so those package variants read
        // one shared set of define rows.
        this.npkgName = npkgName;
        if (!TextUtils.isEmpty(this.npkgName)) {
            if (this.npkgName.contains(DbDefineConfigConsts.LXQX_LIKE)) {
                this.npkgName = DbDefineConfigConsts.LXQXZ2;
            }
        }
        // The rewritten name is copied into a final local before posting, so the task queries this
        // call's name even if another call overwrites the field first.
        final String queryName = this.npkgName;
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<DefineTitle> defineTitles = new ArrayList<>();
                Cursor cursor = dbManager.query("select * from define_title where pkgName=?", new String[]{queryName});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getInt(cursor.getColumnIndex("id"));
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        // content_id is carried into DefineTitle so the matching define_content
                        // rows can later be fetched with getDefineContent.
                        int content_id = cursor.getInt(cursor.getColumnIndex("content_id"));
                        DefineTitle defineTitle = new DefineTitle(id, name, pkgName, content_id);
                        defineTitles.add(defineTitle);
                    }
                }
                cursor.close();
                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queryCallback != null) {
                            queryCallback.result(defineTitles);
                        }
                    }
                });
            }
        });

    }

    /**
     * Applies the same alias rewrite as getDefineTitleConfig, then filters on both package and
     * content_id, with content_id bound as text (4 becomes "4").
     */
    public void getDefineContent(String npkgName, int content_id, IDBQueryCallback queryCallback) {
        this.npkgName = npkgName;
        if (!TextUtils.isEmpty(this.npkgName)) {
            if (this.npkgName.contains(DbDefineConfigConsts.LXQX_LIKE)) {
                this.npkgName = DbDefineConfigConsts.LXQXZ2;
            }
        }
        final String queryName = this.npkgName;
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<DefineContent> defineContents = new ArrayList<>();
                Cursor cursor = dbManager.query("select * from define_content where pkgName=? and content_id=?", new String[]{queryName, "" + content_id});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getInt(cursor.getColumnIndex("id"));
                        int contentId = cursor.getInt(cursor.getColumnIndex("content_id"));
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
                        String config = cursor.getString(cursor.getColumnIndex("config"));
                        String imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
                        DefineContent defineContent = new DefineContent(id, contentId, pkgName, title, introduce, config, imagePath);
                        defineContents.add(defineContent);
                    }
                }
                cursor.close();
                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queryCallback != null) {
                            queryCallback.result(defineContents);
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies the same alias rewrite and final-copy pattern, then reads define_config rows for the
     * resolved package.
     */
    public void getDefineConfig(String npkgName, IDBQueryCallback queryCallback) {
        this.npkgName = npkgName;
        if (!TextUtils.isEmpty(this.npkgName)) {
            if (this.npkgName.contains(DbDefineConfigConsts.LXQX_LIKE)) {
                this.npkgName = DbDefineConfigConsts.LXQXZ2;
            }
        }
        final String queryName = this.npkgName;
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<DefineKeyConfig> defineConfigList = new ArrayList<>();
                Cursor cursor = dbManager.query("select * from define_config where pkgName=?", new String[]{queryName});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getInt(cursor.getColumnIndex("id"));
                        // flag is read as an int and widened to long to match the DefineKeyConfig
                        // constructor.
                        long flag = cursor.getInt(cursor.getColumnIndex("flag"));
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                        String showName = cursor.getString(cursor.getColumnIndex("showName"));
                        String config = cursor.getString(cursor.getColumnIndex("config"));

                        DefineKeyConfig defineKeyConfig = new DefineKeyConfig(id, pkgName, showName, config, flag);
                        defineConfigList.add(defineKeyConfig);
                    }
                }
                cursor.close();
                mCallBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queryCallback != null) {
                            queryCallback.result(defineConfigList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike getAllConfig, this covers every package with no ordering.
     */
    public void getAllUserConfig(IDBQueryCallback<List<KeyConfig>> idbQueryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<KeyConfig> allKeyConfig = new ArrayList<>();
                Cursor cursor = dbManager.query("select * from config where id>=0", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String detail = cursor.getString(cursor.getColumnIndex("detail"));
                        String config = cursor.getString(cursor.getColumnIndex("config"));
                        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                        int isCloud = cursor.getInt(cursor.getColumnIndex("isCloud"));
                        KeyConfig keyConfig = new KeyConfig(id, name, detail, config, flag, isCloud != 0);
                        allKeyConfig.add(keyConfig);
                    }
                }
                cursor.close();

                if (mCallBackHandler != null) {
                    mCallBackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is not null-checked here, so a null callback throws on
                            // the callback thread.
                            idbQueryCallback.result(allKeyConfig);
                        }
                    });

                }
            }
        });
    }
    private List<Modelarr> modelarrArrayList = new ArrayList<>();
    /**
     * Kept across calls. When the cursor is empty or position is past the last row, the bean from
     * the previous call is delivered again, or null if none was found before.
     */
    private ModelarrBean resultBean = null;
    /**
     * Delivers the row at zero-based position in the cached cursor. urlScheme and upload_type are
     * used only if this call is the one that opens the cursor.
     */
    public void getCommunityData(String urlScheme, String upload_type, int position, IDBQueryCallback<ModelarrBean> modelaryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cursor is cached across calls, so urlScheme and upload_type only take effect
                // when no cursor is open. Call releaseCommunityData before switching filters.
                if (modelaryCursor == null){
                    modelaryCursor = dbManager.query("select * from modelarrBean where urlScheme==? and upload_type==?", new String[]{urlScheme, upload_type});
                }
                if (modelaryCursor!=null && modelaryCursor.getCount() > 0) {
                    // The walk always restarts from the first row, so calls do not depend on where
                    // the previous call left the cursor.
                    modelaryCursor.moveToFirst();
                    if (position != 0){
                        // step forward to the row at the requested position
                        int n = 0;
                        while (modelaryCursor.moveToNext()) {
                            n++;
                            // For position 2, two moveToNext calls bring n to 2, and the bean is
                            // built from the third row; a negative position never matches.
                            if (position == n){
                                // ModelarrBean reads the cursor's current row, so it must be built
                                // before the cursor moves on.
                                resultBean = new ModelarrBean(modelaryCursor);
                                break;
                            }
                        }
                    }else {
                        resultBean = new ModelarrBean(modelaryCursor);
                    }
                }
                if (mCallBackHandler != null) {
                    mCallBackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            modelaryCallback.result(resultBean);
                        }
                    });
                }
            }
        });

    }
    /**
     * Shares the cursor with getCommunityData; if this call opens it, later data calls reuse its
     * filters until a release.
     */
    public void getCommunityCount(String urlScheme, String upload_type, IDBQueryCallback<Integer> modelaryCallback) {
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                if (modelaryCursor == null){
                    modelaryCursor = dbManager.query("select * from modelarrBean where urlScheme==? and upload_type==?", new String[]{urlScheme, upload_type});
                }

                // Counted here, before a later release can close the shared cursor; no cursor counts 0.
                final int count = modelaryCursor == null ? 0 : modelaryCursor.getCount();
                if (mCallBackHandler != null) {
                    mCallBackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            modelaryCallback.result(count);
                        }
                    });
                }
            }
        });
    }
    /**
     * The close is posted rather than run directly, so it happens only after every community read
     * posted before it. The next read then opens a new cursor with its own filters.
     */
    public void releaseCommunityData(){
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                if (modelaryCursor!= null){
                    try {
                        modelaryCursor.close();
                        // The field is cleared only after close succeeds; if close throws, the old
                        // cursor stays cached.
                        modelaryCursor = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
