/*
 * Fetches four home feeds (special news, local news, category blocks and video news) from NewsApi
 * through AuthApiClient and publishes each in its own LiveData. A loading flag and the base
 * class's response LiveData, which carries ApiError outcomes, sit alongside them. Each request
 * clears that response value, enqueues a Retrofit call, posts the reply through a Handler, parses
 * the JSON envelope and sets either its feed or an ApiError. A local news success starts the
 * categories request, whose success starts the video request. All getters must run before
 * loadData, which, like the request methods, reads the fields directly.
 */
package com.brineren.athavannews.fragment.home;

import okhttp3.ResponseBody;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.support.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brineren.athavannews.R;
import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.NewsApi;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.model.Category;
import com.brineren.athavannews.model.Identifiable;
import com.brineren.athavannews.model.NamedItem;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.model.Section;
import com.brineren.athavannews.model.VideoPost;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewModel extends BaseViewModel {

  /**
   * Created lazily by the getters below; a null field means its getter has not yet been called.
   */
  private MutableLiveData<ArrayList<Post>> specialNews;
  private MutableLiveData<ArrayList<Identifiable>> localNews;
  private MutableLiveData<ArrayList<Identifiable>> categories;
  private MutableLiveData<ArrayList<VideoPost>> videoNews;
  /**
   * True only while a first load of special or local news runs with both lists still empty.
   */
  private MutableLiveData<Boolean> loading;

  public HomeViewModel(@NonNull Application application) {
    super(application);
  }

  public MutableLiveData<ArrayList<Post>> getSpecialNews() {
    if (this.specialNews == null) {
      this.specialNews = new MutableLiveData<>();
      // Must follow the assignment above, because requestSpecialNews reads specialNews.getValue()
      // and would throw on a null field.
      loadSpecialNews();
    }

    return this.specialNews;
  }

  public MutableLiveData<ArrayList<Identifiable>> getLocalNews() {
    if (this.localNews == null) {
      this.localNews = new MutableLiveData<>();
      loadLocalNews();
    }

    return this.localNews;
  }

  /**
   * Unlike the two getters above, this one starts no request; categories are filled by the chain
   * that follows a local news success.
   */
  public MutableLiveData<ArrayList<Identifiable>> getCategories() {
    if (this.categories == null) {
      this.categories = new MutableLiveData<>();
    }

    return this.categories;
  }

  public MutableLiveData<ArrayList<VideoPost>> getVideoNews() {
    if (this.videoNews == null) {
      this.videoNews = new MutableLiveData<>();
    }

    return this.videoNews;
  }

  public MutableLiveData<Boolean> getLoading() {
    if (this.loading == null) {
      this.loading = new MutableLiveData<>();
      // Starts false so observers see no spinner until a request sets it.
      this.loading.setValue(false);
    }
    return this.loading;
  }

  /**
   * Reloads only what is missing: if either headline list is empty, those are refetched and the
   * local news success chain fills the rest; categories and video are checked only when both
   * headline lists are present.
   */
  public void loadData() {
    boolean shouldRefresh = false;

    // An empty list counts as missing, the same as no value yet.
    if (this.specialNews.getValue() == null || this.specialNews.getValue().isEmpty()) {
      shouldRefresh = true;
      loadSpecialNews();
    }

    if (this.localNews.getValue() == null || this.localNews.getValue().isEmpty()) {
      shouldRefresh = true;
      loadLocalNews();
    }

    // Once the top sections exist, load the next missing section or refresh the headlines
    if (!shouldRefresh) {
      if (this.categories.getValue() == null || this.categories.getValue().isEmpty()) {
        loadCategories();
      } else if (this.videoNews.getValue() == null || this.videoNews.getValue().isEmpty()) {
        loadVideoNews();
      } else {
        loadHeadlines();
      }
    }
  }

  /**
   * Refetches both headline feeds even when they already hold data, and the spinner stays off then
   * because the requests only raise it when both lists are empty. A local news success also chains
   * into categories and video, so this refreshes those sections too.
   */
  public void loadHeadlines() {
    if (NetworkUtils.isNetworkAvailable(getApplication())) {
      requestSpecialNews();
      requestLocalNews();
    } else {
      // -1 marks that no network was available; loading is also cleared so the screen does not
      // keep waiting.
      getLoading().setValue(false);
      getResponseLiveData().setValue(new ApiError(-1, null, null));
    }
  }

  /**
   * Same offline handling as loadHeadlines, but for one feed; loadLocalNews, loadCategories and
   * loadVideoNews follow the same pattern.
   */
  private void loadSpecialNews() {
    if (NetworkUtils.isNetworkAvailable(getApplication())) {
      requestSpecialNews();
    } else {
      getLoading().setValue(false);
      getResponseLiveData().setValue(new ApiError(-1, null, null));
    }
  }

  private void loadLocalNews() {
    if (NetworkUtils.isNetworkAvailable(getApplication())) {
      requestLocalNews();
    } else {
      getLoading().setValue(false);
      getResponseLiveData().setValue(new ApiError(-1, null, null));
    }
  }

  private void loadCategories() {
    if (NetworkUtils.isNetworkAvailable(getApplication())) {
      requestCategories();
    } else {
      getLoading().setValue(false);
      getResponseLiveData().setValue(new ApiError(-1, null, null));
    }
  }

  private void loadVideoNews() {
    if (NetworkUtils.isNetworkAvailable(getApplication())) {
      requestVideoNews();
    } else {
      getLoading().setValue(false);
      getResponseLiveData().setValue(new ApiError(-1, null, null));
    }
  }

  private void requestSpecialNews() {
    // Replaces any ApiError left from an earlier call with null before this call starts.
    getResponseLiveData().setValue(null);
    // Raises loading only when neither headline list has content, as on first open; the null check
    // on localNews covers getSpecialNews being called before getLocalNews.
    if ((this.specialNews.getValue() == null || this.specialNews.getValue().isEmpty())
        && (this.localNews == null || this.localNews.getValue() == null || this.localNews.getValue().isEmpty())) {
      getLoading().setValue(true);
    }

    // The NewsApi proxy is created per request from the client that AuthApiClient.getClient()
    // returns.
    final Call<ResponseBody> call = AuthApiClient.getClient()
        .create(NewsApi.class)
        .getSpecialNews();

    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // new Handler() binds to the Looper of the thread running onResponse, so parsing and
        // setValue run as a later message on that same thread.
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            // Cleared before parsing so every outcome below, success or error, ends the spinner.
            getLoading().setValue(false);
            // Error codes used here: -2 means the server answered without status "success" and
            // carries its error_code and error_msg; -3 means the JSON could not be parsed; -5 is
            // an IOException while reading the body; -4 means the response.isSuccessful() check
            // failed or the call itself failed.
            if (response.isSuccessful()) {
              try {
                // Reads the whole body once; a read failure lands in the IOException branch.
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                // A missing status key throws JSONException and gives -3; the match ignores case,
                // so SUCCESS also passes.
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                  JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                  // The feed sits at response.special_news; any missing key along this path throws
                  // JSONException and gives -3.
                  JSONArray responses = jsonObjectResponse.getJSONArray("special_news");
                  ArrayList<Post> responseSpecialList = new ArrayList<>();
                  for (int i = 0; i < responses.length(); i++) {
                    // One Post per array element, in server order; an empty array yields an empty
                    // list, which loadData later treats as missing.
                    responseSpecialList.add(new Post(responses.getJSONObject(i)));
                  }
                  specialNews.setValue(responseSpecialList);
                } else {
                  getResponseLiveData().setValue(new ApiError(-2,
                      jsonObject.optString("error_code"),
                      jsonObject.optString("error_msg")));
                }
              } catch (JSONException e) {
                getResponseLiveData().setValue(new ApiError(-3, null, null));
              } catch (IOException e) {
                getResponseLiveData().setValue(new ApiError(-5, null, null));
              }
            } else {
              getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
          }
        });
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A failed call also clears loading, the same as any reply.
        getLoading().setValue(false);
        getResponseLiveData().setValue(new ApiError(-4, null, null));
      }
    });
  }

  private void requestLocalNews() {
    getResponseLiveData().setValue(null);
    // Mirror of the check in requestSpecialNews, with the null check now on specialNews.
    if ((this.localNews.getValue() == null || this.localNews.getValue().isEmpty())
        && (this.specialNews == null || this.specialNews.getValue() == null || this.specialNews.getValue().isEmpty())) {
      getLoading().setValue(true);
    }

    final Call<ResponseBody> call = AuthApiClient.getClient()
        .create(NewsApi.class)
        .getImportantNews();

    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            getLoading().setValue(false);
            if (response.isSuccessful()) {
              try {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                  JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                  // Local posts sit at response.important_news.local.
                  JSONObject jsonObjectImportantNews = jsonObjectResponse.getJSONObject("important_news");
                  JSONArray responses = jsonObjectImportantNews.getJSONArray("local");
                  // The local list reads header, posts, then one Section row, so for example 4
                  // local posts give 6 rows; the header has id 0 and the article_news string.
                  ArrayList<Identifiable> responseLocalList = new ArrayList<>();
                  responseLocalList.add(new NamedItem(0L, getApplication().getString(R.string.article_news)));
                  for (int i = 0; i < responses.length(); i++) {
                    responseLocalList.add(new Post(responses.getJSONObject(i)));
                  }
                  // The Section row carries the home ad unit id string and closes the block.
                  responseLocalList.add(new Section(0L, getApplication().getString(R.string.ad_home_unit_id)));
                  // The localnews object becomes the first category block, built the same way: a
                  // NamedItem header, its posts tagged with a Category of the same id and name,
                  // then a Section row.
                  JSONObject jsonCategory = jsonObjectResponse.getJSONObject("localnews");
                  ArrayList<Identifiable> categoryItems = new ArrayList<>();
                  categoryItems.add(new NamedItem(jsonCategory.getLong("category_id"), jsonCategory.getString("category_name")));
                  Category category = new Category(jsonCategory.getLong("category_id"), jsonCategory.getString("category_name"));
                  JSONArray categoryNews = jsonCategory.getJSONArray("posts");
                  for (int j = 0; j < categoryNews.length(); j++) {
                    categoryItems.add(new Post(categoryNews.getJSONObject(j), category));
                  }
                  categoryItems.add(new Section(0L, getApplication().getString(R.string.ad_home_unit_id)));
                  // Both values are set before loadCategories, so requestCategories captures this
                  // new block as its starting list; calling it earlier would start from the
                  // previous categories value.
                  localNews.setValue(responseLocalList);
                  categories.setValue(categoryItems);
                  // Starts the categories step of the chain; loadCategories does its own network
                  // check.
                  loadCategories();
                } else {
                  getResponseLiveData().setValue(new ApiError(-2,
                      jsonObject.optString("error_code"),
                      jsonObject.optString("error_msg")));
                }
              } catch (JSONException e) {
                getResponseLiveData().setValue(new ApiError(-3, null, null));
              } catch (IOException e) {
                getResponseLiveData().setValue(new ApiError(-5, null, null));
              }
            } else {
              getResponseLiveData().setValue(new ApiError(-4, null, null));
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

  private void requestCategories() {
    getResponseLiveData().setValue(null);
    // The block of the local fetch that started this request, so overlapping requests never
    // append to each other's lists.
    final ArrayList<Identifiable> localBlock = categories.getValue();

    final Call<ResponseBody> call = AuthApiClient.getClient()
        .create(NewsApi.class)
        .getCategoryNews();

    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            // This request never touches loading, so a slow or failed categories call leaves the
            // spinner as the headline requests set it.
            if (response.isSuccessful()) {
              try {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                  JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                  JSONArray responses = jsonObjectResponse.getJSONArray("categories");
                  // The new list starts from the categories value that requestLocalNews() had set
                  // when this request began. Each category adds one NamedItem followed by its
                  // posts. For example, 2 categories with 3 posts each add 8 rows.
                  ArrayList<Identifiable> categoriesList = new ArrayList<>(localBlock);
                  for (int i = 0; i < responses.length(); i++) {
                    JSONObject jsonCategory = responses.getJSONObject(i);
                    categoriesList.add(new NamedItem(jsonCategory.getLong("category_id"), jsonCategory.getString("category_name")));
                    Category category = new Category(jsonCategory.getLong("category_id"), jsonCategory.getString("category_name"));
                    JSONArray categoryNews = jsonCategory.getJSONArray("posts");
                    for (int j = 0; j < categoryNews.length(); j++) {
                      categoriesList.add(new Post(categoryNews.getJSONObject(j), category));
                    }
                  }
                  categories.setValue(categoriesList);
                  // Video news is requested only after categories succeed; any error here stops
                  // the chain before video.
                  loadVideoNews();
                } else {
                  getResponseLiveData().setValue(new ApiError(-2,
                      jsonObject.optString("error_code"),
                      jsonObject.optString("error_msg")));
                }
              } catch (JSONException e) {
                getResponseLiveData().setValue(new ApiError(-3, null, null));
              } catch (IOException e) {
                getResponseLiveData().setValue(new ApiError(-5, null, null));
              }
            } else {
              getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
          }
        });
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Only an ApiError is set here; loading is left untouched, unlike the headline failures.
        getResponseLiveData().setValue(new ApiError(-4, null, null));
      }
    });
  }

  private void requestVideoNews() {
    // Like requestCategories, this request leaves the loading flag alone.
    getResponseLiveData().setValue(null);

    final Call<ResponseBody> call = AuthApiClient.getClient()
        .create(NewsApi.class)
        .getVideoNews();

    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            if (response.isSuccessful()) {
              try {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                  JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                  JSONArray responses = jsonObjectResponse.getJSONArray("video_news");
                  ArrayList<VideoPost> responseVideoList = new ArrayList<>();
                  for (int i = 0; i < responses.length(); i++) {
                    // One VideoPost per element of video_news, in server order.
                    responseVideoList.add(new VideoPost(responses.getJSONObject(i)));
                  }
                  // Ends the chain that began with the local news request.
                  videoNews.setValue(responseVideoList);
                } else {
                  getResponseLiveData().setValue(new ApiError(-2,
                      jsonObject.optString("error_code"),
                      jsonObject.optString("error_msg")));
                }
              } catch (JSONException e) {
                getResponseLiveData().setValue(new ApiError(-3, null, null));
              } catch (IOException e) {
                getResponseLiveData().setValue(new ApiError(-5, null, null));
              }
            } else {
              getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
          }
        });
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        getResponseLiveData().setValue(new ApiError(-4, null, null));
      }
    });
  }
}
