/*
 * Models a news post for lists and detail screens, built from JSON, from an id and title alone, or
 * from a Parcel. Both JSON constructors read the same keys, but one takes every category from the
 * JSON, while the other stores a given category and requires the view and comment counts. At most
 * one of ytId and video is filled, chosen by video_type. Equality goes by title, not by the
 * inherited id.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post extends Identifiable implements Parcelable {

    public String title;
    public String url;
    public String summary;
    public String content;
    public ArrayList<ImageItem> images;
    public long publishedAt;
    public long modifiedAt;
    public Category[] categories;
    public int views;
    public int comments;
    public String author;
    public String videoType;   // "video_type" // empty by default
    public String ytId;         // "yt_id"
    public String video;        // "video"
    public boolean gallery;     // "gallery"
    public ArrayList<ImageItem> attachments;

    // a post holding only an id and a title; every other field is empty
    public Post(long id, String title) {
        super(id);
        this.title = title;
        this.url = "";
        this.summary = "";
        this.content = "";
        this.publishedAt = 0L;
        this.modifiedAt = 0L;
        this.views = 0;
        this.comments = 0;
        this.author = "";
        this.videoType = "";
        this.ytId = "";
        this.video = "";
        this.gallery = false;
        // Collections and the categories array are empty rather than null, so getCategoryNames
        // returns an empty string and the parcel writes still work for this post.
        this.images = new ArrayList<>();
        this.categories = new Category[0];
        this.attachments = new ArrayList<>();
    }

    public Post(JSONObject articleJson) throws JSONException {
        super(articleJson.getLong("post_id"));

        this.title = articleJson.getString("post_title");
        this.url = articleJson.getString("post_url");
        this.summary = articleJson.getString("post_summary");
        this.content = articleJson.optString("post_content", "");
        // published is multiplied by 1000 while modified is kept as read, so a published value of
        // 1500000000 is stored as 1500000000000.
        this.publishedAt = articleJson.getLong("published") * 1000;
        this.modifiedAt = articleJson.getLong("modified");
        // optInt gives 0 when post_views or post_comments is missing or not numeric, so these
        // counts never abort parsing here.
        this.views = articleJson.optInt("post_views");
        this.comments = articleJson.optInt("post_comments");
        this.author = articleJson.optString("author", "");
        this.videoType = articleJson.optString("video_type", "");
        // The match ignores case. "CDN" keeps the video URL and clears ytId, "YOUTUBE" keeps yt_id
        // and clears video, and any other type, including an empty one, clears both.
        if (videoType.equalsIgnoreCase("cdn")) {
            this.ytId = "";
            this.video = articleJson.optString("video", "");
        } else if (videoType.equalsIgnoreCase("Youtube")) {
            this.ytId = articleJson.optString("yt_id", "");
            this.video = "";
        } else {
            this.ytId = "";
            this.video = "";
        }
        // Only a gallery value of 1 sets the flag. A missing key reads as 0, and a value of 2 also
        // gives false.
        this.gallery = articleJson.optInt("gallery") == 1;

        this.images = new ArrayList<>();
        JSONObject imagesJson = articleJson.getJSONObject("post_images");
        Iterator<String> keys = imagesJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray arr = imagesJson.optJSONArray(key);
            if (arr != null) {
                this.images.add(new ImageItem(arr));
            }
        }

        JSONArray categoriesJson = articleJson.getJSONArray("categories");
        // Every category in the JSON is kept, in order, and an empty array gives an empty
        // categories array.
        this.categories = new Category[categoriesJson.length()];
        for (int i = 0; i < this.categories.length; i++) {
            this.categories[i] = new Category(categoriesJson.getJSONObject(i));
        }

        // attachments is optional and the list stays empty when it is absent. Each string entry
        // becomes an ImageItem built with two zero arguments.
        JSONArray attachmentsJson = articleJson.optJSONArray("attachments");
        this.attachments = new ArrayList<>();
        if (attachmentsJson != null) {
            for (int i = 0; i < attachmentsJson.length(); i++) {
                this.attachments.add(new ImageItem(attachmentsJson.getString(i), 0, 0));
            }
        }
    }

    /**
     * Uses the given category instead of the categories key, which is not read here. Unlike the
     * other JSON constructor, a missing post_views or post_comments throws JSONException.
     */
    public Post(JSONObject articleJson, Category category) throws JSONException {
        super(articleJson.getLong("post_id"));

        this.title = articleJson.getString("post_title");
        this.url = articleJson.getString("post_url");
        this.summary = articleJson.getString("post_summary");
        this.content = articleJson.optString("post_content", "");
        this.publishedAt = articleJson.getLong("published") * 1000;
        this.modifiedAt = articleJson.getLong("modified");
        this.views = articleJson.getInt("post_views");
        this.comments = articleJson.getInt("post_comments");
        this.author = articleJson.optString("author", "");
        this.videoType = articleJson.optString("video_type", "");
        if (articleJson.optString("video_type", "").equalsIgnoreCase("cdn")) {
            this.ytId = "";
            this.video = articleJson.optString("video", "");
        } else if (articleJson.optString("video_type", "").equalsIgnoreCase("Youtube")) {
            this.ytId = articleJson.optString("yt_id", "");
            this.video = "";
        } else {
            this.ytId = "";
            this.video = "";
        }
        this.gallery = articleJson.optInt("gallery") == 1;

        this.images = new ArrayList<>();
        JSONObject imagesJson = articleJson.getJSONObject("post_images");
        Iterator<String> keys = imagesJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray arr = imagesJson.optJSONArray(key);
            if (arr != null) {
                this.images.add(new ImageItem(arr));
            }
        }

        // The array always has exactly one slot, so getCategoryNames returns just that category's
        // name.
        this.categories = new Category[1];
        for (int i = 0; i < this.categories.length; i++) {
            this.categories[i] = category;
        }

        JSONArray attachmentsJson = articleJson.optJSONArray("attachments");
        this.attachments = new ArrayList<>();
        if (attachmentsJson != null) {
            for (int i = 0; i < attachmentsJson.length(); i++) {
                this.attachments.add(new ImageItem(attachmentsJson.getString(i), 0, 0));
            }
        }
    }

    /**
     * Appends each name with a comma and space, then cuts the last two characters: "Local" and
     * "Sports" give "Local, Sports", and no categories give an empty string.
     */
    public String getCategoryNames() {
        StringBuilder sb = new StringBuilder();
        for (Category c : this.categories) {
            sb.append(c.name).append(", ");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Two posts are equal when their titles match, whatever their ids. This replaces the id
        // check from Identifiable.
        if (o instanceof Post) {
            Post post = (Post) o;
            return this.title.equals(post.title);
        } else {
            return false;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; gallery comes back true only
     * from a stored 1.
     */
    private Post(Parcel in) {
        super(in.readLong());
        this.title = in.readString();
        this.url = in.readString();
        this.summary = in.readString();
        this.content = in.readString();
        this.images = in.createTypedArrayList(ImageItem.CREATOR);
        this.publishedAt = in.readLong();
        this.modifiedAt = in.readLong();
        this.categories = in.createTypedArray(Category.CREATOR);
        this.views = in.readInt();
        this.comments = in.readInt();
        this.author = in.readString();
        this.videoType = in.readString();
        this.ytId = in.readString();
        this.video = in.readString();
        this.gallery = in.readInt() == 1;
        this.attachments = in.createTypedArrayList(ImageItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.summary);
        dest.writeString(this.content);
        dest.writeTypedList(this.images);
        dest.writeLong(this.publishedAt);
        dest.writeLong(this.modifiedAt);
        dest.writeTypedArray(this.categories, flags);
        dest.writeInt(this.views);
        dest.writeInt(this.comments);
        dest.writeString(this.author);
        dest.writeString(this.videoType);
        dest.writeString(this.ytId);
        dest.writeString(this.video);
        dest.writeInt(this.gallery ? 1 : 0);
        dest.writeTypedList(this.attachments);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
