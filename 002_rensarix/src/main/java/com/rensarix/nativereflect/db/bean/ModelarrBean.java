/*
 * Holds one row of the "modelarrBean" table in public fields and converts between three forms: a
 * Modelarr object, a database Cursor and ContentValues. The Modelarr constructor and getInsert
 * turn list and object fields into JSON text with Gson, and the Cursor constructor parses the
 * imageUrl text back into a list. The columns the Cursor constructor reads are the same ones
 * getInsert writes. In both directions, like is stored under "mlike".
 */
package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensarix.nativereflect.bean.Modelarr;
import com.rensarix.nativereflect.db.DBBaseBean;

import java.lang.reflect.Type;
import java.util.List;

public class ModelarrBean extends DBBaseBean {
    public static final String TABLE_NAME = "modelarrBean";
    public String an_json;
    public int classify_id;
    public String description;
    public String detail;
    public String detail2;
    public String detail3;
    public String info;
    /**
     * This is the row id in the table; -1 marks an object that keeps "id" out of getInsert.
     */
    public int id;
    /**
     * Kept as a list in memory but stored as a JSON array string, for example ["a.png","b.png"].
     */
    public List<String> imageUrl;
    public String key_id;
    public String is_like;
    public String like;
    public String lead;
    public String phonemodel;

    public String mobile_type;
    /**
     * Holds the source Modelarr's own id, since the id field is used for the row.
     */
    public int mlbid;
    public String name;
    public String page_view;
    public String pubdate;
    public String sort;
    /**
     * Holds the JSON text of the Modelarr's targetModelArr, serialized once in the Modelarr
     * constructor and stored unchanged.
     */
    public String targetModelArrJson;
    public String upload_type;
    public String urlScheme;
    public String video;
    public String brand;

    /**
     * Leaves every field at its default, 0 for ints and null for strings and the list, so
     * getInsert would write id 0.
     */
    public ModelarrBean() {
    }

    public ModelarrBean(int id, int mlbid, int classify_id, String phonemodel, String urlScheme, String name, String description, List<String> imageUrl, String detail, String page_view, String like, String lead, String key_id, String pubdate, String targetModelArrJson, String video, String detail2, String detail3, String upload_type, String mobile_type, String sort, String an_json, String is_like, String brand, String info) {
        this.id = id;
        this.mlbid = mlbid;
        this.classify_id = classify_id;
        this.phonemodel = phonemodel;
        this.urlScheme = urlScheme;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.detail = detail;
        this.page_view = page_view;
        this.like = like;
        this.lead = lead;
        this.key_id = key_id;
        this.pubdate = pubdate;
        this.targetModelArrJson = targetModelArrJson;
        this.brand = brand;
        this.video = video;
        this.detail2 = detail2;
        this.detail3 = detail3;
        this.upload_type = upload_type;
        this.mobile_type = mobile_type;
        this.sort = sort;
        this.an_json = an_json;
        this.is_like = is_like;
        this.info = info;
    }

    /**
     * Reads the row at the cursor's current position by column name. The cursor must already be on
     * a row and must contain every column listed here, including "mlike" for like.
     */
    public ModelarrBean(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.mlbid = cursor.getInt(cursor.getColumnIndex("mlbid"));
        this.classify_id = cursor.getInt(cursor.getColumnIndex("classify_id"));
        this.phonemodel = cursor.getString(cursor.getColumnIndex("phonemodel"));
        this.urlScheme = cursor.getString(cursor.getColumnIndex("urlScheme"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        // imageUrl comes back as JSON text and is parsed into a List<String>; a null column gives
        // a null list, because Gson returns null for null input.
        String imgjson = cursor.getString(cursor.getColumnIndex("imageUrl"));
        // The anonymous TypeToken subclass keeps the generic type List<String> at run time, which
        // List.class alone cannot express.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        this.imageUrl = new Gson().fromJson(imgjson, type);
        this.detail = cursor.getString(cursor.getColumnIndex("detail"));
        this.page_view = cursor.getString(cursor.getColumnIndex("page_view"));
        this.like = cursor.getString(cursor.getColumnIndex("mlike"));
        this.lead = cursor.getString(cursor.getColumnIndex("lead"));
        this.key_id = cursor.getString(cursor.getColumnIndex("key_id"));
        this.pubdate = cursor.getString(cursor.getColumnIndex("pubdate"));
        this.targetModelArrJson = cursor.getString(cursor.getColumnIndex("targetModelArrJson"));
        this.brand = cursor.getString(cursor.getColumnIndex("brand"));
        this.video = cursor.getString(cursor.getColumnIndex("video"));
        this.detail2 = cursor.getString(cursor.getColumnIndex("detail2"));
        this.detail3 = cursor.getString(cursor.getColumnIndex("detail3"));
        this.upload_type = cursor.getString(cursor.getColumnIndex("upload_type"));
        this.mobile_type = cursor.getString(cursor.getColumnIndex("mobile_type"));
        this.sort = cursor.getString(cursor.getColumnIndex("sort"));
        this.an_json = cursor.getString(cursor.getColumnIndex("an_json"));
        this.is_like = cursor.getString(cursor.getColumnIndex("is_like"));
        this.info = cursor.getString(cursor.getColumnIndex("info"));
    }

    /**
     * Converts a Modelarr for storage: id becomes -1 so getInsert writes no id, and the Modelarr's
     * own id moves to mlbid.
     */
    public ModelarrBean(Modelarr modelarr) {
        this.id = -1;
        this.mlbid = modelarr.id;
        this.classify_id = modelarr.classify_id;
        this.phonemodel = modelarr.phonemodel;
        this.urlScheme = modelarr.urlScheme;
        this.name = modelarr.name;
        this.description = modelarr.description;
        this.imageUrl = modelarr.imageUrl;
        this.detail = modelarr.detail;
        this.page_view = modelarr.page_view;
        this.like = modelarr.like;
        this.lead = modelarr.lead;
        this.key_id = modelarr.key_id;
        this.pubdate = modelarr.pubdate;
        // targetModelArr is turned into JSON text; a null value becomes the string "null", since
        // Gson serializes null that way.
        this.targetModelArrJson = new Gson().toJson(modelarr.targetModelArr);
        this.brand = modelarr.brand;
        this.video = modelarr.video;
        this.detail2 = modelarr.detail2;
        this.detail3 = modelarr.detail3;
        this.upload_type = modelarr.upload_type;
        this.mobile_type = modelarr.mobile_type;
        this.sort = modelarr.sort;
        this.an_json = modelarr.an_json;
        this.is_like = modelarr.is_like;
        // info is serialized the same way, so this field holds JSON text rather than the original
        // object.
        this.info = new Gson().toJson(modelarr.info);
    }

    @Override
    public ContentValues getInsert() {
        ContentValues values = new ContentValues();
        if (this.id >= 0) {
            values.put("id", this.id);
        }
        values.put("mlbid", this.mlbid);
        values.put("classify_id", this.classify_id);
        values.put("phonemodel", this.phonemodel);
        values.put("urlScheme", this.urlScheme);
        values.put("name", this.name);
        values.put("description", this.description);
        // The list is written back as a JSON array string; a null list becomes the text "null",
        // which the Cursor constructor parses back to null.
        values.put("imageUrl", new Gson().toJson(this.imageUrl));
        values.put("detail", this.detail);
        values.put("page_view", this.page_view);
        // The like value goes to the "mlike" column, matching what the Cursor constructor reads.
        values.put("mlike", this.like);
        values.put("lead", this.lead);
        values.put("key_id", this.key_id);
        values.put("pubdate", this.pubdate);
        values.put("brand", this.brand);
        values.put("video", this.video);
        values.put("detail2", this.detail2);
        values.put("detail3", this.detail3);
        values.put("upload_type", this.upload_type);
        values.put("mobile_type", this.mobile_type);
        values.put("sort", this.sort);
        values.put("an_json", this.an_json);
        values.put("is_like", this.is_like);
        values.put("targetModelArrJson", this.targetModelArrJson);
        values.put("info", info);
        return values;
    }

    public String getTable() {
        return TABLE_NAME;
    }
}
