/*
 * Backs the main screen with lazily created LiveData for categories, headlines, an exclusive
 * article, popup settings, loading state and errors. Each getter creates its LiveData on first
 * call and starts the matching load. Each load checks connectivity, then issues an asynchronous
 * Retrofit request. The reply is parsed from raw JSON whose "status" field must equal "success",
 * and the result is posted to the LiveData. Failures go out as ApiError values, through
 * getResponseLiveData for most loads and through getErrors for the popup. How many times the popup
 * has been shown is counted in the "DrawPreferences" SharedPreferences against a limit the server
 * sets.
 */
package com.brineren.athavannews.activity.main;

import okhttp3.ResponseBody;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brineren.athavannews.AppGlobals;
import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.AthavanApi;
import com.brineren.athavannews.api.FileCache;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.api.RetrofitClient;
import com.brineren.athavannews.model.Article;
import com.brineren.athavannews.model.ArticleSummary;
import com.brineren.athavannews.model.NamedItem;
import com.brineren.athavannews.model.PopupConfig;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error codes used throughout: -1 no network, -2 server status other than "success" (with its
 * error_code and error_msg), -3 unparsable JSON, -4 an unsuccessful HTTP status or a transport
 * failure, -5 a failure reading the body.
 */
public class MainViewModel extends BaseViewModel {
    /**
     * Set only after a popup reply parses. getPopup and maybeLoadPopup both test it, so one
     * success stops any further popup fetch for this ViewModel's lifetime.
     */
    private boolean popupLoaded = false;
    private MutableLiveData<ArrayList<NamedItem>> categoriesLiveData;
    private MutableLiveData<Boolean> loadingLiveData;
    private MutableLiveData<ArrayList<ArticleSummary>> postsLiveData;
    private MutableLiveData<PopupConfig> popupLiveData;
    private MutableLiveData<Article> exclusiveLiveData;
    private MutableLiveData<ApiError> errorLiveData;

    public MainViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Only the first call triggers a load; later calls return the same instance, and a refresh
     * needs an explicit loadCategories.
     */
    public MutableLiveData<ArrayList<NamedItem>> getCategories() {
        if (categoriesLiveData == null) {
            categoriesLiveData = new MutableLiveData<>();
            loadCategories();
        }
        return categoriesLiveData;
    }

    /**
     * Starts at false. fetchCategories is the only path that sets it true, and its reply or
     * failure sets it back to false.
     */
    public MutableLiveData<Boolean> getLoading() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
            loadingLiveData.setValue(false);
        }
        return loadingLiveData;
    }

    public MutableLiveData<Article> getExclusive() {
        if (exclusiveLiveData == null) {
            exclusiveLiveData = new MutableLiveData<>();
            loadExclusive();
        }
        return exclusiveLiveData;
    }

    public MutableLiveData<ArrayList<ArticleSummary>> getPosts() {
        if (postsLiveData == null) {
            postsLiveData = new MutableLiveData<>();
            loadPosts();
        }
        return postsLiveData;
    }
    /**
     * Seeded with the same PopupConfig that recordPopupShown posts, so observers have a value
     * before any reply. The fetch starts only while no popup has loaded and the stored show count
     * is below the stored maximum.
     */
    public MutableLiveData<PopupConfig> getPopup() {
        if (popupLiveData == null) {
            popupLiveData = new MutableLiveData<>();
            popupLiveData.setValue(new PopupConfig(false, null, null, null, null, null));
            if (!popupLoaded && shouldShowPopup()) {
                maybeLoadPopup();
            }
        }
        return popupLiveData;
    }

    /**
     * Created empty with no load attached. Only the popup path writes to it; the other loads
     * report through getResponseLiveData.
     */
    public MutableLiveData<ApiError> getErrors() {
        if (errorLiveData == null) {
            errorLiveData = new MutableLiveData<>();
        }
        return errorLiveData;
    }

    /**
     * Posts into categoriesLiveData, so getCategories must have run first. Cached JSON is posted
     * before the fetch so a list appears at once, and the network reply then replaces it. An
     * unparsable cache is ignored. Offline, only error -1 is set and the cache is not read at all.
     */
    public void loadCategories() {
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            String cachedJson = FileCache.readCache(getApplication(), "categories");
            if (cachedJson != null) {
                try {
                    categoriesLiveData.postValue(parseCategories(cachedJson));
                } catch (JSONException e) {
                }
            }
            fetchCategories();
        } else {
            getResponseLiveData().setValue(new ApiError(-1, null, null));
        }
    }

    public void loadExclusive() {
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            fetchExclusive();
        } else {
            getResponseLiveData().setValue(new ApiError(-1, null, null));
            // Offline also clears the article, so an observer hides any exclusive view it was
            // showing.
            exclusiveLiveData.setValue(null);

        }
    }

    public void loadPosts() {
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            fetchPosts();
        } else {
            getResponseLiveData().setValue(new ApiError(-1, null, null));
        }
    }

    /**
     * Resets the popup to its seed value so a re-attached observer does not show it again, then
     * increments the stored show count. Example: a count of 2 with a maximum of 3 becomes 3, so
     * shouldShowPopup returns false from then on.
     */
    public void recordPopupShown() {
        popupLiveData.setValue(new PopupConfig(false, null, null, null, null, null));
        SharedPreferences preferences = getApplication().getSharedPreferences("DrawPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        int showCount = preferences.getInt("dialogShowCount", 0);
        edit.putInt("dialogShowCount", showCount + 1);
        edit.apply();
    }

    /**
     * No int maximum exceeds Integer.MAX_VALUE, so shouldShowPopup stays false unless
     * dialogShowCount is rewritten.
     */
    public void disablePopup() {
        final SharedPreferences preferences = getApplication().getSharedPreferences("DrawPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("dialogShowCount", Integer.MAX_VALUE);
        edit.apply();
    }

    /**
     * Defaults: a count of 0 and a maximum of 3, so with nothing stored the popup is offered on
     * three loads. fetchPopup replaces the maximum with the server's popup_time.
     */
    private boolean shouldShowPopup() {
        final SharedPreferences preferences = getApplication().getSharedPreferences("DrawPreferences", Context.MODE_PRIVATE);
        int showCount = preferences.getInt("dialogShowCount", 0);
        int maxShowCount = preferences.getInt("dialogMaxShowCount", 3);
        return showCount < maxShowCount;
    }

    /**
     * Same guard as getPopup, but callable at any time, so a failed fetch can be retried. Offline
     * it reports -1 on getErrors, not on the shared response LiveData.
     */
    public void maybeLoadPopup() {
        if (!popupLoaded && shouldShowPopup()) {
            if (NetworkUtils.isNetworkAvailable(getApplication())) {
                fetchPopup();
            } else {
                getErrors().setValue(new ApiError(-1, null, null));
            }
        }
    }

    private void fetchCategories() {
        // Clears the previous error before the request, so an observer only receives errors from
        // this fetch.
        getResponseLiveData().setValue(null);
        getLoading().setValue(true);
        NewsApi api = AuthApiClient.getClient().create(NewsApi.class);
        api.getCategories().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                // Handles the reply in a Runnable posted to a Handler bound to the Looper of the
                // thread running the callback. new Handler() requires that thread to have a
                // Looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getLoading().postValue(false);
                        if (response.isSuccessful()) {
                            try {
                                // string() reads the whole body in one pass; a read failure
                                // becomes -5 below.
                                String json = response.body().string();
                                // Parsing comes before the cache write, so a body that throws
                                // JSONException is never cached. A reply whose status is not
                                // "success" is not written either, or each later load would post
                                // its -2 again from the cache.
                                ArrayList<NamedItem> categories = parseCategories(json);
                                categoriesLiveData.postValue(categories);
                                if (categories != null)
                                    FileCache.writeCache(getApplication(), "categories", json);
                            } catch (JSONException e) {
                                getResponseLiveData().postValue(new ApiError(-3, null, null));
                            } catch (IOException e) {
                                getResponseLiveData().postValue(new ApiError(-5, null, null));
                            }

                        } else {
                            // A non-2xx status gets -4, the same code onFailure uses for a
                            // transport failure.
                            getResponseLiveData().postValue(new ApiError(-4, null, null));
                        }

                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setValue(false);
                getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
        });
    }

    private void fetchPopup() {
        // Unlike fetchCategories, this never sets loading to true, although its reply sets loading
        // to false.
        getErrors().setValue(null);
        AthavanApi api = RetrofitClient.getClient().create(AthavanApi.class);
        api.getPopupState("YOUR_API_KEY").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getLoading().postValue(false);
                        if (response.isSuccessful()) {
                            try {
                                String json = response.body().string();
                                JSONObject jsonResponse = new JSONObject(json);
                                // PopupConfig is built from the whole reply object, not from a
                                // nested "response" field.
                                popupLiveData.postValue(new PopupConfig(jsonResponse));
                                SharedPreferences preferences = getApplication().getSharedPreferences("DrawPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = preferences.edit();
                                // A missing or non-integer popup_time falls back to 3. Stored as
                                // the new maximum, it is compared against dialogShowCount.
                                // Example: popup_time 5 with a count of 3 keeps the popup eligible
                                // on later loads.
                                int popupTime = jsonResponse.optInt("popup_time", 3);
                                edit.putInt("dialogMaxShowCount", popupTime);
                                edit.apply();
                                // Reached only after parsing and storing succeed. JSON or read
                                // errors leave this false, so maybeLoadPopup may fetch again.
                                popupLoaded = true;
                            } catch (JSONException e) {
                                getErrors().postValue(new ApiError(-3, null, null));
                            } catch (IOException e) {
                                getErrors().postValue(new ApiError(-5, null, null));
                            }
                        } else {
                            getErrors().postValue(new ApiError(-4, null, null));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setValue(false);
                getErrors().setValue(new ApiError(-4, null, null));
            }
        });
    }

    /**
     * On "success" (any letter case) it returns home, then each fetched category in array order,
     * then obituary. Three categories give five entries, which the pager maps to home, three
     * category pages and obituary. Any other status posts -2 and returns null. A missing status,
     * "response" or "categories" field throws JSONException.
     */
    private ArrayList<NamedItem> parseCategories(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        String status = jsonResponse.getString("status");
        ArrayList<NamedItem> categories = null;
        if (status.equalsIgnoreCase("success")) {
            JSONArray categoryArray = jsonResponse.getJSONObject("response").getJSONArray("categories");
            categories = new ArrayList<>();
            // The home and obituary tabs frame the fetched categories
            categories.add(new NamedItem(0L, getApplication().getString(R.string.home)));
            for (int i = 0; i < categoryArray.length(); i++) {
                categories.add(new NamedItem(categoryArray.getJSONObject(i)));
            }
            categories.add(new NamedItem(0L, getApplication().getString(R.string.obituary)));


        } else {
            // optString yields an empty string when the field is absent, so -2 can carry empty
            // code and message.
            String errorCode = jsonResponse.optString("error_code");
            String errorMessage = jsonResponse.optString("error_msg");
            getResponseLiveData().postValue(new ApiError(-2, errorCode, errorMessage));
        }


        return categories;
    }

    /**
     * Unlike fetchCategories, this touches no loading flag and handles the reply directly in the
     * callback, without a Handler.
     */
    private void fetchPosts() {
        getResponseLiveData().setValue(null);
        NewsApi api = AuthApiClient.getClient().create(NewsApi.class);
        api.getHeadlines().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String stringResponse = response.body().string();

                        JSONObject jsonResponse = new JSONObject(stringResponse);

                        String status = jsonResponse.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject metaObject = jsonResponse.getJSONObject("response");
                            JSONArray posts = metaObject.getJSONArray("posts");
                            // An empty "posts" array posts an empty list rather than an error.
                            ArrayList<ArticleSummary> postModels = new ArrayList<>();
                            for (int i = 0; i < posts.length(); i++) {
                                postModels.add(new ArticleSummary(posts.getJSONObject(i)));
                            }
                            postsLiveData.postValue(postModels);

                        } else {
                            String errorCode = jsonResponse.optString("error_code");
                            String errorMessage = jsonResponse.optString("error_msg");
                            getResponseLiveData().postValue(new ApiError(-2, errorCode, errorMessage));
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
                getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
        });
    }

    private void fetchExclusive() {
        getResponseLiveData().setValue(null);
        NewsApi api = AuthApiClient.getClient().create(NewsApi.class);
        api.getBreakingNews().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String stringResponse = response.body().string();
                        Log.i("MainViewMOdel","strResponse: >>>>>>>>>>"+stringResponse);
                        JSONObject jsonResponse = new JSONObject(stringResponse);

                        String status = jsonResponse.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject metaObject = jsonResponse.getJSONObject("response");
                            JSONArray posts = metaObject.getJSONArray("posts");
                            Log.i("MainViewMOdel", "onResponse: ExlusiveJsonArray >>>>>>>>>>"+posts);

                            // Only the first post is used. An empty "posts" array makes
                            // getJSONObject(0) throw JSONException, which is reported as -3.
                            Article exclusiveModel = new Article(posts.getJSONObject(0));
                            Log.i("MainViewMOdel", "onRespons  eexclusiveModel.news_type v"+exclusiveModel.newsType);
                            // The parsed article is kept in AppGlobals.exclusivePost, and it is reset
                            // to null when the status is not "success".
                            AppGlobals.exclusivePost=exclusiveModel;
                            // The exclusive news is shown only when selectedTabIndex is 0: the
                            // screen's observer shows a posted article and hides for null.
                            if (AppGlobals.selectedTabIndex==0) {
                                exclusiveLiveData.postValue(exclusiveModel);

                            } else {
                                exclusiveLiveData.postValue(null);

                            }

                        } else {
                            Log.i("MainViewMOdel", "onResponse: ExlusiveJsonArray NNNNNNNNNNNNN 000000000");
                            AppGlobals.exclusivePost=null;
                            // A non-success status clears both the shared global and the LiveData,
                            // so no stale exclusive article stays visible.
                            exclusiveLiveData.postValue(null);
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
                getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
        });
    }

}
