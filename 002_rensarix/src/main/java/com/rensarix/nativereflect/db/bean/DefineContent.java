/*
 * Represents a row of the "define_content" table carrying a package name, a content_id, a title,
 * an introduction text, a config string and an image path. One constructor fixes id at -1 for new
 * rows and the other takes a known id. getInsert then writes each field under its column name,
 * adding "id" only when it is non-negative.
 */
package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;

import com.rensarix.nativereflect.db.DBBaseBean;

public class DefineContent extends DBBaseBean {
    public static final String TABLE_NAME = "define_content";
    private long id;
    private int content_id;
    private String pkgName;
    private String title;
    private String config;
    private String introduce;
    private String imagePath;

    /**
     * The parameter order puts introduce before config, unlike the field declarations, so swapping
     * the arguments stores each string in the other column.
     */
    public DefineContent(int content_id, String pkgName, String title, String introduce, String config, String imagePath) {
        this.id = -1;
        this.content_id = content_id;
        this.pkgName = pkgName;
        this.title = title;
        this.config = config;
        this.introduce = introduce;
        this.imagePath = imagePath;
    }

    public DefineContent(long id, int content_id, String pkgName, String title, String introduce, String config, String imagePath) {
        this.id = id;
        this.content_id = content_id;
        this.pkgName = pkgName;
        this.title = title;
        this.config = config;
        this.introduce = introduce;
        this.imagePath = imagePath;
    }

    @Override
    public ContentValues getInsert() {
        ContentValues values = new ContentValues();
        // With the -1 set by the shorter constructor, the "id" key is skipped.
        if (id >= 0) {
            values.put("id", id);
        }
        values.put("content_id", content_id);
        values.put("pkgName", pkgName);
        values.put("title", title);
        values.put("introduce", introduce);
        values.put("config", config);
        values.put("imagePath", imagePath);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public int getContent_id() {
        return content_id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getConfig() {
        return config;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIntroduce() {
        return introduce;
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }
}
