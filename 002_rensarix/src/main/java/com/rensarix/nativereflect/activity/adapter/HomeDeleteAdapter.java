/*
 * Lists installed apps from ApplicationInfo entries, each row with an icon, a label and a remove
 * button. Tapping remove calls the listener the caller supplied, which finds the app through the
 * button's tag. A null list gives zero rows. getApplicationInfos returns the same list the adapter
 * shows, so the caller can change it and then notify.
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

public class HomeDeleteAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ApplicationInfo> applicationInfos = null;
    /**
     * The same listener is attached to every row's remove button, once per holder in its
     * constructor.
     */
    private View.OnClickListener onAppRemoveListene;
/**
 * @name 初始化参数
 */
    public HomeDeleteAdapter(Context context, List<ApplicationInfo> applicationInfos,View.OnClickListener onAppRemoveListene) {
        this.context = context;
        this.applicationInfos = applicationInfos;
        this.onAppRemoveListene=onAppRemoveListene;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeleteHolder(inflater.inflate(R.layout.app_remove_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeleteHolder) {
            ((DeleteHolder) holder).initdata(applicationInfos.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // This null check keeps onBindViewHolder from being called on a null list, since with zero
        // rows there is nothing to bind.
        if (applicationInfos != null) {
            return applicationInfos.size();
        }
        return 0;
    }

    /**
     * @return 获取数据
     */
    public List<ApplicationInfo> getApplicationInfos() {
        return applicationInfos;
    }

      class DeleteHolder extends RecyclerView.ViewHolder {
        ImageView mIconIv;
        TextView mNameTv;
        ImageView mRemoveIv;

        public DeleteHolder(@NonNull View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.app_icon);
            mNameTv = itemView.findViewById(R.id.app_name);
            mRemoveIv = itemView.findViewById(R.id.remove_app);
            mRemoveIv.setOnClickListener(onAppRemoveListene);
        }

        public void initdata(ApplicationInfo applicationInfo) {
            // The tag is refreshed on every bind, so a recycled remove button reports the current
            // row's app and not the one it was created for.
            mRemoveIv.setTag(applicationInfo);
            itemView.setTag(applicationInfo);
            // loadIcon and loadLabel query the PackageManager on every bind, and onBindViewHolder
            // runs on the UI thread.
            Drawable appicon = applicationInfo.loadIcon(context.getPackageManager());
            String appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
            mNameTv.setText(appName);
            mIconIv.setImageDrawable(appicon);
        }
    }

}
