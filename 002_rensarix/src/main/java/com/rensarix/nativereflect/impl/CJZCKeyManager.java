/*
 * Builds a fixed table of action codes, each with a display text from string resources and a
 * drawable id, and serves lookups from code to text and from text to code. Each entry goes through
 * setdata, which fills three maps and an ordered list together, so they hold the same entries; the
 * list keeps setdata call order, not code order. getinstance keeps one shared instance, though the
 * public constructor allows others.
 */
package com.rensarix.nativereflect.impl;

import android.content.Context;

import com.rensarix.nativereflect.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CJZCKeyManager {
    /**
     * Holds the instance built with the first Context given; later getinstance calls ignore their
     * argument.
     */
    private static CJZCKeyManager instance;
    private Context context;
    private HashMap<Integer, String> codeToText = new HashMap<>();
    private HashMap<Integer, Integer> codeToResId = new HashMap<>();
    private HashMap<String, Integer> textToCode = new HashMap<>();
    /**
     * getDefineValues returns this list itself, so changes by a caller alter the table seen by
     * everyone.
     */
    private ArrayList<DefineValue> defineValues = new ArrayList<>();

    public static CJZCKeyManager getinstance(Context context) {
        if (instance == null) {
            instance = new CJZCKeyManager(context);
        }
        return instance;
    }

    public ArrayList<DefineValue> getDefineValues() {
        return defineValues;
    }

    public CJZCKeyManager(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        codeToText.clear();
        codeToResId.clear();
        textToCode.clear();
        defineValues.clear();
        // Texts are read from the context once here and stored; lookups later never go back to
        // resources.
        setdata(0, getString(R.string.no_action), R.drawable.no_action);
        setdata(8, getString(R.string.cj_sheji), R.drawable.cj_sheji);
        setdata(7, getString(R.string.cj_kaijing), R.drawable.cj_kaijing);
        setdata(2, getString(R.string.cj_tiaoyue), R.drawable.cj_tiaoyue);
        setdata(3, getString(R.string.cj_xiadun), R.drawable.cj_xiadun);
        setdata(4, getString(R.string.cj_pufu), R.drawable.cj_pufu);
        setdata(37, getString(R.string.cj_youtantou), R.drawable.cj_youtantou);
        setdata(36, getString(R.string.cj_zuotantou), R.drawable.cj_zuotantou);
        setdata(5, getString(R.string.cj_jipao), R.drawable.cj_jipao);
        setdata(9, getString(R.string.cj_zhuangtian), R.drawable.cj_zhuangtian);
        setdata(19, getString(R.string.cj_chiyao), R.drawable.cj_chiyao);
        setdata(10, getString(R.string.cj_danlianfa), R.drawable.cj_danlianfa);
        setdata(15, getString(R.string.cj_gaodipao), R.drawable.cj_gaodipao);
        setdata(40, getString(R.string.cj_beibao), R.drawable.cj_beibao);
    }


    private String getString(int id) {
        return context.getString(id);
    }


    /**
     * If two codes shared one text, textToCode would keep only the later code while the list kept
     * both.
     */
    private void setdata(int code, String text, int resid) {
        codeToText.put(code, text);
        codeToResId.put(code, resid);
        textToCode.put(text, code);
        defineValues.add(new DefineValue(code, text, resid));
    }

    /**
     * An unknown code gives a fixed literal, not the no_action resource text that code 0 gives;
     * getDefineText(99) returns the literal, getDefineText(0) the resource string.
     */
    public String getDefineText(int code) {
        if (codeToText.get(code) == null) {
            return "无操作";
        }
        return codeToText.get(code);
    }

    /**
     * An unknown or null text gives 0, the same code as the no_action entry, so callers can't tell
     * a miss from that entry.
     */
    public int getCode(String text) {
        if (textToCode.get(text) == null) {
            return 0;
        }
        return textToCode.get(text);
    }

    /**
     * Holds one table entry as code, text and drawable id, with getters only.
     */
    public static class DefineValue {
        private int code;
        private String text;
        private int resid;

        public DefineValue(int code, String text, int resid) {
            this.code = code;
            this.text = text;
            this.resid = resid;
        }

        public int getCode() {
            return code;
        }

        public int getResid() {
            return resid;
        }

        public String getText() {
            return text;
        }
    }
}
