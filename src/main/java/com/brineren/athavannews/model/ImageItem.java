/*
 * Holds one image variant's URL and pixel size and passes it between components as a Parcelable,
 * built from a JSON array or from plain values.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One size variant of an image: its URL and pixel size (0 by 0 when unknown).
 */
public class ImageItem implements Parcelable {
    public String url;
    public int width;
    public int height;

    /**
     * From one value of "post_images": [url, width, height, ...]; further values are ignored.
     */
    public ImageItem(JSONArray values) throws JSONException {
        // JSONException is thrown when the array has fewer than three values or a value has the
        // wrong type.
        this(values.getString(0), values.getInt(1), values.getInt(2));
    }

    public ImageItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads url, width and height in the order writeToParcel writes them; changing one order
     * without the other misreads the parcel.
     */
    private ImageItem(Parcel in) {
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
