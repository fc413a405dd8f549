/*
 * Defines the SQLite schema of mydata.db, now at version 4, and builds it in numbered steps. A
 * fresh install runs all four steps in one transaction. An older database runs only the steps
 * after its stored version. Later steps alter tables that earlier ones create, so the steps must
 * run in ascending order and each at most once.
 */
package com.rensarix.nativereflect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "mydata.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four steps share one transaction, so if any step throws, the exception is printed
        // and nothing is committed.
        db.beginTransaction();
        try {
            //版本创建默认使用的底层结构
            version_1(db);
            // version_3 and version_4 add columns to the config table that version_1 creates, so
            // this order cannot change.
            version_2(db);
            version_3(db);
            version_4(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {//升级采取逐步升级的模式，使用switch达到目的
            // The cases fall through on purpose. For oldVersion 2 the switch enters case 2, runs
            // version_3, falls into case 3, runs version_4 and breaks. An oldVersion outside 1 to
            // 3 matches no case and changes nothing.
            switch (oldVersion) {
                case 1:
                    version_2(db);
                case 2:
                    //更新到3
                    version_3(db);
                case 3:
                    version_4(db);
                    break;
            }
            // This line is reached only when every step in the chain succeeded. A step that throws
            // skips it, and endTransaction then rolls back the whole upgrade.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creates the base tables. The unique indexes are the keys on which a replace overwrites an
     * existing row: name plus detail in config, name plus pkgName in define_title, and pkgName,
     * content_id and title in define_content.
     */
    private void version_1(SQLiteDatabase db) {
        String SQLConfig = "create table if not exists config(" +
                "id integer primary key autoincrement," +
                "name varchar," +
                "detail text," +
                "config text)";

        db.execSQL(SQLConfig);
        String SQLConfigIndex = "create unique index if not exists config_index on config(name,detail)";
        db.execSQL(SQLConfigIndex);

        String SQLAddGame = "create table if not exists addgame(" +
                "id integer primary key autoincrement," +
                "pkgName varchar unique," +
                "appName varchar)";
        db.execSQL(SQLAddGame);
        String SQLDefineTitle = "create table if not exists define_title(" +
                "id integer primary key autoincrement," +
                "name varchar," +
                "pkgName varchar," +
                "content_id integer)";
        db.execSQL(SQLDefineTitle);
        String SQLDefineTitleIndex = "create unique index if not exists define_title_index on define_title(name,pkgName)";
        db.execSQL(SQLDefineTitleIndex);
        String SQLDefineContent = "create table if not exists define_content(" +
                "id integer primary key autoincrement," +
                "content_id integer," +
                "pkgName varchar," +
                "title varchar," +
                "introduce varchar," +
                "config varchar," +
                "imagePath varchar" +
                ")";
        db.execSQL(SQLDefineContent);
        String SQLDefineContentIndex = "create unique index if not exists define_content_index on define_content(pkgName,content_id,title)";
        db.execSQL(SQLDefineContentIndex);
    }

    /**
     * Adds define_config. Its unique index allows each pkgName only one row per flag value.
     */
    private void version_2(SQLiteDatabase db) {
        String SQLDefineConfig = "create table if not exists define_config(" +
                "id integer primary key autoincrement," +
                "pkgName varchar," +
                "flag integer," +
                "showName varchar," +
                "config text)";
        db.execSQL(SQLDefineConfig);
        String SQLDefineConfigIndex = "create unique index if not exists define_config_index on define_config(pkgName,flag)";
        db.execSQL(SQLDefineConfigIndex);

    }

    /**
     * These ALTER TABLE statements have no existence guard and fail on a column that already
     * exists, which is why each step must run only once. Existing config rows get 0 for flag and
     * isCloud.
     */
    private void version_3(SQLiteDatabase db) {
        String SQLUpdateConfig0 = "alter table config add column flag integer not null default 0";
        db.execSQL(SQLUpdateConfig0);
        String SQLUpdateConfig1 = "alter table config add column isCloud integer not null default 0";
        db.execSQL(SQLUpdateConfig1);

        String SQLClassify = "create table if not exists classify(" +
                "id integer primary key autoincrement," +
                "cifid integer unique," +
                "title varchar," +
                "urlScheme varchar)";
        db.execSQL(SQLClassify);


        // mlbid is unique, and pubdate defaults to the local time of the insert when no value is
        // given.
        String SQLModelArrBean = "create table if not exists modelarrBean(" +
                "id integer primary key autoincrement," +
                "mlbid integer unique," +
                "classify_id integer," +
                "phonemodel varchar," +
                "urlScheme varchar," +
                "name varchar," +
                "description varchar," +
                "imageUrl varchar," +
                "detail varchar," +
                "page_view varchar," +
                "mlike varchar," +
                "lead varchar," +
                "key_id varchar," +
                "pubdate timestamp not null default (datetime ('now','localtime'))," +
                "targetModelArrJson text," +
                "brand varchar," +
                "video varchar," +
                "detail2 varchar," +
                "detail3 varchar," +
                "upload_type varchar," +
                "mobile_type varchar," +
                "sort varchar," +
                "an_json varchar," +
                "is_like varchar," +
                "info varchar)";
        db.execSQL(SQLModelArrBean);
    }

    private void version_4(SQLiteDatabase db) {
        String SQLUpdateConfig0 = "alter table config add column orderIndex integer  not null  default 0";
        db.execSQL(SQLUpdateConfig0);
        // Seeds orderIndex from id so that rows already present keep their insertion order. Rows
        // inserted later get 0 unless a value is supplied.
        String SQLUpdateConfig1 = "update config set orderIndex =id";
        db.execSQL(SQLUpdateConfig1);
    }
}
