/*
 * Shows a fixed list of HomePageTwoBean entries. Each entry's imgId is the image background and
 * its textid is the title. Tapping the image opens the entry's clickUrl with an ACTION_VIEW intent
 * started from the Context given to the constructor.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.HomePageTwoBean;

import java.util.List;

public class HomePageTwoAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * The list is held by reference, so its size and items are read again on every count and bind.
     */
    private List<HomePageTwoBean> homePageTwoBeans;
    private Context context;

    public HomePageTwoAdapter(Context context, List<HomePageTwoBean> homePageTwoBeans) {
        this.context = context;
        this.homePageTwoBeans = homePageTwoBeans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TwoViewHolder(inflater.inflate(R.layout.home_page_two_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int posiition) {
        if (viewHolder instanceof TwoViewHolder) {
            ((TwoViewHolder) viewHolder).init(homePageTwoBeans.get(posiition));
        }
    }

    @Override
    public int getItemCount() {
        return homePageTwoBeans.size();
    }

    class TwoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView mTitleTv, mDetailTv;

        public TwoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            mTitleTv = itemView.findViewById(R.id.texta);
            mDetailTv = itemView.findViewById(R.id.textb);
        }

        public void init(HomePageTwoBean homePageTwoBean) {
            // The tag carries the bean to onClick, so a recycled holder always opens the URL of
            // the row it currently shows.
            imageView.setTag(homePageTwoBean);
            imageView.setBackgroundResource(homePageTwoBean.imgId);
            mTitleTv.setText(homePageTwoBean.textid);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only views tagged with a bean start an intent. clickUrl is parsed as given and
            // handed to whichever activity handles ACTION_VIEW for it.
            if (view.getTag() instanceof HomePageTwoBean) {
                Uri uri = Uri.parse(((HomePageTwoBean) view.getTag()).clickUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }

        }
    }
}
