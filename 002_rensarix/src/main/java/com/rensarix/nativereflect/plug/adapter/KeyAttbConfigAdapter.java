package com.rensarix.nativereflect.plug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;

/**
 * Lists one row per entry in keyAttrSettingHelp.getCopyList(). Selection state is held by
 * keyAttrSettingHelp, not by this adapter.
 */
public class KeyAttbConfigAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private Callback callback;

    public KeyAttbConfigAdapter(Context context, KeyAttrSettingHelp keyAttrSettingHelp, Callback callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.keyAttrSettingHelp = keyAttrSettingHelp;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttbHolder(inflater.inflate(R.layout.attbitem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AttbHolder) {
            ((AttbHolder) holder).init(position);
        }
    }

    @Override
    public int getItemCount() {
        return keyAttrSettingHelp.getCopyList().size();
    }


    class AttbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mKeyindex;


        public AttbHolder(View itemView) {
            super(itemView);
            mKeyindex = itemView.findViewById(R.id.keyindex);
            itemView.setOnClickListener(this);
        }

        public void init(int index) {
            // The label is 1-based: position 0 is shown with the number 1.
            mKeyindex.setText(context.getString(R.string.macro_key_text, keyAttrSettingHelp.getKeyText(), (index + 1)));
            // The position is stored as the tag so the click handler can read it back without the
            // holder.
            itemView.setTag(index);
            if (keyAttrSettingHelp.getSelectindex() == index) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                Integer position = (Integer) v.getTag();
                // The adapter does not refresh itself here; the callback is the only hook for
                // redrawing the new selection.
                keyAttrSettingHelp.selection(position);
                if (callback != null) {
                    callback.selectnotify();
                }
            }
        }
    }

    public interface Callback {
        void selectnotify();
    }
}
