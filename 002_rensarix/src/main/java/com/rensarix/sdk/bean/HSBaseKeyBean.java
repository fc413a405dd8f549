/*
 * Holds one mapped key's HSKeyData and always answers a touch with that key's stored mapping
 * point. The data is stored as Gson JSON: getDbString writes it and setHSKeyData reads it back.
 */
package com.rensarix.sdk.bean;

import com.google.gson.Gson;

/**
 * A mapped key. Concrete so that stored configs can be read straight into it.
 */
public class HSBaseKeyBean {
    protected HSKeyData hsKeyData = new HSKeyData();

    public HSKeyData getHsKeyData() {
        return hsKeyData;
    }

    /**
     * Plain mapping: the key's mapping point with the given action.
     */
    public HSMapPoint map(int pointerId, int pointerIndex, int action, float rawX, float rawY, int pointerCount) {
        HSMapPoint hsMapPoint = new HSMapPoint();
        hsMapPoint.action = action;
        hsMapPoint.x = hsKeyData.getMappingPoint().x;
        hsMapPoint.y = hsKeyData.getMappingPoint().y;
        return hsMapPoint;
    }

    public String getDbString() {
        return new Gson().toJson(hsKeyData);
    }

    /**
     * Replaces the object instead of filling the old one, so a reference taken earlier from
     * getHsKeyData no longer reflects this bean.
     */
    public void setHSKeyData(String str) {
        hsKeyData = new Gson().fromJson(str, HSKeyData.class);
    }
}
