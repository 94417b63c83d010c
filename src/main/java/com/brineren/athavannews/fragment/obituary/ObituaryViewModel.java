/*
 * Fetches the obituary list from the news API and exposes it as LiveData for the fragment, along
 * with a loading flag and the last error. getObituaries creates its LiveData lazily and starts the
 * first refresh. refresh checks connectivity first and, with no connection, posts error code -1. A
 * fetch clears the old error and sets loading. On response it parses the JSON posts array into
 * Obituary objects, or posts a negative code: -2 for a non-success status, -3 for bad JSON, -4 for
 * an HTTP error or failed call, and -5 for a body read error.
 */
package com.brineren.athavannews.fragment.obituary;

import okhttp3.ResponseBody;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.model.Obituary;
import com.brineren.athavannews.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObituaryViewModel extends BaseViewModel {

    private MutableLiveData<ArrayList<Obituary>> obituaries;
    private MutableLiveData<Boolean> loading;

    public ObituaryViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<Obituary>> getObituaries() {
        if (obituaries == null) {
            obituaries = new MutableLiveData<>();
            // refresh runs only after the field is set, because a successful fetch writes straight
            // to obituaries.
            refresh();
        }
        return obituaries;
    }

    public MutableLiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
            // Starts as true, so the progress bar shows from the first observation until a fetch
            // or the connectivity check sets it to false.
            loading.setValue(true);
        }
        return loading;
    }

    /**
     * getObituaries must have been read first, because fetch results are written to that field
     * directly.
     */
    public void refresh() {
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            fetchObituaries();
        } else {
            getLoading().setValue(false);
            getResponseLiveData().setValue(new ApiError(-1, null, null));
        }
    }

    private void fetchObituaries() {
        // Null clears any earlier error, which hides the fragment's error layout.
        getResponseLiveData().setValue(null);
        getLoading().setValue(true);

        AuthApiClient.getClient().create(NewsApi.class).getObituaryList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit runs these callbacks on the main thread, so setValue is allowed here.
                // Loading is cleared before the outcome is checked, so every path below ends it.
                getLoading().setValue(false);

                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body once; an IOException from it ends up as
                        // code -5.
                        String jsonString = response.body().string();

                        JSONObject json = new JSONObject(jsonString);
                        // getString throws JSONException when status is absent, which gives -3
                        // rather than -2.
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            // Expects a response object holding a posts array; each element
                            // becomes one Obituary, in the same order.
                            JSONArray posts = json.getJSONObject("response").getJSONArray("posts");
                            int dataLength = posts.length();

                            ArrayList<Obituary> items = new ArrayList<>();
                            for (int i = 0; i < dataLength; i++) {
                                items.add(new Obituary(posts.getJSONObject(i)));
                            }

                            // An empty posts array still posts an empty list, which clears the
                            // rows and turns pull-to-refresh on in the fragment.
                            obituaries.setValue(items);

                        } else {
                            // Server Error
                            getResponseLiveData().setValue(new ApiError(-2, json.optString("error_code"), json.optString("error_msg")));
                        }

                    } catch (JSONException j) {

                        // JSON error
                        getResponseLiveData().setValue(new ApiError(-3, null, null));

                    } catch (IOException io) {

                        // Exception error
                        getResponseLiveData().setValue(new ApiError(-5, null, null));
                    }
                } else {
                    // Response error
                    getResponseLiveData().setValue(new ApiError(-4, null, null));
                }
            }

            // A transport failure ends loading and posts -4, so the error layout offers a retry.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setValue(false);
                getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
        });
    }
}
