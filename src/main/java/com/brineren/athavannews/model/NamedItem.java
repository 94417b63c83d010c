/*
 * Pairs an id with a display title, readable from JSON or from a Parcel. toString returns the
 * title, so converting the item to a string yields that title.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedItem extends Identifiable implements Parcelable {
    public String title;

    public NamedItem(long id, String title) {
        super(id);
        this.title = title;
    }

    public NamedItem(JSONObject itemJson) throws JSONException {
        super(itemJson.getLong("id"));
        this.title = itemJson.getString("title");
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // Replaces the id-based equality of Identifiable: two items with the same title are equal
        // even when their ids differ. This title test is what the diff callback's content check
        // sees.
        if (o instanceof NamedItem) {
            NamedItem item = (NamedItem) o;
            return this.title.equals(item.title);
        } else {
            return false;
        }
    }

    /**
     * Reads the id before the title, the same order writeToParcel writes them.
     */
    private NamedItem(Parcel in) {
        super(in.readLong());
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
    }

    public static final Creator<NamedItem> CREATOR = new Creator<NamedItem>() {
        @Override
        public NamedItem createFromParcel(Parcel in) {
            return new NamedItem(in);
        }

        @Override
        public NamedItem[] newArray(int size) {
            return new NamedItem[size];
        }
    };
}
