/*
 * Reads one on-demand video entry from JSON. The channel id is passed in by the caller rather than
 * read from the JSON. Every JSON key read here is required.
 */
package com.brineren.athavannews.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoOnDemand {
    public long vodId;
    public String title;
    public String description;
    public String date;
    public String time;
    public String image;
    public long channelId;
    public String tag;

    public VideoOnDemand(JSONObject itemJson, long channelId) throws JSONException {
        this.vodId = itemJson.getLong("vod_id");
        this.title = itemJson.getString("title");
        this.description = itemJson.getString("description");
        this.date = itemJson.getString("date");
        this.time = itemJson.getString("time");
        this.image = itemJson.getString("image");
        this.channelId = channelId;
    }
}
