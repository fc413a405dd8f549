/*
 * Represents a row of the "define_title" table pairing a name with a package name and an int
 * content_id. The three-argument constructor sets id to -1, so getInsert drops the "id" key, while
 * the four-argument one keeps a given id.
 */
package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;

import com.rensarix.nativereflect.db.DBBaseBean;

public class DefineTitle extends DBBaseBean {
    public static final String TABLE_NAME = "define_title";
    private long id;
    private String name;
    private String pkgName;
    private int content_id;

    public DefineTitle(String name, String pkgName, int content_id) {
        this.id = -1;
        this.name = name;
        this.pkgName = pkgName;
        this.content_id = content_id;
    }

    public DefineTitle(long id, String name, String pkgName, int content_id) {
        this.id = id;
        this.name = name;
        this.pkgName = pkgName;
        this.content_id = content_id;
    }

    @Override
    public ContentValues getInsert() {
        ContentValues values = new ContentValues();
        // For example, new DefineTitle("a", "p", 3) yields values for name, pkgName and content_id
        // only, with no id.
        if (id >= 0) {
            values.put("id", id);
        }
        values.put("name", name);
        values.put("pkgName", pkgName);
        values.put("content_id", content_id);
        return values;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getContent_id() {
        return content_id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }
}
