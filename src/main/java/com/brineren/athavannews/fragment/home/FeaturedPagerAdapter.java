/*
 * Builds one featured-story page per Post for a ViewPager. Each page is inflated from
 * list_news_first_item and filled with the image variant nearest the screen width, a video badge,
 * the title and a time-and-category line, then added to the container and returned as its own key
 * object. Taps pass the post, with its image and title views, to ItemClickListener. Those two
 * views carry transition names made from the post and the "Home" tag. setItems swaps the list and
 * notifies the pager.
 */
package com.brineren.athavannews.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;
import com.brineren.athavannews.util.NetworkUtils;

import java.util.ArrayList;

public class FeaturedPagerAdapter extends PagerAdapter {

  private final Context context;
  private final Fragment fragment;
  /**
   * Width from NetworkUtils.getScreenWidth, used as the target when choosing among a post's image
   * variants.
   */
  private final int imageSize;
  private final LayoutInflater inflater;
  private final ItemClickListener listener;
  private ArrayList<Post> items;

  public FeaturedPagerAdapter(Activity activity, Fragment fragment, ArrayList<Post> items, ItemClickListener listener) {
    super();
    this.context = activity;
    this.fragment = fragment;
    this.items = items;
    this.imageSize = NetworkUtils.getScreenWidth(activity);
    this.listener = listener;
    this.inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  @NonNull
  public Object instantiateItem(@NonNull ViewGroup collection, int position) {
    // Inflated without attaching so the page can be added once at the end and returned as its own
    // key, which isViewFromObject then matches by identity.
    View layout = inflater.inflate(R.layout.list_news_first_item, collection, false);
    final Post item = items.get(position);

    final ImageView imageView = layout.findViewById(R.id.imageViewImage);
    TextView textHeader = layout.findViewById(R.id.textViewHeader);
    ViewCompat.setTransitionName(imageView, FormatUtil.buildImageTransitionName(item, "Home"));
    ViewCompat.setTransitionName(textHeader, FormatUtil.buildTitleTransitionName(item, "Home"));

    // Posts with no images leave the ImageView as the layout inflated it.
    if (item.images != null && !item.images.isEmpty()) {
      ImageLoader.loadImage(fragment,
          ImageLoader.selectClosestVariant(item.images, imageSize).url,
          imageView);
    }

    final ImageView imageViewType = layout.findViewById(R.id.imageViewType);
    // videoType must not be null; an empty string means a plain post and hides the badge, and any
    // other value shows the video icon.
    if (!item.videoType.isEmpty()) {
      imageViewType.setImageResource(R.drawable.ic_video);
      imageViewType.setVisibility(View.VISIBLE);
    } else {
      imageViewType.setVisibility(View.GONE);
    }

    textHeader.setText(item.title);

    ((TextView) layout.findViewById(R.id.textViewTimeCategory)).setText(FormatUtil.formatTimeAgo(context, item.publishedAt) + " | " + item.getCategoryNames());

    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the same view objects that got transition names above.
        listener.onItemClick(item, imageView, textHeader);
      }
    });

    collection.addView(layout);
    return layout;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  public void setItems(ArrayList<Post> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // Every page is rebuilt after setItems, so replaced posts show instead of the old pages.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  public interface ItemClickListener {
    void onItemClick(Post post, ImageView imageView, TextView textView);
  }
}
