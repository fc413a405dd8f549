package com.rensarix.nativereflect.db.bean;

import android.content.ContentValues;

import com.rensarix.nativereflect.db.DBBaseBean;

public class DefinePress extends DBBaseBean {
    public static String TABLE_NAME = "press";
    public int screen;
    public int gunIndex;
    public int sight;
    public int fight;
    public int press;
    public int mulClick;

    public DefinePress(int screen, int gunIndex, int sight, int fight, int press, int mulClick) {
        this.screen = screen;
        this.gunIndex = gunIndex;
        this.sight = sight;
        this.fight = fight;
        this.press = press;
        this.mulClick = mulClick;
    }

    public int getFight() {
        return fight;
    }

    public int getGunIndex() {
        return gunIndex;
    }

    @Override
    public ContentValues getInsert() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("gunIndex", gunIndex);
        contentValues.put("sight", sight);
        contentValues.put("fight", fight);
        contentValues.put("press", press);
        contentValues.put("screen", screen);
        contentValues.put("mulClick", mulClick);
        return contentValues;
    }

    public int getMulClick() {
        return mulClick;
    }

    public int getPress() {
        return press;
    }

    public int getSight() {
        return sight;
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }

    public void setFight(int fight) {
        this.fight = fight;
    }

    public void setGunIndex(int gunIndex) {
        this.gunIndex = gunIndex;
    }

    public void setMulClick(int mulClick) {
        this.mulClick = mulClick;
    }

    public void setPress(int press) {
        this.press = press;
    }

    public void setSight(int sight) {
        this.sight = sight;
    }
}
