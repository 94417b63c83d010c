/*
 * Shows one ImageItem full size: newIntent stores the item as a Parcelable extra, and onCreate
 * reads it back, names the image view for the shared-element transition and loads the item's URL
 * into it.
 */
package com.brineren.athavannews.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.util.FormatUtil;
import com.brineren.athavannews.util.ImageLoader;

/**
 * One image full size. The image's transition name is FormatUtil.getImageUrl, as the opening
 * screen names its view.
 */
public class ImageActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGE = "image";

    public static Intent newIntent(Context context, ImageItem item) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(EXTRA_IMAGE, item);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        ImageItem item = getIntent().getParcelableExtra(EXTRA_IMAGE);
        ImageView imageView = findViewById(R.id.imageViewImage);
        // This name must equal the one the opening screen gave its own view, or the shared-element
        // animation has nothing to match; both sides derive it from the item with
        // FormatUtil.getImageUrl.
        ViewCompat.setTransitionName(imageView, FormatUtil.getImageUrl(item));
        ImageLoader.loadImage(this, item.url, imageView);
    }
}
