/*
 * Turns search text into network calls and exposes the outcome through LiveData. search posts the
 * normalised query to a source that a MediatorLiveData listens to, and that listener either
 * reports a no-network error or enqueues a request. Each in-flight request's callback is kept in
 * pendingRequests, which both drives the loading flag and marks which replies still count. The
 * loading flag is set false only when that list empties, and a callback removed by cancelRequests
 * drops its reply. Successful replies are parsed through a Handler into a list of posts or an
 * ApiError with a negative code.
 */
package com.brineren.athavannews.activity.search;

import okhttp3.ResponseBody;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewModel extends BaseViewModel {

    private final NewsApi apiService = AuthApiClient.getClient().create(NewsApi.class);
    private MutableLiveData<ArrayList<Post>> searchResults;
    private MutableLiveData<Boolean> loadingState;
    /**
     * Holds the callbacks themselves; contains and remove compare anonymous callbacks by identity,
     * which is what links a reply to its entry.
     */
    private final ArrayList<Callback> pendingRequests = new ArrayList<>();

    private MutableLiveData<String> queryLiveData;
    /**
     * Forwards query changes to performSearch only while something observes it.
     */
    private final MediatorLiveData<String> queryTrigger = new MediatorLiveData<>();

    public SearchViewModel(@NonNull Application application) {

        super(application);
    }

    /**
     * Runs of spaces become one plus sign, e.g. "new  york" becomes "new+york", and a leading
     * space gives a leading plus. postValue delivers later on the main thread, so the search
     * starts after this call returns. Requires getQueryLiveData to have been called first, since
     * that creates queryLiveData.
     */
    public void search(String query) {

        query = query.replaceAll("[ ]+", "+");
        queryLiveData.postValue(query);
    }

    public MutableLiveData<ArrayList<Post>> getSearchResults() {

        if (searchResults == null) {
            searchResults = new MutableLiveData<>();
        }

        return searchResults;
    }

    public MutableLiveData<Boolean> getLoadingState() {

        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }

        return loadingState;
    }

    /**
     * Creates a fresh source on each call and registers it with the mediator. The returned
     * mediator never emits a value itself, because the source listener only calls performSearch.
     */
    public LiveData<String> getQueryLiveData() {

        queryLiveData = new MutableLiveData<>();
        queryTrigger.addSource(queryLiveData, new Observer<String>() {

            @Override
            public void onChanged(@Nullable String query) {

                performSearch(query);
            }
        });

        return queryTrigger;
    }

    public boolean hasPendingRequests() {

        return !pendingRequests.isEmpty();
    }

    /**
     * Clears the tracking list as well as cancelling, so callbacks from cancelled calls are
     * ignored by their guard, as they are no longer listed.
     */
    public void cancelRequests() {

        AuthApiClient.cancelAll();
        pendingRequests.clear();
        getLoadingState().postValue(false);
    }

    /**
     * setValue clears any previous error at once, before the request starts, so a stale error
     * panel is hidden. Without a network no request is made and code -1 is posted instead.
     */
    private void performSearch(String query) {

        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            getResponseLiveData().setValue(null);
            executeSearch(query);
        } else {
            getResponseLiveData().postValue(new ApiError(-1, null, null));
        }
    }

    private void executeSearch(String query) {

        // Set before enqueueing so the indicators show even if the reply comes back quickly.
        getLoadingState().postValue(true);

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                // A callback no longer listed was cancelled; the reply is dropped so it cannot
                // overwrite a cleared screen or a newer search.
                if (!pendingRequests.contains(this)) {
                    Log.e("SearchViewModel", "Requests empty!");
                    return;
                }

                // Removed before the loading check below, so this request already counts as
                // finished.
                pendingRequests.remove(this);

                // The Handler binds to the looper of the thread running this callback; the parsing
                // and the setValue in the error branch run there.
                Handler mainHandler = new Handler();
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (response.isSuccessful()) {
                            try {
                                String responseString = response.body().string();
                                JSONObject responseJson = new JSONObject(responseString);

                                // Expected shape: a status field and, on success, a response
                                // object holding a posts array, with each element becoming one
                                // Post. A missing field throws JSONException and is reported as
                                // -3.
                                if (responseJson.getString("status").equalsIgnoreCase("success")) {
                                    ArrayList<Post> posts = new ArrayList<Post>();

                                    JSONObject postsResponse = responseJson.getJSONObject("response");
                                    JSONArray postsArray = postsResponse.getJSONArray("posts");

                                    for (int i = 0; i < postsArray.length(); i ++) {
                                        posts.add(new Post(postsArray.getJSONObject(i)));
                                    }

                                    getSearchResults().postValue(posts);

                                } else {
                                    int errorCode = responseJson.getInt("error_code");
                                    // Error code 1004 is treated as an empty result
                                    if (errorCode == 1004) {
                                        getSearchResults().postValue(new ArrayList<Post>());
                                    } else {
                                        // Code -2 carries the server's own error code and message,
                                        // read with optString so a missing field becomes an empty
                                        // string.
                                        String appCode = responseJson.optString("error_code");
                                        String message = responseJson.optString("error_msg");
                                        getResponseLiveData().setValue(new ApiError(-2, appCode, message));
                                    }
                                }
                            } catch (JSONException e) {
                                getResponseLiveData().postValue(new ApiError(-3, null, null));
                            } catch (IOException e) {
                                // -5 when reading the body fails; -4 below when the HTTP status is
                                // not successful.
                                getResponseLiveData().postValue(new ApiError(-5, null, null));
                            }
                        } else {
                            getResponseLiveData().postValue(new ApiError(-4, null, null));
                        }
                    }
                });

                // Only the last outstanding request clears the loading flag. Example: with
                // requests for "a" and "ab" both in flight, the first reply leaves it true.
                if (pendingRequests.isEmpty()) {
                    getLoadingState().postValue(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                if (!pendingRequests.contains(this)) {
                    Log.e("SearchViewModel", "Requests empty!");
                    return;
                }

                pendingRequests.remove(this);

                if (pendingRequests.isEmpty()) {
                    getLoadingState().postValue(false);
                }

                // Transport failures use the same -4 code as unsuccessful HTTP replies and reach
                // the screen as a server error.
                getResponseLiveData().postValue(new ApiError(-4, null, null));
            }
        };

        // The query already has its spaces turned into plus signs by search.
        Call<ResponseBody> searchCall = apiService.searchPosts(query);
        searchCall.enqueue(callback);
        // The callback is added after enqueue; a callback that ran before this line would not be
        // listed yet and be dropped.
        pendingRequests.add(callback);
    }
}
