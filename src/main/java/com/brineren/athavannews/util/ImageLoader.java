package com.brineren.athavannews.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.brineren.athavannews.model.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Glide image loading; each overload ties the load to the lifecycle of what it is given.
 */
public class ImageLoader {

    /**
     * Glide.with(Context), with(Fragment) and with(View) each tie the request to the lifecycle of
     * what they are given.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).into(imageView);
    }

    public static void loadImage(View view, String url, ImageView imageView) {
        Glide.with(view).load(url).into(imageView);
    }

    /**
     * Loads the image at the ImageView's size, cropped to a circle with a border of the given
     * colour and width in pixels. The two trailing ints are not a size: every caller passes 20, 23
     * alike for photos of different sizes, so they are not used.
     */
    public static void loadCircleImage(View view, String url, ImageView imageView, int borderColor,
                                       float borderWidth, int unused1, int unused2) {
        // The transformation's equals and cache key include colour and width, so each border gets
        // its own cache entry.
        Glide.with(view).load(url)
                .apply(RequestOptions.bitmapTransform(new CircleBorderTransformation(borderColor, borderWidth)))
                .into(imageView);
    }

    /** The variant whose width is nearest the given size, or null when there is none. */
    public static ImageItem selectClosestVariant(ArrayList<ImageItem> images, int size) {
        ImageItem closest = null;
        for (ImageItem image : images) {
            // Strict less-than keeps the first of tied variants: for size 300, widths 200 and 400
            // give the 200 one. An empty list gives null.
            if (closest == null || Math.abs(image.width - size) < Math.abs(closest.width - size)) {
                closest = image;
            }
        }
        return closest;
    }

    private static class CircleBorderTransformation extends BitmapTransformation {
        private final int color;
        private final float width;

        CircleBorderTransformation(int color, float width) {
            this.color = color;
            this.width = width;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // circleCrop returns a square bitmap, so its width serves as the diameter.
            Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(width);
            float radius = circle.getWidth() / 2f;
            // The stroke is centred on the path, so the radius is shrunk by half the width to keep
            // the border inside. For example, radius 50 and width 4 draws at 48 and covers 46 to
            // 50.
            new Canvas(circle).drawCircle(radius, radius, radius - width / 2, paint);
            return circle;
        }

        @Override
        public boolean equals(Object o) {
            // equals, hashCode and updateDiskCacheKey must all use the same fields, or Glide's
            // memory and disk caches mix up borders.
            return o instanceof CircleBorderTransformation && ((CircleBorderTransformation) o).color == color
                    && ((CircleBorderTransformation) o).width == width;
        }

        @Override
        public int hashCode() {
            return 31 * color + Float.floatToIntBits(width);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(("CircleBorder" + color + ":" + width).getBytes(CHARSET));
        }
    }
}
