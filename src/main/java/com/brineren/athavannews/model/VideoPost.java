/*
 * Models a video post built from explicit values, from JSON or from a Parcel, and adds a DiffUtil
 * callback for lists of them. The JSON constructor reads neither views nor comments, so both stay
 * 0, and it treats video and yt_id as optional. writeToParcel and the Parcel constructor share one
 * field order, with images between ytId and publishedAt.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video post; equality and the diff's item check go by postId alone.
 */
public class VideoPost implements Parcelable {
    public long postId;
    public String title;
    public String url;
    public String video;
    public String ytId;
    public ArrayList<ImageItem> images;
    public long publishedAt;
    public long modifiedAt;
    public int views;
    public int comments;

    /**
     * Keeps the given images list itself rather than a copy, so later changes to that list show
     * through this post.
     */
    public VideoPost(long postId, String title, String url, String video, String ytId, ArrayList<ImageItem> images, long publishedAt, long modifiedAt, int views, int comments) {
        this.postId = postId;
        this.title = title;
        this.url = url;
        this.video = video;
        this.ytId = ytId;
        this.images = images;
        this.publishedAt = publishedAt;
        this.modifiedAt = modifiedAt;
        this.views = views;
        this.comments = comments;
    }

    public VideoPost(JSONObject videoPostJson) throws JSONException {
        this.postId = videoPostJson.getLong("post_id");
        this.title = videoPostJson.getString("post_title");
        this.url = videoPostJson.getString("post_url");
        // optString without a fallback yields an empty string for a missing video or yt_id, so
        // both are non-null after JSON parsing.
        this.video = videoPostJson.optString("video");
        this.ytId = videoPostJson.optString("yt_id");
        // published and modified are stored as read, with no scaling.
        this.publishedAt = videoPostJson.getLong("published");
        this.modifiedAt = videoPostJson.getLong("modified");

        this.images = new ArrayList<>();
        JSONObject imagesJson = videoPostJson.getJSONObject("post_images");
        Iterator<String> keys = imagesJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Unlike the other models, every value in post_images must be an array here. A string
            // or object value throws JSONException and aborts the whole post.
            JSONArray jsonArray = imagesJson.getJSONArray(key);
            this.images.add(new ImageItem(jsonArray));
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof VideoPost) && this.postId == ((VideoPost) o).postId;
    }

    /**
     * Reads in the same order that writeToParcel writes; changing only one side shifts every later
     * field.
     */
    private VideoPost(Parcel in) {
        this.postId = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.video = in.readString();
        this.ytId = in.readString();
        this.images = in.createTypedArrayList(ImageItem.CREATOR);
        this.publishedAt = in.readLong();
        this.modifiedAt = in.readLong();
        this.views = in.readInt();
        this.comments = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.postId);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.video);
        dest.writeString(this.ytId);
        dest.writeTypedList(this.images);
        dest.writeLong(this.publishedAt);
        dest.writeLong(this.modifiedAt);
        dest.writeInt(this.views);
        dest.writeInt(this.comments);
    }

    public static final Creator<VideoPost> CREATOR = new Creator<VideoPost>() {
        @Override
        public VideoPost createFromParcel(Parcel in) {
            return new VideoPost(in);
        }

        @Override
        public VideoPost[] newArray(int size) {
            return new VideoPost[size];
        }
    };

    /**
     * Items are the same by postId; their contents are the same while title and video are.
     */
    public static class VideoPostDiffCallback extends DiffUtil.Callback {
        private final ArrayList<VideoPost> oldItems;
        private final ArrayList<VideoPost> newItems;

        public VideoPostDiffCallback(ArrayList<VideoPost> oldItems, ArrayList<VideoPost> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return newItems.get(newItemPosition).postId == oldItems.get(oldItemPosition).postId;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // A row shows the title and opens the video, so a change in either rebinds it.
            return newItems.get(newItemPosition).title.equals(oldItems.get(oldItemPosition).title)
                    && newItems.get(newItemPosition).video.equals(oldItems.get(oldItemPosition).video);
        }
    }
}
