/*
 * Inflates rock_config once in the constructor and returns that view from getLayout; the helper
 * passed in is only stored.
 */
package com.rensarix.nativereflect.plug.drag.rockconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;

public class RockConfig {
    private Context context;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private View mLayout;


    public RockConfig(Context context, KeyAttrSettingHelp keyAttrSettingHelp) {
        this.context = context;
        this.keyAttrSettingHelp = keyAttrSettingHelp;
        initview();
    }

    private void initview() {
        // With a null parent the root's layout_ attributes are not applied, so whoever adds this
        // view must supply its layout params.
        mLayout= LayoutInflater.from(context).inflate(R.layout.rock_config,null);



    }

    public View getLayout() {
        return mLayout;
    }
}
