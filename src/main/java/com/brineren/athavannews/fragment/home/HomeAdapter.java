/*
 * Feeds one vertical RecyclerView with a mixed list of Identifiable entries, choosing a row kind
 * from each entry's runtime class: a NamedItem becomes a category header, a Section becomes a
 * banner ad row, and any other entry is bound as a Post news row. getItemViewType picks the type
 * code, onCreateViewHolder builds the matching holder, and onBindViewHolder works out the type
 * again so it can cast the holder and call the matching bind method. Taps reach the owner as
 * adapter positions through HomeAdapterListener, and the owner turns them back into entries with
 * getNewsItem or getCategoryItem. setItems and addItems replace the list and let DiffUtil send
 * fine-grained change notifications.
 */
package com.brineren.athavannews.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.brineren.athavannews.model.NamedItem;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.model.Section;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Fragment fragment;
    /**
     * The adapter keeps the list reference the caller passed in, and the methods here replace it
     * rather than modify it, so the previous list stays intact for diffing.
     */
    private ArrayList<Identifiable> items;
    private final HomeAdapterListener listener;
    private final LayoutInflater inflater;
    /**
     * Target width, computed once from the activity, that selectClosestVariant uses to pick which
     * image variant each post shows.
     */
    private final int imageWidth;

    HomeAdapter(Activity activity, Fragment fragment, ArrayList<Identifiable> data, HomeAdapterListener listener) {
        context = activity;
        this.fragment = fragment;
        // The fragment is kept only to pass to ImageLoader, and the activity serves both as the
        // Context and as the source of the inflater and the image width.
        imageWidth = NetworkUtils.getImageWidth(activity);
        items = data;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Type codes 1 (category header), 2 (news) and 3 (ad) are shared with onCreateViewHolder and
     * onBindViewHolder, so a change to one code must be made in all three places.
     */
    public int getItemViewType (int position) {
        if (items.get(position) instanceof NamedItem) {
            return 1;
        } else if (items.get(position) instanceof Section) {
            return 3;
        } else return 2;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View categoryItem = inflater.inflate(R.layout.list_home_category_item, parent, false);
                return new CategoryViewHolder(categoryItem, listener);
            case 3:
                // The ad row is an AdView built in code rather than inflated, and its ad unit and
                // size are only set when the row is bound.
                return new AdViewHolder(new AdView(context));
            // Type 2 and any unknown code both get the news layout.
            default:
                View view = inflater.inflate(R.layout.list_news_item, parent, false);
                return new NewsViewHolder(view, listener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the current entry, so each cast matches the holder
        // class that onCreateViewHolder built for that code.
        switch (getItemViewType(position)) {
            case 1:
                bindCategoryViewHolder((CategoryViewHolder)holder, position);
                break;
            case 3:
                bindAdViewHolder((AdViewHolder)holder, position);
                break;
            case 2:
            default:
                bindNewsViewHolder((NewsViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ImageView typeIcon;
        final TextView headerText;
        final TextView timeText;
        final HomeAdapterListener listener;

        NewsViewHolder(View itemView, HomeAdapterListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.imageViewImage);
            typeIcon = itemView.findViewById(R.id.imageViewType);
            headerText = itemView.findViewById(R.id.textViewHeader);
            timeText = itemView.findViewById(R.id.textViewTimeCategory);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) during layout changes; such a tap is
            // ignored, since getNewsItem would throw.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(getAdapterPosition(), image, headerText);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final View indicator;
        final HomeAdapterListener listener;

        CategoryViewHolder(View itemView, HomeAdapterListener listener) {
            super(itemView);
            titleText = itemView.findViewById(R.id.textViewCategory);
            indicator = itemView.findViewById(R.id.imageViewClickableIndicator);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Headers with id 0 hide the indicator in binding, which makes them not clickable; a tap
            // while the position is NO_POSITION (-1) is ignored too.
            if(indicator.getVisibility() == View.VISIBLE && getAdapterPosition() != RecyclerView.NO_POSITION){
                listener.onCategoryClick(getAdapterPosition());
            }
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        final AdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder passes a new AdView as the holder's root
            // view.
            adView = (AdView)itemView;
        }
    }

    /**
     * Both visibility branches are set on every bind because holders are recycled, so a header
     * that showed an indicator can be reused for an id-0 header.
     */
    private void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
        NamedItem item = (NamedItem) items.get(position);
        if (item.id == 0L) {
            holder.indicator.setVisibility(View.GONE);
        } else {
            holder.indicator.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(item.title);
    }

    /**
     * Every view is set on each bind, including the clearing branches, so nothing from a recycled
     * row's earlier post carries over.
     */
    private void bindNewsViewHolder(NewsViewHolder holder, int position) {
        Post item = (Post)items.get(position);
        if (item.images != null && !item.images.isEmpty()) {
            ImageLoader.loadImage(fragment, ImageLoader.selectClosestVariant(item.images, imageWidth).url, holder.image);
        } else {
            // No images: loading none clears the recycled holder's previous image.
            ImageLoader.loadImage(fragment, null, holder.image);
        }

        // These "Home" transition names are built the same way HomeFragment builds the names it
        // passes to makeSceneTransitionAnimation, and that match is what links this row's image
        // and title to the detail screen.
        ViewCompat.setTransitionName(holder.image, FormatUtil.buildImageTransitionName(item, "Home"));
        ViewCompat.setTransitionName(holder.headerText, FormatUtil.buildTitleTransitionName(item, "Home"));

        holder.headerText.setText(item.title);
        holder.timeText.setText(FormatUtil.buildTagLine(context, item,null));
        // The video badge is checked first, so a post with a non-empty videoType that is also a
        // gallery shows only the video icon.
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

    /**
     * The Section's title is used as the ad unit id, and a fresh ad request is made on every bind,
     * including each time a recycled ad row is bound again.
     */
    private void bindAdViewHolder(AdViewHolder holder, int position) {
        Section item = (Section) items.get(position);
        holder.adView.setAdUnitId(item.title);
        holder.adView.setAdSize(AdSize.SMART_BANNER);
        holder.adView.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The diff runs between the old and new lists before the field is swapped, and dispatch comes
     * after the swap, so the notifications describe the list that getItemCount and the binds now
     * read.
     */
    public void setItems(ArrayList<Identifiable> items) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new Identifiable.IdentifiableDiffCallback<>(this.items, items));
        this.items = items;
        diff.dispatchUpdatesTo(this);
    }

    /**
     * Appends by copying rather than by modifying the current list, so the diff can still compare
     * the old contents; with 10 current and 5 new entries the result has 15, with the new ones at
     * positions 10 to 14.
     */
    public void addItems(ArrayList<Identifiable> items) {
        ArrayList<Identifiable> result = new ArrayList<>(this.items);
        result.addAll(items);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new Identifiable.IdentifiableDiffCallback<>(this.items, result));
        this.items = result;
        diff.dispatchUpdatesTo(this);
    }

    /**
     * Returns null for header and ad rows, which lets a tap whose position now points at a
     * non-Post row be skipped; positions outside the list still throw from ArrayList.get.
     */
    public @Nullable
    Post getNewsItem(int position) {
        if (items.get(position) instanceof Post) {
            return (Post)items.get(position);
        }
        return null;
    }

    /**
     * Returns null when the entry at that position is not a NamedItem header.
     */
    public NamedItem getCategoryItem(int position) {
        if (items.get(position) instanceof NamedItem) {
            return (NamedItem) items.get(position);
        }
        return null;
    }

    /**
     * Both callbacks pass adapter positions that the owner resolves through getNewsItem or
     * getCategoryItem, and onItemClick also passes the row's image and title views as shared
     * elements.
     */
    public interface HomeAdapterListener {
        void onItemClick(int position, ImageView imageView, TextView titleView);
        void onCategoryClick(int position);
    }
}
