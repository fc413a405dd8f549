/*
 * Shows the picked picture URIs as cells, followed by one extra "add" cell at the end. Positions
 * below the list size use the picture layout, and Glide loads each URI into it. The final position
 * uses the add layout, and a tap on it goes to the listener the caller supplied. The adapter keeps
 * the caller's list itself, so the caller can change that list and then notify the adapter.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rensarix.nativereflect.R;

import java.util.List;

public class AddCommunityAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Uri> pictureUriList = null;
    private View.OnClickListener addPictureListener;


    public AddCommunityAdapter(Context context, List<Uri> pictureUriList, View.OnClickListener addPictureListener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.pictureUriList = pictureUriList;
        this.addPictureListener = addPictureListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is a picture cell and 2 is the add cell, matching getItemViewType. Any other
        // type returns null, but getItemViewType produces only 1 or 2.
        if (viewType==1)
        {
            return new CommunityPictureHolder(layoutInflater.inflate(R.layout.add_community_picture_item,parent,false));
        } else if(viewType==2)
        {
            return  new CommunityHolder(layoutInflater.inflate(R.layout.add_community_add_item,parent,false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only picture holders bind data. The add cell sits at position == size, where
        // pictureUriList.get would be out of range.
        if (holder instanceof CommunityPictureHolder)
        {
            ((CommunityPictureHolder)holder).init(pictureUriList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 URIs, positions 0 to 2 return 1 and position 3 returns 2.
        if(position<pictureUriList.size())
        {
            return 1;
        }else
        {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the add cell, so an empty list still shows exactly that one cell.
        return pictureUriList.size()+1;
    }

    class CommunityPictureHolder extends  RecyclerView.ViewHolder{
        ImageView imageView;
        public CommunityPictureHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);

        }

        public void init(Uri uri) {
            Glide.with(context).load(uri).into(imageView);
        }
    }

    class CommunityHolder extends RecyclerView.ViewHolder{

        public CommunityHolder(@NonNull View itemView) {
            super(itemView);
            // The listener is attached once, when the holder is created, because the add cell
            // carries no per-position data.
            itemView.setOnClickListener(addPictureListener);
        }
    }
}
