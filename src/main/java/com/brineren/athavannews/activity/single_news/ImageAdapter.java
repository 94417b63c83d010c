/*
 * Shows a list of ImageItem entries in a RecyclerView, one ImageView per row, and loads each row's
 * url through ImageLoader. Each holder sends taps to the shared ImageClickListener with the tapped
 * adapter position and its ImageView. getImage lets the caller look up the item at that position.
 */
package com.brineren.athavannews.activity.single_news;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.util.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Receives the adapter position of a tapped image together with the ImageView that shows it,
     * so the caller can act on that exact view.
     */
    public interface ImageClickListener {
        void onImageClick(int position, ImageView imageView);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ArrayList<ImageItem> images;
    private final ImageClickListener listener;

    public ImageAdapter(Activity activity, ArrayList<ImageItem> images, ImageClickListener listener) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.images = images;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated row goes straight to the holder, which casts it to ImageView, so
        // list_images must have an ImageView as its root.
        return new ImageViewHolder(inflater.inflate(R.layout.list_images, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ImageItem image = images.get(position);

        ImageLoader.loadImage(activity, image.url, holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    public ImageItem getImage(int position) {
        return images.get(position);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView imageView;

        final ImageClickListener listener;

        ImageViewHolder(View itemView, ImageClickListener listener) {
            super(itemView);

            imageView = (ImageView) itemView;

            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() may be NO_POSITION (-1) during layout changes; such a tap is
            // ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onImageClick(getAdapterPosition(), imageView);
        }
    }
}
