package com.rensarix.nativereflect.plug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.bean.DefineTitle;

import java.util.List;

/**
 * select is a list position, and -1 means nothing is selected yet. Clicks go to the external
 * listener, which receives the DefineTitle through the item's tag.
 */
public class PlugChoiceDefineTitleAdapter extends RecyclerView.Adapter {
    private List<DefineTitle> defineTitleList;
    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener listener;
    private int select = -1;

    public PlugChoiceDefineTitleAdapter(Context context, List<DefineTitle> defineTitleList, View.OnClickListener listener) {
        this.defineTitleList = defineTitleList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Does not refresh rows; the caller must notify the adapter.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    public int getSelect() {
        return select;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(inflater.inflate(R.layout.title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.initdata(defineTitleList.get(position));
            if (select == position) {
                titleHolder.itemView.setSelected(true);
                titleHolder.title.setTextColor(context.getResources().getColor(R.color.macro_select_color));
                titleHolder.pre.setVisibility(View.VISIBLE);
            } else {
                titleHolder.itemView.setSelected(false);
                titleHolder.title.setTextColor(context.getResources().getColor(R.color.white));
                titleHolder.pre.setVisibility(View.INVISIBLE);
            }
            // Auto-selects the first title by firing the listener that initdata has just set. If
            // the listener never calls setSelect, this fires again each time position 0 is bound.
            if (select == -1 && position == 0) {
                titleHolder.itemView.callOnClick();
            }
        }
    }

    @Override
    public int getItemCount() {
        return defineTitleList.size();
    }


    class TitleHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView pre;

        public TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            pre = itemView.findViewById(R.id.title_pre);
        }

        public void initdata(DefineTitle defineTitle) {
            title.setText(defineTitle.getName());
            itemView.setTag(defineTitle);
            itemView.setOnClickListener(listener);
        }


    }
}
