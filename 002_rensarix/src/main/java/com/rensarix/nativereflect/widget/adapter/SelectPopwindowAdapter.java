/*
 * A RecyclerView adapter that lists SelectPopBean entries, showing each one's showName in a
 * select_pop_item row. All rows share the click listener passed in, and each row view carries its
 * bound bean as a tag, so the listener can read the chosen entry with view.getTag(). The list is
 * kept by reference and read at bind time.
 */
package com.rensarix.nativereflect.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.SelectPopBean;

import java.util.List;

public class SelectPopwindowAdapter extends RecyclerView.Adapter {

    private List<SelectPopBean> selectPopBeanList;
    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener onClickListener;

    public SelectPopwindowAdapter(Context context, List<SelectPopBean> selectPopBeanList, View.OnClickListener onClickListener) {
        this.context = context;
        this.selectPopBeanList = selectPopBeanList;
        inflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false leaves attaching the row to RecyclerView while still
        // using the parent for layout params.
        return new SelectHolder(inflater.inflate(R.layout.select_pop_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The check guards the cast; only SelectHolder is created by this adapter.
        if (viewHolder instanceof SelectHolder) {
            ((SelectHolder) viewHolder).init(selectPopBeanList.get(i));
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null whenever RecyclerView asks for the count.
        return selectPopBeanList.size();
    }

    class SelectHolder extends RecyclerView.ViewHolder {
        TextView mTv;

        public SelectHolder(@NonNull View itemView) {
            super(itemView);
            mTv = itemView.findViewById(R.id.text);
            // One shared listener is set per holder at creation, so clicks are distinguished by
            // the tag rather than by listener.
            itemView.setOnClickListener(onClickListener);
        }

        public void init(SelectPopBean selectPopBean) {
            mTv.setText(selectPopBean.showName);
            // The tag is reset on each bind so a recycled row reports the bean it now displays.
            itemView.setTag(selectPopBean);
        }
    }
}
