/*
 * Models a row of the "config" table: a name, a detail text, a config string, an int flag and a
 * cloud marker, under a long id. The three constructors differ only in whether they take flag and
 * isCloud, defaulting them to 0 and false. getInsert turns the fields into ContentValues, and
 * getTable names the table.
 */
package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;

import com.rensarix.nativereflect.db.DBBaseBean;

public class KeyConfig extends DBBaseBean {
    public static final String TABLE_NAME = "config";
    private long id;
    private String name;
    private String config;
    private int flag;
    //是否为在线配置
    private boolean isCloud;
    private String detail;
    private long orderIndex;

    /**
     * In the shortest form, flag starts at 0 and isCloud at false.
     */
    public KeyConfig(long id, String name, String detail, String config) {
        this.id = id;
        this.name = name;
        this.detail = detail;
        this.config = config;
        flag = 0;
        isCloud = false;
    }

    public KeyConfig(long id, String name, String detail, String config, int flag) {
        this.id = id;
        this.name = name;
        this.detail = detail;
        this.config = config;
        this.flag = flag;
        isCloud = false;
    }

    public KeyConfig(long id, String name, String detail, String config, int flag, boolean isCloud) {
        this.id = id;
        this.name = name;
        this.detail = detail;
        this.config = config;
        this.flag = flag;
        this.isCloud = isCloud;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * The int argument widens to the long id field, so ids beyond the int range can only be set
     * through a constructor.
     */
    public void setId(int id) {
        this.id = id;
    }


    public long getId() {
        return id;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public String getConfig() {
        return config;
    }

    public String getDetail() {
        return detail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ContentValues getInsert() {
        ContentValues values = new ContentValues();
        // Negative ids are omitted, so -1 writes no "id" key.
        if (id >= 0) {
            values.put("id", id);
        }
        values.put("name", name);
        values.put("detail", detail);
        values.put("config", config);
        values.put("flag", flag);
        // The boolean is stored as the integer 1 for true or 0 for false.
        values.put("isCloud", isCloud ? 1 : 0);
        return values;
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }
}
