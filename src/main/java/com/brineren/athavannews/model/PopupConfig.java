/*
 * Holds the settings for a popup, built from values, from a JSON object or from a Parcel. The JSON
 * constructor never throws: each missing key falls back to a default, so an empty object gives an
 * active popup with empty texts. The parcel form stores the flag as one byte followed by five
 * strings, and reads them back in the same order.
 */
package com.brineren.athavannews.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PopupConfig implements Parcelable {

    public boolean popupState;  // "popup_state" - true by default
    public String country;      // "country" - empty by default
    public String terms;        // "terms" - empty by default
    public String bottomLineTag;    // "bottom_line_tag" - empty by default
    public String bottomLineTagOne;    // "bottom_line_tag_1" - empty by default
    public String androidImage; // "android_image_sl" - empty by default

    public PopupConfig(boolean popupState, String country, String terms, String bottomLineTag, String bottomLineTagOne, String androidImage) {
        this.popupState = popupState;
        this.country = country;
        this.terms = terms;
        this.bottomLineTag = bottomLineTag;
        this.bottomLineTagOne = bottomLineTagOne;
        this.androidImage = androidImage;
    }

    public PopupConfig(JSONObject object) {
        // The check ignores case. "true" and "True" give true, a missing key reads as "TRUE", and
        // any other value, such as "false", "1" or "yes", gives false.
        this.popupState = object.optString("popup_state", "TRUE").equalsIgnoreCase("TRUE");
        this.country = object.optString("country", "");
        this.terms = object.optString("terms", "");
        this.bottomLineTag = object.optString("bottom_line_tag", "");
        this.bottomLineTagOne = object.optString("bottom_line_tag_1", "");
        this.androidImage = object.optString("android_image_sl", "");
    }

    protected PopupConfig(Parcel in) {
        // Any nonzero byte means true, which matches the 1 or 0 that writeToParcel writes.
        this.popupState = in.readByte() != 0;
        this.country = in.readString();
        this.terms = in.readString();
        this.bottomLineTag = in.readString();
        this.bottomLineTagOne = in.readString();
        this.androidImage = in.readString();
    }

    public static final Creator<PopupConfig> CREATOR = new Creator<PopupConfig>() {
        @Override
        public PopupConfig createFromParcel(Parcel in) {
            return new PopupConfig(in);
        }

        @Override
        public PopupConfig[] newArray(int size) {
            return new PopupConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.popupState ? (byte) 1 : (byte) 0);
        dest.writeString(this.country);
        dest.writeString(this.terms);
        dest.writeString(this.bottomLineTag);
        dest.writeString(this.bottomLineTagOne);
        dest.writeString(this.androidImage);
    }
}
