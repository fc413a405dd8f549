/*
 * Shows installed apps followed by a trailing "add" cell, all using one layout. The view type only
 * decides which init method fills the holder. App cells tag themselves with their ApplicationInfo
 * and call onClickListener. The add cell shows the add_game string and the add drawable and calls
 * onAddListener. A null or empty list shows only the add cell.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;

import java.util.List;

public class HomePageOneAdapter extends RecyclerView.Adapter{
  private List<ApplicationInfo> applicationInfos=null;
    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * The view type is 0 for the add cell and 1 for an app. Both types share one layout.
     */
    private static final int ITEM_TYPE_ADD=0;
    private static final int ITEM_TYPE_APP=1;
    private View.OnClickListener onAddListener;

    /**
     * @param context
     * @name 初始化参数
     */
    public HomePageOneAdapter(Context context, List<ApplicationInfo> data,View.OnClickListener onClickListener,View.OnClickListener onAddListener) {
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.applicationInfos=data;
        this.onClickListener = onClickListener;
        this.onAddListener=onAddListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types use the same layout, so viewType is not checked here.
        return new HomeHolder(inflater.inflate(R.layout.app_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeHolder){
            // The type is checked first because at the last position,
            // applicationInfos.get(position) would be one past the end of the list.
            if(getItemViewType(position)==ITEM_TYPE_ADD){
                ((HomeHolder) holder).initadd();
            }else{
                ((HomeHolder) holder).initdata(applicationInfos.get(position));
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 1 (the add cell alone). Three apps give 4 positions.
        if (applicationInfos==null||applicationInfos.size()==0){
            return 1;
        }
        return applicationInfos.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // position == size is the last position. For example, with three apps, position 3 is the
        // add cell.
        if(applicationInfos==null||applicationInfos.size()==0||position==applicationInfos.size()){
            return ITEM_TYPE_ADD;
        }
        return ITEM_TYPE_APP;
    }
    class HomeHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
        }

        public void initdata(ApplicationInfo applicationInfo) {
            // The tag is set on every bind, so the click listener reads the app now shown in this
            // row.
            itemView.setTag(applicationInfo);
            Drawable appicon = applicationInfo.loadIcon(context.getPackageManager());
            String appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
            this.appName.setText(appName);
            this.appIcon.setImageDrawable(appicon);
            // The listener is reassigned on every bind because a recycled holder can switch
            // between the app role and the add role.
            itemView.setOnClickListener(onClickListener);
        }
        public void initadd(){
            this.appName.setText(context.getString(R.string.add_game));
            this.appIcon.setImageResource(R.drawable.add);
            // This replaces any app click listener left from a previous bind, so the add cell only
            // triggers onAddListener.
            itemView.setOnClickListener(onAddListener);
        }
    }

}
