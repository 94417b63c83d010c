/*
 * Binds a list of related Post items to rows that show a thumbnail, a title, a tag line and a type
 * badge. For each row it picks the image variant closest to a size that is fixed once, from
 * NetworkUtils, in the constructor. Each row's image and title get transition names built from the
 * post with the "RelatedNews" tag. Taps go to RelatedNewsClickListener with the position and the
 * image and title views that carry those names.
 */
package com.brineren.athavannews.activity.single_news;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;

import java.util.ArrayList;

public class RelatedNewsAdapter extends RecyclerView.Adapter<RelatedNewsAdapter.RelatedNewsViewHolder> {

    public interface RelatedNewsClickListener {
        /**
         * Gets the adapter position plus the row's image and title views, which hold the
         * transition names set during binding.
         */
        void onRelatedNewsClick(int adapterPosition, ImageView imageView, TextView titleView);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ArrayList<Post> items;
    private final RelatedNewsClickListener listener;
    /**
     * Size target computed once at construction and reused for every row when choosing among a
     * post's image variants.
     */
    private final int imageSize;

    public RelatedNewsAdapter(Activity activity, ArrayList<Post> items, RelatedNewsClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        imageSize = NetworkUtils.getImageSize(activity);
        inflater = LayoutInflater.from(activity);
    }

    @Override
    @NonNull
    public RelatedNewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RelatedNewsViewHolder(inflater.inflate(R.layout.list_related_news_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RelatedNewsViewHolder holder, int position) {
        Post item = items.get(position);

        // A post without images loads none, which clears the image the recycled holder last
        // showed.
        if (item.images != null && !item.images.isEmpty()) {
            ImageItem image = ImageLoader.selectClosestVariant(item.images, imageSize);

            ImageLoader.loadImage(activity, image.url, holder.imageView);
        } else {
            ImageLoader.loadImage(activity, null, holder.imageView);
        }

        // Names are set on every bind because holders are recycled; without this a reused row
        // would keep the previous post's names.
        ViewCompat.setTransitionName(holder.imageView, FormatUtil.buildImageTransitionName(item, "RelatedNews"));
        ViewCompat.setTransitionName(holder.titleView, FormatUtil.buildTitleTransitionName(item, "RelatedNews"));

        holder.titleView.setText(item.title);
        holder.timeView.setText(FormatUtil.buildTagLine(activity, item, null));

        // A non-empty videoType wins over the gallery flag, so a post that is both shows the video
        // badge. With neither, the badge is GONE, which also hides a badge left on a recycled row.
        if (!item.videoType.isEmpty()) {
            holder.typeView.setImageResource(R.drawable.ic_video);
            holder.typeView.setVisibility(View.VISIBLE);
        } else if (item.gallery) {
            holder.typeView.setImageResource(R.drawable.ic_photo);
            holder.typeView.setVisibility(View.VISIBLE);
        } else {
            holder.typeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Lets the click listener map the position it receives back to its Post.
     */
    public Post getItem(int position) {
        return items.get(position);
    }

    static class RelatedNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final RelatedNewsClickListener listener;

        final ImageView imageView;
        final ImageView typeView;
        final TextView titleView;
        final TextView timeView;

        RelatedNewsViewHolder(View itemView, RelatedNewsClickListener listener) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageViewImage);
            typeView = (ImageView) itemView.findViewById(R.id.imageViewType);
            titleView = (TextView) itemView.findViewById(R.id.textViewHeader);
            timeView = (TextView) itemView.findViewById(R.id.textViewTimeCategory);

            itemView.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION (-1) if the row is mid-change; such a tap is
            // ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onRelatedNewsClick(getAdapterPosition(), imageView, titleView);
        }
    }
}
