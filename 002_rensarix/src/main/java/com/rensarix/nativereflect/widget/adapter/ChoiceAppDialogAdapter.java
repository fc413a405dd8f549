/*
 * A RecyclerView adapter that shows a list of ApplicationInfo entries as rows with each app's icon
 * and label, inflated from app_item. Every row shares the single click listener passed in. The
 * holder stores the bound ApplicationInfo as the row view's tag, so that listener can call
 * view.getTag() to find which app was tapped. The adapter keeps the caller's list object itself,
 * so changes to that list appear only after a notify call.
 */
package com.rensarix.nativereflect.widget.adapter;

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

import java.util.ArrayList;

public class ChoiceAppDialogAdapter extends RecyclerView.Adapter {

    private ArrayList<ApplicationInfo> applicationInfoList;
    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    private Context context;

    public ChoiceAppDialogAdapter(Context context, ArrayList<ApplicationInfo> applicationInfoList, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.applicationInfoList = applicationInfoList;

        // The inflater is built once from the context and reused by every onCreateViewHolder call.
        inflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve while
        // RecyclerView attaches the row itself.
        return new ChoiceAppDialogHolder(inflater.inflate(R.layout.app_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The type check guards the cast; only ChoiceAppDialogHolder instances are created here.
        if (viewHolder instanceof ChoiceAppDialogHolder) {
            ((ChoiceAppDialogHolder) viewHolder).initdata(applicationInfoList.get(i));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return applicationInfoList != null ? applicationInfoList.size() : 0;
    }

    class ChoiceAppDialogHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView appName;

        public ChoiceAppDialogHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            // The listener is attached once per holder, not per bind, and is the same for every
            // row, so rows are told apart by the tag set in initdata.
            itemView.setOnClickListener(onClickListener);
        }

        public void initdata(ApplicationInfo applicationInfo) {
            Drawable drawable = applicationInfo.loadIcon(context.getPackageManager());
            String label = applicationInfo.loadLabel(context.getPackageManager()).toString();
            appName.setText(label);
            appIcon.setImageDrawable(drawable);
            // The tag is overwritten on every bind, so a recycled row reports the app it currently
            // shows.
            itemView.setTag(applicationInfo);
        }
    }
}
