/*
 * Shows channel logos in a horizontal RecyclerView and marks one row as selected through the row
 * view's selected state. The activity moves that mark with setSelectedPosition. It also looks up
 * the tapped channel with getItem, using the position each holder reports to ChannelClickListener.
 */
package com.brineren.athavannews.activity.tv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.Channel;
import com.brineren.athavannews.util.ImageLoader;

import java.util.ArrayList;

public class TvChannelAdapter extends RecyclerView.Adapter<TvChannelAdapter.ChannelViewHolder> {

    private ArrayList<Channel> channels;
    private ChannelClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Defaults to 0, so the first row is drawn selected before any tap.
     */
    private int selectedPosition;

    public TvChannelAdapter(Context context, ArrayList<Channel> channels, ChannelClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.channels = channels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(inflater.inflate(R.layout.list_tv_channel_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        Channel channel = channels.get(position);
        ImageLoader.loadImage(holder.logoView, channel.stbImageUrl, holder.logoView);
        // Each bind sets the state one way or the other, so a recycled row never keeps the mark
        // from a different position.
        if (selectedPosition == position) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here; getItem has no such check.
        return channels == null ? 0 : channels.size();
    }

    /**
     * Rebinds the old row, then the new one; e.g. moving from 0 to 3 redraws rows 0 and 3. The old
     * index must be notified before it is overwritten.
     */
    public void setSelectedPosition(int selectedPosition) {
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

    public Channel getItem(int position) {
        return channels.get(position);
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView logoView;
        final ChannelClickListener listener;

        ChannelViewHolder(View itemView, ChannelClickListener listener) {
            super(itemView);
            logoView = itemView.findViewById(R.id.imageViewLogo);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) during a pending layout; such a tap
            // is ignored, since getItem(-1) would throw.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onChannelClick(getAdapterPosition());
        }
    }

    public interface ChannelClickListener {
        void onChannelClick(int position);
    }
}
