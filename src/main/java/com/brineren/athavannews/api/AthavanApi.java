package com.brineren.athavannews.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The TV API: popup and prize draw, channels and videos on demand. Answers carry a "state".
 */
public interface AthavanApi {

    /**
     * Every call of this API sends the key, either as a query parameter or as a form field.
     */
    @GET("tv/popup")
    Call<ResponseBody> getPopupState(@Query("key") String key);

    /**
     * Sent form-encoded. The two opt-ins travel as int fields, not booleans.
     */
    @FormUrlEncoded
    @POST("tv/draw")
    Call<ResponseBody> submitPrizeDraw(@Field("key") String key, @Field("name") String name,
                                       @Field("mobile") String mobile, @Field("email") String email,
                                       @Field("send_email") int sendEmail, @Field("send_sms") int sendSms,
                                       @Field("platform") String platform);

    /**
     * The channel ids in this answer are the ones the vod calls take as channel_id.
     */
    @GET("tv/channels")
    Call<ResponseBody> getChannelList(@Query("key") String key);

    // date as yyyy-MM-dd
    @GET("tv/vod")
    Call<ResponseBody> getVodList(@Query("key") String key, @Query("channel_id") long channelId,
                                  @Query("date") String date);

    // The answer is the stream URL as a JSON string
    @GET("tv/vod-url")
    Call<ResponseBody> getVodUrl(@Query("key") String key, @Query("channel_id") long channelId,
                                 @Query("vod_id") long vodId);
}
