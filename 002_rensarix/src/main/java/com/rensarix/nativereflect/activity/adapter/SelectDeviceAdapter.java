/*
 * Lists SelectBean entries, each shown as an image and a name. The whole row takes the click
 * listener stored in its bean.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.SelectBean;

import java.util.List;

public class SelectDeviceAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SelectBean> selectBeanList;

    /**
     * The list is held by reference, so changes to it show only after the adapter is notified.
     */
    public SelectDeviceAdapter(Context context, List<SelectBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectBeanList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SelectHolder(inflater.inflate(R.layout.select_device_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SelectHolder) {
            ((SelectHolder) viewHolder).setdata(selectBeanList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return selectBeanList.size();
    }

    public class SelectHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mName;

        public SelectHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
        }

        public void setdata(SelectBean selectBean) {
            // The listener is set on every bind, so a recycled row runs the action of the bean it
            // now shows and not the previous one's.
            itemView.setOnClickListener(selectBean.getOnClickListener());
            // An imageId of 0 means no image, since 0 is never a valid resource id; the image view
            // is cleared, so a recycled row shows no other device's image.
            if (selectBean.getImageId() != 0) {
                mImage.setImageResource(selectBean.getImageId());
            } else {
                mImage.setImageDrawable(null);
            }
            mName.setText(selectBean.getName());
        }
    }
}
