/*
 * Declares the Retrofit calls of the news service. Each returns the raw ResponseBody, so the
 * caller does the JSON parsing; CategoryViewModel, for example, reads the posts array inside
 * "response" for the category posts call.
 */
package com.brineren.athavannews.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The news API. Every answer is JSON with a "status" and, on success, a "response" object.
 */
public interface NewsApi {

    @GET("api/categories")
    Call<ResponseBody> getCategories();

    @GET("api/headlines")
    Call<ResponseBody> getHeadlines();

    @GET("api/breaking")
    Call<ResponseBody> getBreakingNews();

    // The query comes with its spaces already turned into '+', so it is sent as it is
    @GET("api/search")
    Call<ResponseBody> searchPosts(@Query(value = "q", encoded = true) String query);

    /**
     * The id fills the {id} path segment; id 42, for example, requests api/posts/42.
     */
    @GET("api/posts/{id}")
    Call<ResponseBody> getPost(@Path("id") long id);

    /**
     * Sent as a form-encoded POST body with one field per parameter, keyed by the snake_case names
     * given here.
     */
    @FormUrlEncoded
    @POST("api/feedback")
    Call<ResponseBody> sendFeedback(@Field("post_id") long postId, @Field("device_id") String deviceId,
                                    @Field("name") String name, @Field("email") String email,
                                    @Field("phone") String phone, @Field("country") String country,
                                    @Field("feedback") String feedback);

    @GET("api/special")
    Call<ResponseBody> getSpecialNews();

    @GET("api/important")
    Call<ResponseBody> getImportantNews();

    @GET("api/category-news")
    Call<ResponseBody> getCategoryNews();

    @GET("api/video-news")
    Call<ResponseBody> getVideoNews();

    /**
     * The id goes as a query parameter; category 7, for example, requests
     * api/category-posts?category_id=7.
     */
    @GET("api/category-posts")
    Call<ResponseBody> getCategoryPosts(@Query("category_id") long categoryId);

    @GET("api/obituaries")
    Call<ResponseBody> getObituaryList();

    /**
     * As with getPost, the id fills the path: id 5 requests api/obituaries/5.
     */
    @GET("api/obituaries/{id}")
    Call<ResponseBody> getObituary(@Path("id") long id);
}
