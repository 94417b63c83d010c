/*
 * Binds a list of Obituary records to the rows of a RecyclerView, filling one circular photo and
 * five text lines per record. The adapter reads the list it was given directly and does not copy
 * it, so changes to that list only show after the caller notifies the adapter. Each row's holder
 * handles taps. It reports the row position and its photo and text views to the single
 * ObituaryClickListener passed in at construction.
 */
package com.brineren.athavannews.activity.single_obituary;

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

public class ObituaryAdapter extends RecyclerView.Adapter<ObituaryAdapter.ObituaryViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final ObituaryClickListener listener;
    /**
     * The same list object the caller passed in; getItemCount and getItem both read it directly.
     */
    private final ArrayList<Obituary> items;
    private final float borderWidth;
    private final int imageWidth;

    public ObituaryAdapter(Activity activity, ArrayList<Obituary> items, ObituaryClickListener listener) {
        this.context = activity;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        // Two density-independent pixels are converted to pixels once, e.g. 6.0 on a screen with
        // density 3, and this value is passed to every circle image load.
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                activity.getResources().getDisplayMetrics());
        // The width used to pick, among an obituary's images, the variant closest to it; computed
        // once per adapter rather than on each bind.
        this.imageWidth = NetworkUtils.getImageWidth(activity);
    }

    @NonNull
    @Override
    public ObituaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ObituaryViewHolder(inflater.inflate(R.layout.list_obituary_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ObituaryViewHolder holder, int position) {
        Obituary obituary = items.get(position);
        // Rows with no images load none, which clears the photo a recycled holder showed before.
        if (obituary.images != null && !obituary.images.isEmpty()) {
            // Only the single variant chosen for imageWidth is loaded, not every size in the
            // images list.
            ImageLoader.loadCircleImage(holder.photoView,
                    ImageLoader.selectClosestVariant(obituary.images, imageWidth).url, holder.photoView,
                    Color.parseColor("#b8b8b8"), borderWidth, 20, 23);
        } else {
            ImageLoader.loadImage(holder.photoView, null, holder.photoView);
        }
        holder.nameView.setText(obituary.title);
        // The birth and death dates fill the two slots of one format string, in that order.
        holder.timeView.setText(context.getString(R.string.obituary_time_format, obituary.birthDate,
                obituary.deathDate));
        holder.birthPlaceView.setText(context.getString(R.string.birth_place_s, obituary.bornPlace));
        holder.livedView.setText(context.getString(R.string.lived_s, obituary.livePlace));
        // The published value goes through FormatUtil.formatDate before it is placed, while
        // kiriyai is inserted unchanged.
        holder.publishedView.setText(context.getString(R.string.published_1_s_work_2_s,
                FormatUtil.formatDate(obituary.published), obituary.kiriyai));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets the click listener turn the reported adapter position back into the record.
     */
    public Obituary getItem(int position) {
        return items.get(position);
    }

    /**
     * Looks up the row's views once when the holder is created and reuses them on every bind; the
     * whole row view is the click target.
     */
    static class ObituaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView;
        TextView nameView;
        TextView timeView;
        TextView livedView;
        TextView birthPlaceView;
        TextView publishedView;
        ObituaryClickListener listener;

        ObituaryViewHolder(View itemView, ObituaryClickListener listener) {
            super(itemView);
            photoView = itemView.findViewById(R.id.imageViewPhoto);
            nameView = itemView.findViewById(R.id.textViewName);
            timeView = itemView.findViewById(R.id.textViewTime);
            birthPlaceView = itemView.findViewById(R.id.textViewBirthPlace);
            livedView = itemView.findViewById(R.id.textViewLived);
            publishedView = itemView.findViewById(R.id.textViewPublished);

            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending;
            // such a tap is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(getAdapterPosition(), photoView, nameView, timeView, birthPlaceView, livedView);
        }

    }

    /**
     * Implemented by the screen that owns the list. It receives the adapter position plus the
     * tapped row's photo, name, time, birth place and lived views, but not the published view.
     */
    public interface ObituaryClickListener {
        void onItemClick(int position, ImageView imageView, TextView nameView, TextView timeView,
                         TextView birthPlaceView, TextView livedView);
    }
}
