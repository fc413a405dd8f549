/*
 * Holds one row of the "classify" table in public fields, built either from raw column values or
 * from a Classify object. The fields reach DBBaseBean through getInsert and getTable.
 */
package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;

import com.rensarix.nativereflect.bean.Classify;
import com.rensarix.nativereflect.db.DBBaseBean;

public class ClassifyBean extends DBBaseBean {
    public static final String TABLE_NAME = "classify";
    public int id;
    public int cifid;
    public String title;
    public String urlScheme;

    public ClassifyBean(int id, int cifid, String title, String urlScheme) {
        this.id = id;
        this.cifid = cifid;
        this.title = title;
        this.urlScheme = urlScheme;
    }

    /**
     * Copies a Classify: its id goes into cifid, while id is set to -1 so that getInsert omits the
     * "id" column.
     */
    public ClassifyBean(Classify classify) {
        this.id = -1;
        this.cifid = classify.id;
        this.title = classify.title;
        this.urlScheme = classify.urlScheme;
    }

    @Override
    public ContentValues getInsert() {
        ContentValues values = new ContentValues();
        if (id >= 0) {
            values.put("id", id);
        }
        values.put("cifid", cifid);
        values.put("title", title);
        values.put("urlScheme", urlScheme);
        return values;
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }
}
