/*
 * Holds one news Post handed in through the factory and, when that post arrives without content,
 * fetches the full post from NewsApi; the same response carries the related posts. Results are
 * published through LiveData: the post, the related list, separate loading and error values for
 * the news and related sections, and the base class response error. Each failure path writes the
 * same ApiError code to all three error outputs. isRelatedFetching keeps a second request from
 * starting while one is in flight. It can also queue a feedback message about the current post
 * with WorkManager.
 */
package com.brineren.athavannews.activity.single_news;

import okhttp3.ResponseBody;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Handler;
import android.support.annotation.NonNull;

import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.util.NetworkUtils;
import com.brineren.athavannews.worker.SendFeedbackWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleNewsViewModel extends BaseViewModel {

    private MutableLiveData<Boolean> newsLoadingLiveData;

    private MutableLiveData<Boolean> relatedLoadingLiveData;
    private MutableLiveData<ApiError> newsErrorLiveData;
    private MutableLiveData<ApiError> relatedErrorLiveData;
    /**
     * Set when a request starts and cleared in both callbacks; while it is set,
     * loadRelatedIfNeeded does nothing.
     */
    private boolean isRelatedFetching;

    private final MutableLiveData<Post> newsLiveData;
    private MutableLiveData<ArrayList<Post>> relatedNewsLiveData;

    public static class NewsViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final Post news;

        NewsViewModelFactory(Application application, Post post) {
            this.application = application;
            this.news = post;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

            // Wraps the post in a LiveData so the view model starts with it already set; setValue
            // here requires the main thread.
            MutableLiveData<Post> newsLiveData = new MutableLiveData<>();
            newsLiveData.setValue(news);

            return (T) new SingleNewsViewModel(application, newsLiveData);
        }
    }

    public SingleNewsViewModel(@NonNull Application application,
                               @NonNull MutableLiveData<Post> newsLiveData) {
        super(application);
        this.newsLiveData = newsLiveData;
    }

    public MutableLiveData<Post> getNews() {
        return newsLiveData;
    }

    public MutableLiveData<ArrayList<Post>> getRelatedNews() {
        // Created lazily and only once a post is present; with no post this returns null. A
        // successful response posts into this field, so this getter has to run before a fetch
        // completes.
        if (newsLiveData.getValue() != null && relatedNewsLiveData == null) {
            relatedNewsLiveData = new MutableLiveData<>();
        }
        return relatedNewsLiveData;
    }

    public MutableLiveData<Boolean> getNewsLoading() {
        // Loading flags start as false so an observer sees "not loading" before any fetch; the
        // error LiveData objects below start with no value.
        if (newsLoadingLiveData == null) {
            newsLoadingLiveData = new MutableLiveData<>();
            newsLoadingLiveData.setValue(false);
        }
        return newsLoadingLiveData;
    }

    public MutableLiveData<Boolean> getRelatedLoading() {
        if (relatedLoadingLiveData == null) {
            relatedLoadingLiveData = new MutableLiveData<>();
            relatedLoadingLiveData.setValue(false);
        }
        return relatedLoadingLiveData;
    }

    public MutableLiveData<ApiError> getNewsError() {
        if (newsErrorLiveData == null) {
            newsErrorLiveData = new MutableLiveData<>();
        }
        return newsErrorLiveData;
    }

    public MutableLiveData<ApiError> getRelatedError() {
        if (relatedErrorLiveData == null) {
            relatedErrorLiveData = new MutableLiveData<>();
        }
        return relatedErrorLiveData;
    }

    // Only fetches the full post when the passed item has no content yet
    public void loadRelatedIfNeeded() {
        if (newsLiveData.getValue() != null && newsLiveData.getValue().content.isEmpty() && !isRelatedFetching) {
            loadNews(newsLiveData.getValue().id);
        }
    }

    /**
     * Builds the request with the current post's id, so a post must be set. The returned value is
     * the WorkRequest's own UUID, which callers can use to follow that work in WorkManager.
     */
    public UUID enqueueFeedback(String name, String address, String contact, String email, String message) {
        WorkRequest sendFeedbackRequest = SendFeedbackWorker.createRequest(
                newsLiveData.getValue().id, name, address, contact, email, message);

        WorkManager.getInstance().enqueue(sendFeedbackRequest);

        return sendFeedbackRequest.getId();
    }

    private void loadNews(long id) {
        // With no network nothing is sent: code -1 goes to all three error outputs, and the
        // loading flags stay as they are.
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            requestNews(id);
        } else {
            getNewsError().setValue(new ApiError(-1, null, null));
            getRelatedError().setValue(new ApiError(-1, null, null));
            getResponseLiveData().setValue(new ApiError(-1, null, null));
        }
    }

    private void requestNews(long id) {
        // The flag, the loading values and the error resets are set before enqueue, so observers
        // see a spinner and no stale error from an earlier attempt; setValue here means this must
        // run on the main thread.
        isRelatedFetching = true;

        getNewsLoading().setValue(true);
        getRelatedLoading().setValue(true);
        getNewsError().setValue(null);
        getRelatedError().setValue(null);
        getResponseLiveData().setValue(null);

        AuthApiClient.getClient().create(NewsApi.class).getPost(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {

                // Result handling is posted through a Handler, so it runs as a later message on
                // the thread that received the callback; values inside are sent with postValue.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        isRelatedFetching = false;

                        getNewsLoading().postValue(false);
                        getRelatedLoading().postValue(false);

                        if (response.isSuccessful()) {
                            try {
                                // body().string() reads the whole body and can throw IOException,
                                // which is reported as -5.
                                String json = response.body().string();

                                JSONObject jsonObject = new JSONObject(json);
                                // Only a "status" of success, in any letter case, counts; a
                                // missing status key throws JSONException and ends as -3.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                    newsLiveData.postValue(new Post(jsonObject.getJSONObject("response")));

                                    ArrayList<Post> posts = new ArrayList<>();

                                    // related_posts is read from the same "response" object as the
                                    // post, in array order. If it is absent, the JSONException
                                    // path runs, but the post has already been posted to
                                    // newsLiveData just above.
                                    JSONArray array = jsonObject.getJSONObject("response").getJSONArray("related_posts");
                                    for (int i = 0; i < array.length(); i++) {
                                        posts.add(new Post(array.getJSONObject(i)));
                                    }

                                    relatedNewsLiveData.postValue(posts);
                                } else {
                                    // A non-success status becomes -2 carrying the server's
                                    // error_code and error_msg; optString returns an empty string
                                    // when either is missing.
                                    getNewsError().postValue(new ApiError(-2, jsonObject.optString("error_code"), jsonObject.optString("error_msg")));
                                    getRelatedError().postValue(new ApiError(-2, jsonObject.optString("error_code"), jsonObject.optString("error_msg")));
                                    getResponseLiveData().postValue(new ApiError(-2, jsonObject.optString("error_code"), jsonObject.optString("error_msg")));
                                }
                            } catch (JSONException e) {
                                getNewsError().postValue(new ApiError(-3, null, null));
                                getRelatedError().postValue(new ApiError(-3, null, null));
                                getResponseLiveData().postValue(new ApiError(-3, null, null));
                            } catch (IOException e) {
                                getNewsError().postValue(new ApiError(-5, null, null));
                                getRelatedError().postValue(new ApiError(-5, null, null));
                                getResponseLiveData().postValue(new ApiError(-5, null, null));
                            }
                        } else {
                            // A non-2xx HTTP status becomes -4, the same code onFailure uses for
                            // transport failures.
                            getNewsError().postValue(new ApiError(-4, null, null));
                            getRelatedError().postValue(new ApiError(-4, null, null));
                            getResponseLiveData().postValue(new ApiError(-4, null, null));
                        }
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                isRelatedFetching = false;

                // A transport failure ends both spinners and shows the error in both sections.
                getNewsLoading().setValue(false);
                getRelatedLoading().setValue(false);
                getNewsError().setValue(new ApiError(-4, null, null));
                getRelatedError().setValue(new ApiError(-4, null, null));
                getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
        });
    }
}
