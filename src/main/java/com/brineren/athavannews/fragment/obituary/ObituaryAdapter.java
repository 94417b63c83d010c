/*
 * Binds a list of Obituary records to RecyclerView rows, each showing a round photo and five lines
 * of text. The fragment passes in the list and a click listener. onCreateViewHolder and
 * onBindViewHolder hand off to typed helpers. Each holder forwards taps together with its own
 * views, so the caller can animate those views into the next screen. The border width and the
 * target image width are worked out once in the constructor from display metrics and reused on
 * every bind.
 */
package com.brineren.athavannews.fragment.obituary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.Obituary;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;

import java.util.ArrayList;

public class ObituaryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, and the adapter never changes it.
     * getItemCount and getItem therefore follow whatever that list holds.
     */
    private final ArrayList<Obituary> items;
    private final OnItemClickListener listener;

    /**
     * Two dp converted to pixels for the photo border; at a display density of 3.0 this gives 6.0
     * px.
     */
    private final float borderWidth;
    /**
     * Read once from NetworkUtils and used on every bind to choose among an obituary's image
     * variants.
     */
    private final int imageWidth;

    public interface OnItemClickListener {
        /**
         * Gets the adapter position and the row's own views, so the caller can use those views as
         * shared elements.
         */
        void onItemClick(int position, ImageView photo, TextView name, TextView time, TextView birthPlace, TextView lived);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place that makes holders for this
        // adapter.
        bindHolder((ObituaryViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ObituaryAdapter(Activity activity, ArrayList<Obituary> items, OnItemClickListener listener) {
        context = activity;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;

        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
        imageWidth = NetworkUtils.getImageWidth(activity);
    }

    @NonNull
    public ObituaryViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new ObituaryViewHolder(inflater.inflate(R.layout.list_obituary_item, parent, false), listener);
    }

    public void bindHolder(@NonNull ObituaryViewHolder holder, int position) {
        Obituary obituary = items.get(position);

        // Cover Image
        if (obituary.images != null && !obituary.images.isEmpty()) {
            // Picks one variant from the list using imageWidth and loads its url.
            String imageUrl = ImageLoader.selectClosestVariant(obituary.images, imageWidth).url;

            ImageLoader.loadCircleImage(holder.photo, imageUrl, holder.photo, Color.parseColor("#b8b8b8"),
                    borderWidth, 20, 23);
        } else {
            // Rows without images load none, which clears an earlier row's photo from a recycled
            // holder.
            ImageLoader.loadImage(holder.photo, null, holder.photo);
        }

        holder.name.setText(obituary.title);
        // Each text line fills a string resource's format arguments with raw field values; only
        // the published date goes through FormatUtil first.
        holder.time.setText(context.getString(R.string.obituary_time_format, obituary.birthDate, obituary.deathDate));
        holder.birthPlace.setText(context.getString(R.string.birth_place_s, obituary.bornPlace));
        holder.lived.setText(context.getString(R.string.lived_s, obituary.livePlace));
        holder.published.setText(context.getString(R.string.published_1_s_work_2_s, FormatUtil.formatDate(obituary.published), obituary.kiriyai));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Obituary getItem(int position) {
        return items.get(position);
    }

    static class ObituaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        TextView name, time, birthPlace, lived, published;
        OnItemClickListener listener;

        ObituaryViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);

            photo = itemView.findViewById(R.id.imageViewPhoto);
            name = itemView.findViewById(R.id.textViewName);
            time = itemView.findViewById(R.id.textViewTime);
            birthPlace = itemView.findViewById(R.id.textViewBirthPlace);
            lived = itemView.findViewById(R.id.textViewLived);
            published = itemView.findViewById(R.id.textViewPublished);

            // The whole row is the tap target, not only the photo or the name.
            itemView.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row is no longer in the
            // adapter; such a tap is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(getAdapterPosition(), photo, name, time, birthPlace, lived);
        }
    }
}
