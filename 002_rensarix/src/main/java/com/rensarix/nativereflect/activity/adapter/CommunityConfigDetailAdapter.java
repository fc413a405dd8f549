/*
 * Shows a list of media address strings. A string ending in "mp4" is shown in a VideoView, and any
 * other string is loaded as an image with Glide. A video cell shows a control icon and a cover
 * image until it is tapped. The tap starts playback, and the cover is removed once the player
 * reports its first rendered frame. One MediaController, created in the constructor, is shared by
 * every video holder.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rensarix.nativereflect.R;

import java.util.List;

public class CommunityConfigDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> mediaUrl;
    /**
     * A single controller is attached to whichever VideoView was bound most recently.
     */
    private MediaController mediaController;

    public CommunityConfigDetailAdapter(Context context, List<String> mediaUrl) {
        this.context=context;
        this.mediaUrl = mediaUrl;
        this.inflater = LayoutInflater.from(context);
        mediaController = new MediaController(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DetailHolder(inflater.inflate(R.layout.config_detail_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof DetailHolder) {
            ((DetailHolder) viewHolder).init(mediaUrl.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return mediaUrl.size();
    }

    class DetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
        ImageView imageView;
        VideoView videoView;
        ImageView mControlIv;
        ImageView mVideoBk;
        public DetailHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            videoView = itemView.findViewById(R.id.video);
            mControlIv = itemView.findViewById(R.id.video_control);
            mVideoBk = itemView.findViewById(R.id.videobk);
        }

        public void init(String s) {
            // The suffix test is case-sensitive and looks only at the end of the string. So
            // "clip.MP4", or an address with a query string after "mp4", goes to the image branch.
            if(s.endsWith("mp4")){
                imageView.setVisibility(View.GONE);
                // Each branch sets the visibility of all four views, because a recycled holder may
                // have last shown the other kind of media.
                videoView.setVisibility(View.VISIBLE);
                mControlIv.setVisibility(View.VISIBLE);
                mVideoBk.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.parse(s));
                // The listeners and controller are set again on every bind because holders move
                // between positions. Binding does not start playback.
                videoView.setOnClickListener(this);
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setMediaController(mediaController);
                videoView.requestFocus();
            }else{
                mVideoBk.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                mControlIv.setVisibility(View.GONE);
                // The placeholder drawable is shown while Glide loads the image.
                Glide.with(context).load(s).apply(new RequestOptions().placeholder(R.drawable.video)).into(imageView);
            }

        }

        @Override
        public void onClick(View v) {
            // The cover stays up and the control icon goes away while playback starts. The cover
            // is only hidden later, by the info listener installed in onPrepared.
            mVideoBk.setVisibility(View.VISIBLE);
            mControlIv.setVisibility(View.GONE);
            videoView.start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The info listener is installed once the player is prepared. Returning true marks
            // each info event as handled.
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The icon and cover are hidden only when the first video frame is rendered,
                    // so the cover stays on screen until a picture is actually visible.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mControlIv.setVisibility(View.GONE);
                        mVideoBk.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
        }
    }
}
