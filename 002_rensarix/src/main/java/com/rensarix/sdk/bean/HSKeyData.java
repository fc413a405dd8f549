/*
 * A plain data record of one mapped key, saved and restored through Gson by HSBaseKeyBean. A
 * renamed field is therefore no longer filled from configs saved under the old name. It holds the
 * key's timing values, type, press and multi-click settings, and three geometry objects: the
 * physical rect, the mapping point and a point. The getters return the live PointF and RectF, so a
 * caller that edits them changes this record; copy() gives an independent one.
 */
package com.rensarix.sdk.bean;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Stored attributes of one mapped key. Field names are the JSON keys of saved configs.
 */
public class HSKeyData {
    private long actioncontinuedTime;
    private boolean clickwithpress;
    private boolean isPressGun;
    private int keyCode;
    private long keyDelayTime;
    private int keyIndex;
    private int keyPointId;
    /**
     * 0 click, 1 multi-click, 3 rocker, 4 drag
     */
    private int keyType;
    /**
     * Starts as an empty rect, so a new record never returns null here; setPhyRect can still store
     * null, and copy() carries that null over.
     */
    private RectF mPhyRect = new RectF();
    /**
     * Has no setter, so it changes only through the returned PointF or a JSON read;
     * HSBaseKeyBean.map uses its x and y as the output position.
     */
    private PointF mappingPoint = new PointF();
    private int multClickDegree;
    private PointF point = new PointF();
    private int pressGunDegree;
    private long macroTime;
    private int macroRepeatCount;

    public long getActioncontinuedTime() {
        return actioncontinuedTime;
    }

    public void setActioncontinuedTime(long actioncontinuedTime) {
        this.actioncontinuedTime = actioncontinuedTime;
    }

    public boolean isClickwithpress() {
        return clickwithpress;
    }

    public void setClickwithpress(boolean clickwithpress) {
        this.clickwithpress = clickwithpress;
    }

    public boolean isPressGun() {
        return isPressGun;
    }

    public void setPressGun(boolean pressGun) {
        isPressGun = pressGun;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public long getKeyDelayTime() {
        return keyDelayTime;
    }

    public void setKeyDelayTime(long keyDelayTime) {
        this.keyDelayTime = keyDelayTime;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public int getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(int keyPointId) {
        this.keyPointId = keyPointId;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public RectF getPhyRect() {
        return mPhyRect;
    }

    /**
     * Stores the given object itself rather than its values, so later edits by the caller show up
     * in this record and in the JSON written from it.
     */
    public void setPhyRect(RectF phyRect) {
        this.mPhyRect = phyRect;
    }

    public PointF getMappingPoint() {
        return mappingPoint;
    }

    public int getMultClickDegree() {
        return multClickDegree;
    }

    public void setMultClickDegree(int multClickDegree) {
        this.multClickDegree = multClickDegree;
    }

    public PointF getPoint() {
        return point;
    }

    /**
     * Same as setPhyRect: the caller's PointF is kept by reference.
     */
    public void setPoint(PointF point) {
        this.point = point;
    }

    public int getPressGunDegree() {
        return pressGunDegree;
    }

    public void setPressGunDegree(int pressGunDegree) {
        this.pressGunDegree = pressGunDegree;
    }

    public long getMacroTime() {
        return macroTime;
    }

    public void setMacroTime(long macroTime) {
        this.macroTime = macroTime;
    }

    public int getMacroRepeatCount() {
        return macroRepeatCount;
    }

    public void setMacroRepeatCount(int macroRepeatCount) {
        this.macroRepeatCount = macroRepeatCount;
    }

    /**
     * Deep copy: the points and the rect are new objects.
     */
    public HSKeyData copy() {
        // Every field must be listed below; a field added to the class but not here comes out as
        // 0, false or null in every copy.
        HSKeyData data = new HSKeyData();
        data.actioncontinuedTime = actioncontinuedTime;
        data.clickwithpress = clickwithpress;
        data.isPressGun = isPressGun;
        data.keyCode = keyCode;
        data.keyDelayTime = keyDelayTime;
        data.keyIndex = keyIndex;
        data.keyPointId = keyPointId;
        data.keyType = keyType;
        // The null guards are needed because the setters accept null; a null stays null in the
        // copy instead of throwing.
        data.mPhyRect = mPhyRect == null ? null : new RectF(mPhyRect);
        data.mappingPoint = mappingPoint == null ? null : new PointF(mappingPoint.x, mappingPoint.y);
        data.multClickDegree = multClickDegree;
        data.point = point == null ? null : new PointF(point.x, point.y);
        data.pressGunDegree = pressGunDegree;
        data.macroTime = macroTime;
        data.macroRepeatCount = macroRepeatCount;
        return data;
    }
}
