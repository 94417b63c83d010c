package com.brineren.athavannews.util;

import android.arch.lifecycle.MutableLiveData;

import com.brineren.athavannews.AppGlobals;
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
 * Refreshes AppGlobals.exclusivePost: the first of the breaking-news posts, or null when the
 * request or its parsing fails or the server reports no success. Like
 * MainViewModel's fetchExclusive, it then posts the post for the screen's observer while the home
 * tab is selected, and null, which hides the card, otherwise.
 */
public class ExclusivePostFetcher {
    /**
     * Static, so every fetcher instance and every screen share one value.
     */
    private static final MutableLiveData<Article> exclusive = new MutableLiveData<>();

    /** The refreshed post that the main screen observes. */
    public static MutableLiveData<Article> getExclusive() {
        return exclusive;
    }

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

    private static void show(Article article) {
        AppGlobals.exclusivePost = article;
        // setValue, not postValue, is used because Retrofit delivers Android callbacks on the main
        // thread. The post is kept in AppGlobals even off the home tab.
        exclusive.setValue(article != null && AppGlobals.selectedTabIndex == 0 ? article : null);
    }

    private static Article parse(Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            return null;
        }
        try {
            // string() reads the whole body and closes it, so the body can be read only once.
            JSONObject json = new JSONObject(response.body().string());
            if (!json.getString("status").equalsIgnoreCase("success")) {
                return null;
            }
            // An empty posts array, a missing key or a non-JSON body throws JSONException, which
            // yields null.
            return new Article(json.getJSONObject("response").getJSONArray("posts").getJSONObject(0));
        } catch (JSONException | IOException e) {
            return null;
        }
    }
}
