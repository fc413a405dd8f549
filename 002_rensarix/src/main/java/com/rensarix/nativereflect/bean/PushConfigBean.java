/*
 * Builds the payload for publishing a configuration: a name, three detail strings, an image URL
 * list and a target list that starts with one default TargetModelArr. push passes this object to
 * the CommunityNetWorkHelp singleton and returns that call's boolean result. It also passes the
 * device brand and model joined by two spaces, plus the given video, lead text and image URIs.
 */
package com.rensarix.nativereflect.bean;

import android.net.Uri;
import android.os.Build;

import com.rensarix.nativereflect.impl.CommunityNetWorkHelp;
import com.rensarix.nativereflect.inf.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class PushConfigBean {

    public String key_id = "1";
    public String pkgName;
    public String name;
    public String detail;
    public String detail2;
    public String detail3;
    public List<String> imageUrl;
    public List<TargetModelArr> map;

    public PushConfigBean(String pkgName, String name, String detail, String detail2, String detail3) {
        this.pkgName = pkgName;
        this.name = name;
        this.detail = detail;
        this.detail2 = detail2;
        this.detail3 = detail3;
        imageUrl = new ArrayList<>();
        map = new ArrayList<>();
        map.add(new TargetModelArr());
    }

    /**
     * The copy carries only the five constructor strings; key_id, image URLs and the target list
     * start over as in any new instance.
     */
    public PushConfigBean copy() {
        return new PushConfigBean(pkgName, name, detail, detail2, detail3);
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean push(String video, String lead, List<Uri> imageUrl, HttpCallback httpCallback) {
        return CommunityNetWorkHelp.getInstance().pushConfig(Build.BRAND + "  " + Build.MODEL, video, lead, imageUrl, this, httpCallback);

    }
}
