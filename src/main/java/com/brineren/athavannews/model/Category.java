/*
 * Names a post category by a numeric id and a name, and lets it travel in a Parcel. It can be
 * built from a JSON object, whose id must be readable as a long, or directly from values. The
 * parcel form writes the id and then the name, and reads them back in that order.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
    public long id;
    public String name;

    public Category(JSONObject categoryJson) throws JSONException {
        this.id = categoryJson.getLong("id");
        this.name = categoryJson.getString("name");
    }

    public Category(long id, String name) {
        this.id = id;
        this.name = name;
    }

    private Category(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
