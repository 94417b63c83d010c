/*
 * Loads the posts of one category from the news API and exposes them, a loading flag and the last
 * error as LiveData. The first getPosts call creates the posts holder and runs refresh, which
 * either reports code -1 when offline or calls fetchPosts. fetchPosts clears the error, raises
 * loading and enqueues the call; its callback runs on the main thread, lowers loading, then sets
 * either the parsed posts or an ApiError. On a failed refresh the posts keep their previous value.
 */
package com.brineren.athavannews.fragment.category;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the posts of one category and a loading flag; errors go out through the response LiveData
 * with codes -1 to -5.
 */
public class CategoryViewModel extends BaseViewModel {

    /**
     * The view model's constructor needs a category id, which the default factory cannot supply.
     */
    public static class CategoryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final long categoryId;

        CategoryViewModelFactory(Application application, long categoryId) {
            this.application = application;
            this.categoryId = categoryId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns a CategoryViewModel for any class asked for; the fragment asks for
            // CategoryViewModel.class.
            return (T) new CategoryViewModel(application, categoryId);
        }
    }

    private final long categoryId;
    private MutableLiveData<ArrayList<Post>> posts;
    private MutableLiveData<Boolean> loading;

    /**
     * The category id is fixed for the life of the view model, so each category needs its own
     * instance.
     */
    public CategoryViewModel(@NonNull Application application, long categoryId) {
        super(application);
        this.categoryId = categoryId;
    }

    /**
     * The first call creates the LiveData and starts the fetch.
     */
    public MutableLiveData<ArrayList<Post>> getPosts() {
        if (posts == null) {
            posts = new MutableLiveData<>();
            refresh();
        }
        return posts;
    }

    public MutableLiveData<Boolean> getLoading() {
        // It starts as true, so observers see a loading state before the first answer arrives.
        if (loading == null) {
            loading = new MutableLiveData<>();
            loading.setValue(true);
        }
        return loading;
    }

    public void refresh() {
        // With no network no call is made: loading drops and error -1 is posted, which the
        // fragment shows as the offline message.
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            fetchPosts();
        } else {
            getLoading().setValue(false);
            getResponseLiveData().setValue(new ApiError(-1, null, null));
        }
    }

    private void fetchPosts() {
        // The old error is cleared first, so any earlier error layout is hidden while the new
        // request runs.
        getResponseLiveData().setValue(null);
        getLoading().setValue(true);

        // The callbacks below run on the main thread through the client's callback executor, which
        // is why they can use setValue.
        AuthApiClient.getClient().create(NewsApi.class).getCategoryPosts(categoryId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Loading is lowered before parsing, so every outcome below, success or error,
                // ends the loading state.
                getLoading().setValue(false);

                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // The check ignores case, so "Success" also passes. Any other status
                        // becomes -2 with the server's error_code and error_msg, which are empty
                        // strings when absent.
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            // This expects {"status":"success","response":{"posts":[...]}}; a
                            // missing key throws JSONException and ends as -3.
                            JSONArray array = json.getJSONObject("response").getJSONArray("posts");
                            ArrayList<Post> items = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                items.add(new Post(array.getJSONObject(i)));
                            }
                            // The list keeps the order of the JSON array; an empty array gives an
                            // empty list, not an error.
                            posts.setValue(items);
                        } else {
                            // Server Error
                            getResponseLiveData().setValue(new ApiError(-2, json.optString("error_code"), json.optString("error_msg")));
                        }
                    } catch (JSONException j) {
                        // Code -3 covers malformed JSON as well as a missing key or wrong type in
                        // the expected structure.
                        getResponseLiveData().setValue(new ApiError(-3, null, null));
                    } catch (IOException io) {
                        // Code -5 is for a failure while reading the response body into a string.
                        getResponseLiveData().setValue(new ApiError(-5, null, null));
                    }
                } else {
                    // A non-2xx HTTP status gives -4, the same code onFailure uses for a transport
                    // failure.
                    getResponseLiveData().setValue(new ApiError(-4, null, null));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setValue(false);
                // onFailure covers network errors and cancelled calls, such as those cancelled
                // through AuthApiClient.cancelAll.
                getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
        });
    }
}
