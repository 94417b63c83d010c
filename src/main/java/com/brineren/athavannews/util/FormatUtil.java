package com.brineren.athavannews.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.Category;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.model.Obituary;
import com.brineren.athavannews.model.Post;

import java.text.DateFormat;
import java.util.Date;

/**
 * Display texts and shared-element transition names. A transition name must be the same on both
 * screens of a transition and differ between the views of one screen.
 */
public class FormatUtil {

    public interface OnTagClickListener {
        void onTagClick(Category category);
    }

    public static String buildImageTransitionName(Post post, String tag) {
        // The tag keeps names unique when one post appears in two lists of one screen, for example
        // "latest:image:42".
        return tag + ":image:" + post.id;
    }

    public static String buildTitleTransitionName(Post post, String tag) {
        return tag + ":title:" + post.id;
    }

    public static String buildPersonImageName(Obituary obituary) {
        return "obituary:image:" + obituary.postId;
    }

    public static String buildPersonNameElement(Obituary obituary) {
        return "obituary:name:" + obituary.postId;
    }

    public static String buildPersonTimeElement(Obituary obituary) {
        return "obituary:time:" + obituary.postId;
    }

    public static String buildBirthPlaceElement(Obituary obituary) {
        return "obituary:birthPlace:" + obituary.postId;
    }

    public static String buildLivedElement(Obituary obituary) {
        return "obituary:lived:" + obituary.postId;
    }

    /** The transition name of a full-size image. */
    public static String getImageUrl(ImageItem image) {
        return image.url;
    }

    /**
     * "time ago | category, category"; with a listener each category name is a link that reports
     * its category (the TextView needs a LinkMovementMethod).
     */
    public static CharSequence buildTagLine(Context context, Post post, final OnTagClickListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder(formatTimeAgo(context, post.publishedAt));
        text.append(" | ");
        // An empty category array gives just "time ago | ".
        for (int i = 0; i < post.categories.length; i++) {
            final Category category = post.categories[i];
            if (i > 0) {
                text.append(", ");
            }
            // The start is taken before appending, so the span covers exactly the name.
            int start = text.length();
            text.append(category.name);
            if (listener != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onTagClick(category);
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** How long ago the given time in milliseconds was, in minutes, hours or days. */
    public static String formatTimeAgo(Context context, long millis) {
        Resources res = context.getResources();
        // A future time clamps to 0 and reads as just now.
        int minutes = (int) Math.max(0, (System.currentTimeMillis() - millis) / DateUtils.MINUTE_IN_MILLIS);
        if (minutes < 1) {
            return res.getString(R.string.format_just_now);
        } else if (minutes < 60) {
            // The count is passed twice: once to pick the plural form, and once as the format
            // argument.
            return res.getQuantityString(R.plurals.format_minutes_ago, minutes, minutes);
        } else if (minutes < 24 * 60) {
            // Integer division rounds down: 150 minutes gives 2 hours, and 3000 minutes gives 2
            // days below.
            return res.getQuantityString(R.plurals.format_hours_ago, minutes / 60, minutes / 60);
        }
        return res.getQuantityString(R.plurals.format_days_ago, minutes / (24 * 60), minutes / (24 * 60));
    }

    /** The date of a time given in seconds. */
    public static String formatDate(long seconds) {
        // The seconds are converted to milliseconds in long arithmetic. The result uses the
        // default locale and time zone.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(seconds * 1000));
    }
}
