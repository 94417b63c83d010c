package com.brineren.athavannews;

import android.app.Application;

import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.RetrofitClient;
import com.brineren.athavannews.model.ArticleSummary;

import java.util.ArrayList;

/**
 * Points the API clients at their base URLs and keeps the ticker headlines that MainActivity
 * loaded, so other screens can show the same ticker.
 */
public class AthavanApplication extends Application {
    /**
     * Null until setItems is called, so callers of getItems must handle null.
     */
    private ArrayList<ArticleSummary> items;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both clients build their Retrofit from this URL on first use, so it is set here before
        // any screen can make a request.
        AuthApiClient.setBaseUrl(getString(R.string.news_api_base_url));
        RetrofitClient.setBaseUrl(getString(R.string.tv_api_base_url));
    }

    public ArrayList<ArticleSummary> getItems() {
        return items;
    }

    public void setItems(ArrayList<ArticleSummary> items) {
        this.items = items;
    }
}
