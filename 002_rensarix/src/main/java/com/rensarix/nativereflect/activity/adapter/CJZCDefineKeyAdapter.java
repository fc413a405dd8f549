/*
 * Lists CJZCKeyManager.DefineValue entries as key cells with an icon and text, and reports a
 * tapped cell's value to IDefineKeyCallback. Binding stores the value as the tag of the frame
 * view, and the click handler reads it back from that tag. A recycled holder therefore reports the
 * value it was most recently bound to, not the one it was created for.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.impl.CJZCKeyManager;
import com.rensarix.nativereflect.inf.IDefineKeyCallback;

import java.util.ArrayList;

public class CJZCDefineKeyAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CJZCKeyManager.DefineValue> values;
    private IDefineKeyCallback callback;

    public CJZCDefineKeyAdapter(Context context, ArrayList<CJZCKeyManager.DefineValue> values, IDefineKeyCallback callback)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.values = values;
        this.callback = callback;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout, so viewType is ignored.
        return  new DefineHolder(inflater.inflate(R.layout.definekey_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DefineHolder){
            ((DefineHolder)holder).loaddata(values.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    private class DefineHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mFrame;
        TextView mText;
        ImageView mIcon;
        public DefineHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mText = itemView.findViewById(R.id.text);
            mFrame = itemView.findViewById(R.id.keyframe);
            // The holder is registered as the click listener once, at creation. The data reaches
            // the listener later through the frame's tag.
            mFrame.setOnClickListener(this);
        }

        public void loaddata(CJZCKeyManager.DefineValue value) {
            // A null entry leaves the text, icon and tag from an earlier bind in place, so a
            // recycled cell keeps showing its previous key.
            if(null != value){
                mFrame.setTag(value);
                if(!TextUtils.isEmpty(value.getText())){
                    mText.setText(value.getText());
                }else{
                    // The text is cleared explicitly because holders are reused and would
                    // otherwise keep the previous row's text.
                    mText.setText("");
                }
                if(value.getResid() !=0){
                    mIcon.setImageResource(value.getResid());
                }else{
                    // Resource id 0 clears the image, so an entry without an icon does not inherit
                    // the previous row's icon.
                    mIcon.setImageResource(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // This check skips the callback when none was given, and when the frame has never been
            // bound with a DefineValue tag.
            if(null != callback && v == mFrame && v.getTag() instanceof CJZCKeyManager.DefineValue){
                callback.onClick((CJZCKeyManager.DefineValue)v.getTag());
            }
        }
    }
}
