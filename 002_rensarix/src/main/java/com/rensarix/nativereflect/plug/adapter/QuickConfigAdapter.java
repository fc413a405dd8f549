/*
 * Lists KeyConfig entries as text rows in a RecyclerView and highlights the row whose id equals
 * the config stored for the plug manager's current package name. Every row shares one click
 * listener and carries its KeyConfig as the view tag, so the listener can tell which entry was
 * tapped.
 */
package com.rensarix.nativereflect.plug.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.util.List;

public class QuickConfigAdapter extends RecyclerView.Adapter {
    /**
     * Kept as the caller's list, so count and binding follow later changes once the adapter is
     * notified.
     */
    private List<KeyConfig> keyConfigs;
    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    public QuickConfigAdapter(Context context, List<KeyConfig> keyConfigs,View.OnClickListener onClickListener) {
        this.inflater=LayoutInflater.from(context);
        this.keyConfigs=keyConfigs;
        this.onClickListener=onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new QuickHolder(inflater.inflate(R.layout.config_view_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Rows are only ever created as QuickHolder, so this guard always passes here.
        if (viewHolder instanceof  QuickHolder)
        ((QuickHolder) viewHolder).initview(keyConfigs.get(i));
    }

    @Override
    public int getItemCount() {
        return keyConfigs.size();
    }
     class QuickHolder extends RecyclerView.ViewHolder{
        TextView mConfigName;
        public QuickHolder(@NonNull View itemView) {
            super(itemView);
            mConfigName=itemView.findViewById(R.id.text);
        }
        public void initview(KeyConfig config){
            // The shared click listener has no position argument and relies on this tag to
            // identify the entry.
            itemView.setTag(config);
            mConfigName.setText(config.getDetail());
            itemView.setOnClickListener(onClickListener);
            // Highlight the config currently applied to the plugged app's package
            if(SharePerfenceUtils.getInstance().getAppConfig(MyApplication.getApplication().getPlugManager().getPkgName())==config.getId()){
                mConfigName.setSelected(true);
                mConfigName.setTextColor(Color.WHITE);
            }else{
                mConfigName.setSelected(false);
                mConfigName.setTextColor(Color.BLACK);
            }
        }
     }
}
