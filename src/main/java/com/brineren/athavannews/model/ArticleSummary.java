/*
 * Keeps only the post id and title of an article; both keys are required, so a missing one throws
 * JSONException.
 */
package com.brineren.athavannews.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleSummary {
    public long postId;
    public String title;

    public ArticleSummary(JSONObject articleJson) throws JSONException {
        this.postId = articleJson.getLong("post_id");
        this.title = articleJson.getString("post_title");
    }
}
