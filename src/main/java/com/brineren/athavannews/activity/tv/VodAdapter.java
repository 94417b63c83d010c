/*
 * Binds a list of VideoOnDemand items to RecyclerView rows inflated from list_vod_item, showing
 * each item's image, title and time. RecyclerView's onCreateViewHolder and onBindViewHolder hand
 * off to createItemViewHolder and bindItem. Every holder shares the one listener given to the
 * constructor and reports taps as positions, which the caller can turn back into an item with
 * getItem. The list is kept by reference, so changes the caller makes to it are what the adapter
 * reads.
 */
package com.brineren.athavannews.activity.tv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.VideoOnDemand;
import com.brineren.athavannews.util.ImageLoader;

import java.util.ArrayList;

public class VodAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * May be null. getItemCount then reports 0, but getItem and bindItem index it directly.
     */
    private ArrayList<VideoOnDemand> items;
    private OnVodItemClickListener itemClickListener;

    public VodAdapter(Context context, ArrayList<VideoOnDemand> items, OnVodItemClickListener itemClickListener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter has a single row type, so every holder built here is a VodItemViewHolder and
        // viewType plays no part.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made.
        bindItem((VodItemViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        else {
            return items.size();
        }
    }

    @NonNull
    public VodItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VodItemViewHolder(inflater.inflate(R.layout.list_vod_item, parent, false), itemClickListener);
    }

    public void bindItem(@NonNull VodItemViewHolder viewHolder, int position) {
        // RecyclerView passes a position from 0 to getItemCount() - 1, so the lookup stays in
        // range.
        VideoOnDemand item = items.get(position);
        ImageLoader.loadImage(viewHolder.thumbnailView, item.image, viewHolder.thumbnailView);
        viewHolder.nameView.setText(item.title);
        viewHolder.timeView.setText(item.time);
    }

    /**
     * For a position from the click listener, this gives the tapped item. An out-of-range position
     * throws from the list.
     */
    public VideoOnDemand getItem(int position) {
        return items.get(position);
    }

    public interface OnVodItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up its three views once, so each rebind only sets content and does no tree search.
     */
    static class VodItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView thumbnailView;
        final TextView nameView;
        final TextView timeView;

        final OnVodItemClickListener clickListener;

        VodItemViewHolder(View rootView, OnVodItemClickListener clickListener) {
            super(rootView);
            thumbnailView = (ImageView) rootView.findViewById(R.id.imageViewThumbnail);
            nameView = (TextView) rootView.findViewById(R.id.textViewName);
            timeView = (TextView) rootView.findViewById(R.id.textViewTime);
            this.clickListener = clickListener;
            // The whole row, not just one child view, takes the tap.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows moves and inserts made since
            // binding. The listener gets the holder's current adapter position, not the one
            // bindItem was called with. A tap while that is NO_POSITION (-1) is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                clickListener.onItemClick(getAdapterPosition());
        }
    }
}
