package com.rensarix.nativereflect.plug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.bean.DefineContent;

import java.util.List;

/**
 * select is a list position, and -1 means nothing is selected yet. Clicks go to the external
 * listener, which receives the DefineContent through the item's tag.
 */
public class PlugChoiceDefineContentAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<DefineContent> defineContentList;
    private Context context;
    private int select = -1;
    private View.OnClickListener onClickListener;

    public PlugChoiceDefineContentAdapter(Context context, List<DefineContent> defineContentList, View.OnClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.defineContentList = defineContentList;
        this.context = context;
        this.onClickListener = listener;
    }

    public int getSelect() {
        return select;
    }

    /**
     * Does not refresh rows; the caller must notify the adapter.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(inflater.inflate(R.layout.content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentHolder) {
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.initdata(defineContentList.get(position));
            if (select == position) {
                contentHolder.itemView.setSelected(true);
                contentHolder.pre.setVisibility(View.VISIBLE);
                contentHolder.mContentTv.setTextColor(context.getResources().getColor(R.color.macro_select_color));
            } else {
                contentHolder.itemView.setSelected(false);
                contentHolder.pre.setVisibility(View.INVISIBLE);
                contentHolder.mContentTv.setTextColor(context.getResources().getColor(R.color.white));
            }
            // Auto-selects the first row by firing the listener, which works only because initdata
            // has just set it. If the listener never calls setSelect, this fires again each time
            // position 0 is bound.
            if (select == -1 && position == 0) {
                contentHolder.itemView.callOnClick();
            }
        }
    }

    @Override
    public int getItemCount() {
        return defineContentList.size();
    }


    class ContentHolder extends RecyclerView.ViewHolder {
        TextView mContentTv;
        ImageView pre;

        public ContentHolder(View itemView) {
            super(itemView);
            mContentTv = itemView.findViewById(R.id.text);
            pre = itemView.findViewById(R.id.title_pre);
        }


        public void initdata(DefineContent defineContent) {
            mContentTv.setText(defineContent.getTitle());
            itemView.setTag(defineContent);
            itemView.setOnClickListener(onClickListener);
        }


    }
}
