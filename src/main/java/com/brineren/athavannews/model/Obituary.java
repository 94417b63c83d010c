/*
 * Builds an obituary record from a JSON object and passes it between components as a Parcelable.
 * Every key except post_content is required and throws JSONException when absent. The images come
 * from post_images, where only array values count. The Parcel form stores images second, right
 * after the id, and the Parcel constructor reads them back in exactly that order.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Obituary implements Parcelable {
    public long postId;
    public ArrayList<ImageItem> images;
    public String title;
    public String url;
    public String birthDate;
    public String deathDate;
    public String bornPlace;
    public String livePlace;
    public String content;
    public long published;
    public String kiriyai;

    public Obituary(JSONObject articleJson) throws JSONException {
        this.postId = articleJson.getLong("post_id");
        this.title = articleJson.getString("post_title");
        this.url = articleJson.getString("post_url");
        this.birthDate = articleJson.getString("birth_date");
        this.deathDate = articleJson.getString("death_date");
        this.bornPlace = articleJson.getString("born_place");
        this.livePlace = articleJson.getString("live_place");
        // The default keeps a missing post_content from aborting the whole record, unlike the
        // getString calls around it.
        this.content = articleJson.optString("post_content", "");
        this.published = articleJson.getLong("published");
        this.kiriyai = articleJson.getString("kiriyai");

        // A missing post_images object throws JSONException. Inside it, only array values become
        // ImageItem entries, so a map holding only strings gives an empty list.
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
    }

    /**
     * The field order here must match writeToParcel, where images follow the id rather than coming
     * last as in the JSON constructor.
     */
    protected Obituary(Parcel in) {
        this.postId = in.readLong();
        this.images = in.createTypedArrayList(ImageItem.CREATOR);
        this.title = in.readString();
        this.url = in.readString();
        this.birthDate = in.readString();
        this.deathDate = in.readString();
        this.bornPlace = in.readString();
        this.livePlace = in.readString();
        this.content = in.readString();
        this.published = in.readLong();
        this.kiriyai = in.readString();
    }

    public static final Creator<Obituary> CREATOR = new Creator<Obituary>() {
        @Override
        public Obituary createFromParcel(Parcel in) {
            return new Obituary(in);
        }

        @Override
        public Obituary[] newArray(int size) {
            return new Obituary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.postId);
        dest.writeTypedList(this.images);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.birthDate);
        dest.writeString(this.deathDate);
        dest.writeString(this.bornPlace);
        dest.writeString(this.livePlace);
        dest.writeString(this.content);
        dest.writeLong(this.published);
        dest.writeString(this.kiriyai);
    }
}
