/*
 * Backs the horizontal video strip on the home screen, turning each VideoPost into one cell with a
 * thumbnail and title, using a single view type. onCreateViewHolder and onBindViewHolder hand off
 * to createVideoViewHolder and bindVideoViewHolder, and taps reach the owner as adapter positions
 * that getVideo turns back into a VideoPost. setVideos replaces the list and sends DiffUtil
 * updates computed with VideoPost.VideoPostDiffCallback.
 */
package com.brineren.athavannews.fragment.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.VideoPost;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * getItemCount treats a null list as empty, so no binds or clicks happen while it is null.
     */
    private ArrayList<VideoPost> videos;
    private final Fragment fragment;
    private final OnVideoClickListener listener;
    private final int imageWidth;
    private final LayoutInflater inflater;

    public interface OnVideoClickListener {
        void onVideoClick(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds VideoViewHolder instances.
        bindVideoViewHolder((VideoViewHolder) holder, position);
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent,viewType);
    }

    /**
     * Declared static, so it holds no reference to the adapter, and the click listener is passed
     * in through the constructor instead.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView titleText;
        final OnVideoClickListener listener;

        VideoViewHolder(View itemView, OnVideoClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.imageViewImage);
            titleText = itemView.findViewById(R.id.textViewTitle);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Position can be -1 while items are changing, which getVideo would fail on; such a tap
            // is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onVideoClick(getAdapterPosition());
        }
    }

    public VideoAdapter (Activity activity, Fragment fragment, ArrayList<VideoPost> videos, OnVideoClickListener listener) {
        this.fragment = fragment;
        // Computed once and used to pick the image variant closest to this width for every
        // thumbnail.
        this.imageWidth = NetworkUtils.getImageWidth(activity);
        this.listener = listener;
        this.videos = videos;
        inflater = LayoutInflater.from(activity);
    }

    public @NonNull
    VideoViewHolder createVideoViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_video_item, parent, false);
        return new VideoViewHolder(view, listener);
    }

    /**
     * Picks the image variant closest to imageWidth and binds it along with the title, replacing
     * whatever the recycled cell showed before.
     */
    public void bindVideoViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoPost item = videos.get(position);

        if (item.images != null && !item.images.isEmpty()) {
            ImageLoader.loadImage(fragment, ImageLoader.selectClosestVariant(item.images, imageWidth).url, holder.image);
        } else {
            // No images: loading none clears the recycled holder's previous thumbnail.
            ImageLoader.loadImage(fragment, null, holder.image);
        }

        holder.titleText.setText(item.title);
    }

    @Override
    public int getItemCount() {
        if (videos == null) return 0;
        return videos.size();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list, which is why taps are
     * filtered for NO_POSITION before they get here.
     */
    public VideoPost getVideo(int position) {
        return videos.get(position);
    }

    /**
     * The old list is diffed against the new one before the field is replaced, and dispatch comes
     * after, so the notifications match what getItemCount and the binds read.
     */
    public void setVideos(ArrayList<VideoPost> videos) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new VideoPost.VideoPostDiffCallback(this.videos, videos));
        this.videos = videos;
        diff.dispatchUpdatesTo(this);
    }




}
