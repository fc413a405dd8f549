/*
 * Maps a game package name to an icon drawable and a display label by checking it for fixed name
 * fragments, in a set order where the first match wins. An empty or unmatched name gets the
 * fallback icon game_f and the other_game label. A single instance is built when the class loads.
 */
package com.rensarix.nativereflect.impl;

import android.text.TextUtils;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

import java.util.HashMap;

public class GameIconManager {
    private static GameIconManager iconManager= new GameIconManager();
    public static GameIconManager getIconManager() {
        return iconManager;
    }
    /**
     * Filled in the constructor, but neither getResId nor getName reads it.
     */
    private HashMap<String,Integer> hashMap=new HashMap();
    private GameIconManager(){
        hashMap.put("com.tencent.tmgp.pubgmhd",R.drawable.game_a);
        hashMap.put("com.tencent.tmgp.sgame",R.drawable.game_b);
        hashMap.put("com.netease.zjz",R.drawable.game_c);
        hashMap.put("com.netease.lx12",R.drawable.game_d);
        hashMap.put("com.netease.syfz",R.drawable.game_e);
        // The empty key maps to the same fallback icon that getResId returns for an empty name.
        hashMap.put("",R.drawable.game_f);
    }

    /**
     * Matches fragments anywhere in the name with contains, not by exact equality, so a name with
     * extra text around a fragment still matches. If a name holds two fragments, the one checked
     * first wins.
     */
    public int getResId(String name){
        if(TextUtils.isEmpty(name)){
            return R.drawable.game_f;
        }
        if (name.contains("tmgp.pubgmhd")){
            return R.drawable.game_a;
        }else if (name.contains("tmgp.sgame")){
            return R.drawable.game_b;
        }else if (name.contains("netease.zjz")){
            return R.drawable.game_c;
        }else if (name.contains("netease.lx12")){
            return R.drawable.game_d;
        }else if (name.contains("netease.syfz")){
            return R.drawable.game_e;
        }
        return R.drawable.game_f;
    }

    /**
     * Uses the same fragments in the same order as getResId. Keep the two in step so an icon and
     * its label always agree.
     */
    public String getName(String name){
        // A null name counts as empty here, so it returns the other_game label instead of
        // throwing.
        if(TextUtils.isEmpty(name)){
            return MyApplication.getApplication().getString(R.string.other_game);
        }
        if (name.contains("tmgp.pubgmhd")){
            return MyApplication.getApplication().getString(R.string.game_1);
        }else if (name.contains("tmgp.sgame")){
            return MyApplication.getApplication().getString(R.string.game_2);
        }else if (name.contains("netease.zjz")){
            return MyApplication.getApplication().getString(R.string.game_3);
        }else if (name.contains("netease.lx12")){
            return MyApplication.getApplication().getString(R.string.game_4);
        }else if (name.contains("netease.syfz")){
            return MyApplication.getApplication().getString(R.string.game_5);
        }
        return MyApplication.getApplication().getString(R.string.other_game);
    }
}
