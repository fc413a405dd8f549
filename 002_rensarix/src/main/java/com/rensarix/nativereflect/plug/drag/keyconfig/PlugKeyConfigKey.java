/*
 * Hosts a two-tab key settings body: the first tab shows a KeyDownSet panel and the second a
 * MultClickSet panel, and a fresh panel is built into the content frame every time its tab is
 * clicked. The starting tab comes from the stored multi-click flag. Because each panel's
 * constructor sets that flag, the key's mode ends up matching the last tab opened. save passes the
 * final decision on to the shared KeyAttrSettingHelp.
 */
package com.rensarix.nativereflect.plug.drag.keyconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;

import java.util.ArrayList;
import java.util.List;

public class PlugKeyConfigKey implements View.OnClickListener {
    private Context context;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private View mLayout;
    private FrameLayout mViewContent;
    /**
     * Holds the tab headers in a fixed order, index 0 for down_action and index 1 for mult_action;
     * initview and the posted clicks rely on that order.
     */
    private List<View>mSelect=new ArrayList<>();
    private KeyDownSet keyDownSet;
    private MultClickSet multClickSet;
    public PlugKeyConfigKey(Context context, KeyAttrSettingHelp keyAttrSettingHelp){
        this.context=context;
        this.keyAttrSettingHelp=keyAttrSettingHelp;
        initview();
    }

    private void initview() {
        mLayout= LayoutInflater.from(context).inflate(R.layout.key_attb_key_config,null);
        mViewContent=mLayout.findViewById(R.id.content);
        mSelect.clear();
        mSelect.add(mLayout.findViewById(R.id.down_action));
        mSelect.add(mLayout.findViewById(R.id.mult_action));
        for (View v:mSelect
             ) {
            v.setOnClickListener(this);
        }
        if (keyAttrSettingHelp.isMultClick()){
            // The first click is posted to the first header's queue rather than run directly, so
            // the panel is built only after the constructor has returned and that queue runs it.
            mSelect.get(0).post(new Runnable() {
                @Override
                public void run() {
                    mSelect.get(1).callOnClick();
                }
            });

        }else {
            mSelect.get(0).post(new Runnable() {
                @Override
                public void run() {
                    mSelect.get(0).callOnClick();

                }
            });

        }
    }

    public View getLayout() {
        return mLayout;
    }


    /**
     * Marks only the given header as selected; a view that is not in mSelect leaves every header
     * unselected.
     */
    private void setselect(View view){
        for (int i = 0; i < mSelect.size(); i++) {
            if(view==mSelect.get(i)){
                mSelect.get(i).setSelected(true);
            }else {
                mSelect.get(i).setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        setselect(v);
        if (v.getId()==R.id.down_action){
            mLayout.findViewById(R.id.down_left).setVisibility(View.VISIBLE);
            ((TextView)mLayout.findViewById(R.id.down_text)).setTextColor(context.getResources().getColor(R.color.macro_select_color));
            mLayout.findViewById(R.id.mult_left).setVisibility(View.INVISIBLE);
            ((TextView)mLayout.findViewById(R.id.mult_text)).setTextColor(context.getResources().getColor(R.color.white));
            // Clearing the frame drops the old panel's views; the new panel reloads its state from
            // keyAttrSettingHelp, so switching tabs loses nothing already stored.
            mViewContent.removeAllViews();
            keyDownSet = new KeyDownSet(context, keyAttrSettingHelp);
            mViewContent.addView(keyDownSet.getLayout());

        }
        if (v.getId()==R.id.mult_action){
            mLayout.findViewById(R.id.down_left).setVisibility(View.INVISIBLE);
            ((TextView)mLayout.findViewById(R.id.down_text)).setTextColor(context.getResources().getColor(R.color.white));
            mLayout.findViewById(R.id.mult_left).setVisibility(View.VISIBLE);
            ((TextView)mLayout.findViewById(R.id.mult_text)).setTextColor(context.getResources().getColor(R.color.macro_select_color));
            mViewContent.removeAllViews();
            multClickSet=new MultClickSet(context, keyAttrSettingHelp);
            mViewContent.addView(multClickSet.getLayout());
        }
    }
    /**
     * Delegates to saveKeyConfig and returns its boolean unchanged, leaving the caller to decide
     * what a failed save means.
     */
    public boolean save(){
      return  keyAttrSettingHelp.saveKeyConfig();
    }
}
