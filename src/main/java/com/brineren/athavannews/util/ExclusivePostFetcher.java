package com.brineren.athavannews.util;

import com.brineren.athavannews.AppGlobals;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.model.Article;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the exclusive post in AppGlobals.config: the first of the breaking-news posts, or
 * null when the request or its parsing fails or the server reports no success. Like
 * MainViewModel's fetchExclusive, it then shows the card while the home tab is selected and hides
 * it otherwise.
 */
public class ExclusivePostFetcher {

    public void fetchExclusivePost() {
        AuthApiClient.getClient().create(NewsApi.class).getBreakingNews().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                show(parse(response));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                show(null);
            }
        });
    }

    private static void show(Article exclusive) {
        AppGlobals.config = exclusive;
        new MainActivity().showExclusiveNews(exclusive != null && AppGlobals.launchCount == 0);
    }

    private static Article parse(Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response.body().string());
            if (!json.getString("status").equalsIgnoreCase("success")) {
                return null;
            }
            return new Article(json.getJSONObject("response").getJSONArray("posts").getJSONObject(0));
        } catch (JSONException | IOException e) {
            return null;
        }
    }
}
