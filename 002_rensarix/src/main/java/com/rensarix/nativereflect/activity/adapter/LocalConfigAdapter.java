package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.bean.LocalPressConfigBean;

import java.util.List;

/**
 * One row per saved config, showing its name.
 */
public class LocalConfigAdapter extends RecyclerView.Adapter<LocalConfigAdapter.Holder> {
    private Context context;
    private List<LocalPressConfigBean> configs;

    public LocalConfigAdapter(Context context, List<LocalPressConfigBean> configs) {
        this.context = context;
        this.configs = configs;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(configs.get(position).getConfigName());
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
