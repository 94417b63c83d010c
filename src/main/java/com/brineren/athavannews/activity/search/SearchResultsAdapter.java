/*
 * Binds a list of posts to article rows for the search screen, loading each row's image, title,
 * tag line and a video or photo badge. Each row's image and title get transition names built from
 * the item with the "SearchPosts" prefix. A row tap hands the row's position and those two views
 * to the click listener, which uses them to start a shared-element transition. The list is
 * replaced through a diff in updateItems or emptied in place by clearItems.
 */
package com.brineren.athavannews.activity.search;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.Identifiable;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder> {

    /**
     * Receives the views as well as the position so the caller can pair them for a shared-element
     * transition.
     */
    public interface OnItemClickListener {

        public void onItemClick(int position, ImageView imageView, TextView headerTextView);
    }

    static class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView image;
        final ImageView typeIcon;
        final TextView header;
        final TextView timeCategory;
        final OnItemClickListener itemClickListener;

        SearchResultViewHolder(View itemView, OnItemClickListener clickListener) {

            super(itemView);

            image = (ImageView)itemView.findViewById(R.id.imageViewImage);
            typeIcon = (ImageView)itemView.findViewById(R.id.imageViewType);
            header = (TextView)itemView.findViewById(R.id.textViewHeader);
            timeCategory = (TextView)itemView.findViewById(R.id.textViewTimeCategory);
            itemView.setOnClickListener(this);

            this.itemClickListener = clickListener;
        }

        @Override
        public void onClick(View view) {

            // The position can be NO_POSITION during layout changes; such a tap is ignored, since
            // getItem would throw.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                itemClickListener.onItemClick(getAdapterPosition(), image, header);
        }
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final OnItemClickListener itemClickListener;
    /**
     * Read once at construction and used to pick the image variant for every row.
     */
    private final int columnCount;
    /**
     * Not final: updateItems stores the list it is given, so the adapter then shares that list
     * object with the caller.
     */
    private ArrayList<Post> items;

    public SearchResultsAdapter(Activity activity, ArrayList<Post> initialItems, OnItemClickListener clickListener) {

        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = initialItems;
        columnCount = NetworkUtils.getColumnCount(activity);
        this.itemClickListener = clickListener;
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.list_news_item, parent, false);

        return new SearchResultViewHolder(view, this.itemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {

        Post item = items.get(position);

        // Posts with no images load none, which clears the recycled view's previous image.
        if (item.images != null && !item.images.isEmpty()) {
            // Reached only with a non-empty image list, which is passed to selectClosestVariant
            // together with the column count.
            ImageItem image = ImageLoader.selectClosestVariant(item.images, columnCount);
            ImageLoader.loadImage(activity, image.url, holder.image);
        } else {
            ImageLoader.loadImage(activity, null, holder.image);
        }

        String transitionPrefix = "SearchPosts";

        // Names are set on every bind because recycled views still carry the previous item's
        // names.
        ViewCompat.setTransitionName(holder.image, FormatUtil.buildImageTransitionName(item, transitionPrefix));
        ViewCompat.setTransitionName(holder.header, FormatUtil.buildTitleTransitionName(item, transitionPrefix));

        holder.header.setText(item.title);

        holder.timeCategory.setText(FormatUtil.buildTagLine(activity, item, null));

        // Video takes precedence over gallery, so a post that is both shows only the video badge.
        // videoType must not be null, as isEmpty is called on it. The GONE branch hides a badge
        // left over from a recycled row.
        if (!item.videoType.isEmpty()) {
            holder.typeIcon.setImageResource(R.drawable.ic_video);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (item.gallery) {
            holder.typeIcon.setImageResource(R.drawable.ic_photo);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {

        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public void updateItems(ArrayList<Post> newItems) {

        // The diff is computed against the old list before the field is replaced and dispatched
        // after, so the adapter's count already matches the new list when RecyclerView applies the
        // changes. Rows are matched through the Identifiable callback.
        DiffUtil.DiffResult newResult = DiffUtil.calculateDiff(
                new Identifiable.IdentifiableDiffCallback(this.items, newItems));
        this.items = newItems;
        newResult.dispatchUpdatesTo(this);
    }

    public void clearItems() {

        // Empties the current list object in place; with every row removed, a full refresh is
        // issued instead of a diff.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside the list; callers pass positions taken from a bound row.
     */
    public Post getItem(int position) {

        return items.get(position);
    }
}
