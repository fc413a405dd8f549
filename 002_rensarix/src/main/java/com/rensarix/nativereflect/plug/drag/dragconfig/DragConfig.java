/*
 * Inflates the drag_config layout once during construction and returns that same view from
 * getLayout, with no listeners or data bound to it.
 */
package com.rensarix.nativereflect.plug.drag.dragconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;

public class DragConfig {
    private Context context;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private View mLayout;
    public DragConfig(Context context,KeyAttrSettingHelp keyAttrSettingHelp){
        this.context=context;
        this.keyAttrSettingHelp=keyAttrSettingHelp;
        initview();
    }

    private void initview() {
        // Inflating with a null parent leaves the view unattached, so the caller must add it to
        // its own container.
        mLayout= LayoutInflater.from(context).inflate(R.layout.drag_config,null);


    }

    public View getLayout() {
        return mLayout;
    }
}
