/*
 * Builds a news article from a JSON object and carries it between Android components as a
 * Parcelable. The JSON constructor requires every scalar key and keeps only the first category.
 * The images come from post_images, where only array values count. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, or every later field comes back
 * shifted.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Parcelable {
    public long postId;
    public String title;
    public String url;
    public String summary;
    public ArrayList<ImageItem> images;
    public long publishedAt;
    public long modifiedAt;
    public Category category;
    public String video;
    public String gallery;
    public String newsType;

    public Article(JSONObject articleJson) throws JSONException {
        this.postId = articleJson.getLong("post_id");
        this.title = articleJson.getString("post_title");
        this.url = articleJson.getString("post_url");
        this.summary = articleJson.getString("post_summary");

        // Each value of post_images that is a JSON array becomes one ImageItem. Strings, objects
        // and other values are skipped, so the list may end up empty, but a missing post_images
        // key throws JSONException.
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

        this.publishedAt = articleJson.getLong("published");
        this.modifiedAt = articleJson.getLong("modified");
        JSONArray categoriesJson = articleJson.getJSONArray("categories");
        // Only the first category is kept, and an empty categories array throws JSONException. The
        // id is read as a string and parsed, so a non-numeric id such as "abc" throws
        // NumberFormatException from Long.parseLong.
        this.category = new Category(Long.parseLong(categoriesJson.getJSONObject(0).getString("id")), categoriesJson.getJSONObject(0).getString("name"));
        this.video = articleJson.getString("video");
        this.gallery = articleJson.getString("gallery");
        this.newsType = articleJson.getString("news_type");
    }

    protected Article(Parcel in) {
        this.postId = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.summary = in.readString();
        this.images = in.createTypedArrayList(ImageItem.CREATOR);
        this.publishedAt = in.readLong();
        this.modifiedAt = in.readLong();
        // Unwraps the one-element list written by writeToParcel. Each read here mirrors a write
        // there, field for field.
        this.category = in.createTypedArrayList(Category.CREATOR).get(0);
        this.video = in.readString();
        gallery = in.readString();
        newsType = in.readString();
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.postId);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.summary);
        dest.writeTypedList(this.images);
        dest.writeLong(this.publishedAt);
        dest.writeLong(this.modifiedAt);
        // the category is read back as a single-element typed list
        dest.writeTypedList(Collections.singletonList(this.category));
        dest.writeString(this.video);
        dest.writeString(this.gallery);
        dest.writeString(this.newsType);
    }
}
