/*
 * Data record for one community entry, filled either by Gson from a server response or by copying
 * a stored ModelarrBean. The copying constructor takes most scalar fields straight across. It
 * gives the entry its own image URL list, and it rebuilds the nested targetModelArr list and info
 * object by parsing JSON strings kept on the stored bean.
 */
package com.rensarix.nativereflect.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensarix.nativereflect.db.bean.ModelarrBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Modelarr {

    public int id;
    public int classify_id;
    public String phonemodel;
    public String brand;
    public String urlScheme;
    public String name;
    public String description;
    public String video;
    public String detail;
    public String detail2;
    public String detail3;
    public String page_view;
    public String like;
    public String lead;
    public String key_id;
    public String sort;
    public String pubdate;
    public String upload_type;
    public String mobile_type;
    public String an_json;
    public String is_like;
    public List<String> imageUrl;
    public Info info;
    public List<TargetModelArr> targetModelArr;

    /**
     * A no-argument constructor lets reflective deserializers such as Gson create empty instances
     * and fill the public fields.
     */
    public Modelarr() {

    }

    /**
     * The stored bean's mlbid becomes this entry's id; all other scalar fields keep the same
     * names.
     */
    public Modelarr(ModelarrBean modelarrBean) {
        this.id = modelarrBean.mlbid;
        this.classify_id = modelarrBean.classify_id;
        this.phonemodel = modelarrBean.phonemodel;
        this.brand = modelarrBean.brand;
        this.urlScheme = modelarrBean.urlScheme;
        this.name = modelarrBean.name;
        this.description = modelarrBean.description;
        this.video = modelarrBean.video;
        this.imageUrl = modelarrBean.imageUrl;
        this.detail = modelarrBean.detail;
        this.detail2 = modelarrBean.detail2;
        this.detail3 = modelarrBean.detail3;
        this.page_view = modelarrBean.page_view;
        this.like = modelarrBean.like;
        this.lead = modelarrBean.lead;
        this.key_id = modelarrBean.key_id;
        this.upload_type = modelarrBean.upload_type;
        this.mobile_type = modelarrBean.mobile_type;
        this.sort = modelarrBean.sort;
        this.pubdate = modelarrBean.pubdate;
        this.an_json = modelarrBean.an_json;
        this.is_like = modelarrBean.is_like;
        this.page_view = modelarrBean.page_view;
        this.page_view = modelarrBean.page_view;
        // A fresh list means adding or removing URLs here leaves the stored bean's list untouched;
        // addAll throws NullPointerException if the bean's imageUrl is null.
        this.imageUrl=new ArrayList<>();
        this.imageUrl.addAll(modelarrBean.imageUrl);
        // The anonymous TypeToken subclass captures the full generic type List<TargetModelArr>, so
        // Gson builds TargetModelArr elements instead of generic maps.
        Type type = new TypeToken<List<TargetModelArr>>() {
        }.getType();
        // Gson returns null for a null JSON string, so a bean without stored JSON leaves
        // targetModelArr or info null.
        this.targetModelArr = new Gson().fromJson(modelarrBean.targetModelArrJson, type);
        this.info = new Gson().fromJson(modelarrBean.info, Info.class);


    }
}
