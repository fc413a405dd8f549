/*
 * Maps one row of the "addgame" table, holding a package name and an app name under a numeric id.
 * getInsert turns the fields into ContentValues keyed by column name, and getTable names the
 * target table; both override DBBaseBean.
 */
package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;

import com.rensarix.nativereflect.db.DBBaseBean;

public class AddGame extends DBBaseBean {
    public static final String TABLE_NAME = "addgame";
    private long id;
    private String pkgName;
    private String appName;

    public AddGame(long id, String pkgName, String appName) {
        this.id = id;
        this.pkgName = pkgName;
        this.appName = appName;
    }

    public long getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public ContentValues getInsert() {
        ContentValues values = new ContentValues();
        // A negative id such as -1 leaves the "id" key out entirely, so only ids of zero or more
        // are written.
        if (id >= 0) {
            values.put("id", id);
        }
        values.put("pkgName", pkgName);
        values.put("appName", appName);
        return values;
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }
}
