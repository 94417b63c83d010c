/*
 * Keeps the obituary and the list of related obituaries handed in by the factory, and fetches the
 * full obituary from NewsApi only when the passed one has no content. The related list is never
 * fetched here and stays as given. Loading is a single flag, and errors go only to the base class
 * response LiveData: -1 for no network, -2 for a non-success status, -3 for bad JSON, -4 for an
 * HTTP or transport failure and -5 for a failed body read. isFetching stops a second request while
 * one is in flight.
 */
package com.brineren.athavannews.activity.single_obituary;

import okhttp3.ResponseBody;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.model.Obituary;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleObituaryViewModel extends BaseViewModel {

    private final MutableLiveData<Obituary> obituaryLiveData;
    private MutableLiveData<Boolean> loadingLiveData;
    private final MutableLiveData<ArrayList<Obituary>> relatedLiveData;
    /**
     * Set before a request is enqueued and cleared in both callbacks; loadIfNeeded checks it so
     * retries cannot stack requests.
     */
    private boolean isFetching;

    public static class ObituaryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final Obituary obituary;
        private final ArrayList<Obituary> related;

        ObituaryViewModelFactory(Application application, Obituary obituary, ArrayList<Obituary> related) {
            this.application = application;
            this.obituary = obituary;
            this.related = related;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

            // Both LiveData objects are seeded before the view model exists, so observers get the
            // intent data at once; the related list is null if the intent had no such extra.
            MutableLiveData<Obituary> obituaryLiveData = new MutableLiveData<>();
            obituaryLiveData.setValue(obituary);

            MutableLiveData<ArrayList<Obituary>> relatedLiveData = new MutableLiveData<>();
            relatedLiveData.setValue(related);

            return (T) new SingleObituaryViewModel(application, obituaryLiveData, relatedLiveData);
        }
    }

    public SingleObituaryViewModel(@NonNull Application application,
                                   MutableLiveData<Obituary> obituaryLiveData,
                                   MutableLiveData<ArrayList<Obituary>> relatedLiveData) {
        super(application);
        this.obituaryLiveData = obituaryLiveData;
        this.relatedLiveData = relatedLiveData;
    }

    public MutableLiveData<Obituary> getObituary() {
        return obituaryLiveData;
    }

    public MutableLiveData<ArrayList<Obituary>> getRelatedObituaries() {
        return relatedLiveData;
    }

    public MutableLiveData<Boolean> getLoading() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
            // Starts as false so nothing shows as loading before any fetch.
            loadingLiveData.setValue(false);
        }
        return loadingLiveData;
    }

    // Only fetches the full obituary when the passed item has no content yet
    public void loadIfNeeded() {
        if (obituaryLiveData.getValue() != null && obituaryLiveData.getValue().content.isEmpty() && !isFetching) {
            if (NetworkUtils.isNetworkAvailable(getApplication())) {
                fetchObituary(obituaryLiveData.getValue().postId);
            } else {
                // Without network no request is made and the loading flag is not touched; only the
                // error is set.
                getResponseLiveData().setValue(new ApiError(-1, null, null));
            }
        }
    }

    private void fetchObituary(long postId) {
        isFetching = true;

        // Loading turns on and any earlier error is cleared before the call, so the error layout
        // hides while retrying; setValue here requires the main thread.
        getLoading().setValue(true);
        getResponseLiveData().setValue(null);

        AuthApiClient.getClient().create(NewsApi.class).getObituary(postId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Cleared first so a retry is possible whichever branch follows.
                        isFetching = false;

                        getLoading().postValue(false);

                        if (response.isSuccessful()) {
                            try {
                                String json = response.body().string();

                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                    // The parsed obituary replaces the passed one; if its content
                                    // is non-empty, later loadIfNeeded calls do nothing.
                                    obituaryLiveData.setValue(new Obituary(jsonObject.getJSONObject("response")));

                                } else {
                                    // optString gives an empty string for a missing error_code or
                                    // error_msg.
                                    getResponseLiveData().postValue(new ApiError(-2, jsonObject.optString("error_code"), jsonObject.optString("error_msg")));
                                }
                            } catch (JSONException e) {
                                getResponseLiveData().postValue(new ApiError(-3, null, null));
                            } catch (IOException e) {
                                getResponseLiveData().postValue(new ApiError(-5, null, null));
                            }
                        } else {
                            getResponseLiveData().postValue(new ApiError(-4, null, null));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isFetching = false;

                        getLoading().setValue(false);
                        getResponseLiveData().setValue(new ApiError(-4, null, null));
                    }
                });
    }
}
