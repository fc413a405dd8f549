/*
 * Wraps one row of the "define_config" table: a package name, a display name, a config string and
 * a long flag, keyed by id. Getters and setters expose every field, and getInsert copies them into
 * ContentValues for the table named by getTable.
 */
package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;

import com.rensarix.nativereflect.db.DBBaseBean;

public class DefineKeyConfig extends DBBaseBean {
    public static final String TABLE_NAME = "define_config";
    private long id;
    private String pkgName;
    private String showName;
    private String config;
    private long flag;

    public DefineKeyConfig(long id, String pkgName, String showName, String config, long flag) {
        this.id = id;
        this.pkgName = pkgName;
        this.showName = showName;
        this.config = config;
        this.flag = flag;
    }

    public long getFlag() {
        return flag;
    }

    /**
     * Returns the showName field, which getInsert stores under the "showName" column; the setter
     * below writes the same field.
     */
    public String getShowname() {
        return showName;
    }

    public long getId() {
        return id;
    }

    public String getConfig() {
        return config;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setShowname(String showName) {
        this.showName = showName;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public ContentValues getInsert() {
        ContentValues values = new ContentValues();
        // An id below zero is left out of the values, while 0 and above are written as given.
        if (id >= 0) {
            values.put("id", id);
        }
        values.put("pkgName", pkgName);
        values.put("showName", showName);
        values.put("config", config);
        values.put("flag", flag);
        return values;
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }
}
