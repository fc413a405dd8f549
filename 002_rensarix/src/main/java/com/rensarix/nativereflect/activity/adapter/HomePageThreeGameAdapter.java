/*
 * Shows the list of Classify entries held by HomePageThreeDataManager as icon-and-name tiles, one
 * per entry, and highlights the selected one. Names and icons come from the manager, keyed by each
 * entry's urlScheme. Clicks go to the one listener passed in, which reads the tapped Classify from
 * the item's tag and can call setSelect to move the highlight.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.Classify;
import com.rensarix.nativereflect.impl.HomePageThreeDataManager;

public class HomePageThreeGameAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;
    private HomePageThreeDataManager manager;
    /**
     * Null until the first bind or a setSelect call; it is compared with each bound entry through
     * equals.
     */
    private Classify selectClassify;

    public HomePageThreeGameAdapter(Context context, HomePageThreeDataManager manager, View.OnClickListener onClickListener) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
        this.manager = manager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThreeGameHolder(layoutInflater.inflate(R.layout.home_page_three_game_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ThreeGameHolder) {
            ThreeGameHolder holder = (ThreeGameHolder) viewHolder;
            // With no selection yet, the first entry becomes the selected one. The list is not
            // empty here, because an empty list gives an item count of zero and no binds happen.
            if (selectClassify == null) {
                selectClassify = manager.getClassifyList().get(0);
            }
            holder.init(manager.getClassifyList().get(i));
        }
    }
    public void setSelect(Classify selectClassify) {
        this.selectClassify = selectClassify;
        // Rebinds every tile so that the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return manager.getClassifyList().size();
    }

    class ThreeGameHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;

        public ThreeGameHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            itemView.setOnClickListener(onClickListener);
        }

        public void init(Classify classify) {
            // The tag is what the shared click listener receives to know which entry was tapped.
            itemView.setTag(classify);
            appName.setText(manager.getName(classify.urlScheme));
            appIcon.setImageResource(manager.getDrawable(classify.urlScheme));
            // The selected entry's name is drawn in #00d7d9, and every other name in the
            // dialog_extra_color resource.
            if (selectClassify.equals(classify)) {
                appName.setTextColor(Color.parseColor("#00d7d9"));
            } else {
                appName.setTextColor(context.getResources().getColor(R.color.dialog_extra_color));
            }
        }
    }
}
