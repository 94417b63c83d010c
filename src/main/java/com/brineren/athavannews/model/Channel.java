/*
 * Reads one live channel entry from JSON. All four keys are required, so any missing one throws
 * JSONException and no Channel is made.
 */
package com.brineren.athavannews.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    public long channelId;
    public String name;
    public String stbImageUrl;
    public String liveStreamingUrl;

    public Channel(JSONObject itemJson) throws JSONException {
        this.channelId = itemJson.getLong("channel_id");
        this.name = itemJson.getString("name");
        this.stbImageUrl = itemJson.getString("stb_image_url");
        this.liveStreamingUrl = itemJson.getString("live_streaming_url");
    }
}
