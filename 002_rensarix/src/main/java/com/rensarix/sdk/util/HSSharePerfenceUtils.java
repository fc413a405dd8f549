/*
 * Reads values from the private SharedPreferences file "data"; screen width and height come back
 * as 0 when never written.
 */
package com.rensarix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class HSSharePerfenceUtils {
    private SharedPreferences preferences;
    private static HSSharePerfenceUtils instance;
    public final static String FILE_NAME = "data";
    public final static String SCREEN_WIDTH = "screenwidth";
    public final static String SCREEN_HEIGHT = "screenheight";
    /**
     * Builds the instance from the first context given; later calls ignore their context argument.
     */
    public static HSSharePerfenceUtils getInstance(Context context){
        if(instance == null){
            instance = new HSSharePerfenceUtils(context);
        }
        return instance;
    }
    public HSSharePerfenceUtils(Context context){
        preferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
    }

    public  int getScreenWidth(){
        return preferences.getInt(SCREEN_WIDTH,0);
    }
    public  int getScreenHeight(){
        return preferences.getInt(SCREEN_HEIGHT,0);
    }
    /**
     * Missing keys read as an empty string.
     */
    public String getValue(String key){
        return preferences.getString(key,"");
    }
}
