/*
 * Holds the TV screen's state as lazily created LiveData and runs three Retrofit requests: the
 * channel list, the on-demand videos for a channel and day, and one video's stream address.
 * Channels load once, on the first getChannels call; videos reload when a different channel is
 * selected or the screen asks after a date change; the address lookup runs per tap. Each request
 * checks connectivity, clears its error LiveData, then publishes a result or an ApiError code. The
 * codes are -1 for no network, -3 for bad JSON, -4 for a failed call or false state, and -5 for an
 * unreadable body.
 */
package com.brineren.athavannews.activity.tv;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brineren.athavannews.api.ApiError;
import com.brineren.athavannews.api.AthavanApi;
import com.brineren.athavannews.api.RetrofitClient;
import com.brineren.athavannews.base.BaseViewModel;
import com.brineren.athavannews.model.Channel;
import com.brineren.athavannews.model.VideoOnDemand;
import com.brineren.athavannews.util.NetworkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvViewModel extends BaseViewModel {

    /**
     * Year-month-day in a fixed US locale, so the date sent in requests does not vary with the
     * device language; static, so every instance shares it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private MutableLiveData<ArrayList<Channel>> channels;
    /**
     * Epoch milliseconds of the day whose videos are listed; it starts as the time of first
     * access.
     */
    private MutableLiveData<Long> date;
    private MutableLiveData<Channel> selectedChannel;
    private MutableLiveData<Boolean> loading;
    private MutableLiveData<ArrayList<VideoOnDemand>> vodList;
    private MutableLiveData<ApiError> errors;
    private MutableLiveData<VideoOnDemand> selectedVod;

    public TvViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The first call creates the LiveData and starts the request. Later calls, including after the
     * activity is recreated, only return it.
     */
    public MutableLiveData<ArrayList<Channel>> getChannels() {
        if (channels == null) {
            channels = new MutableLiveData<>();
            loadChannels();
        }
        return channels;
    }

    public MutableLiveData<Long> getDate() {
        if (date == null) {
            date = new MutableLiveData<>();
            date.setValue(System.currentTimeMillis());
        }
        return date;
    }

    public MutableLiveData<Channel> getSelectedChannel() {
        if (selectedChannel == null) {
            selectedChannel = new MutableLiveData<>();
        }
        return selectedChannel;
    }

    public MutableLiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
            // Starts false, so the screen shows the list rather than the spinner before any fetch.
            loading.setValue(false);
        }
        return loading;
    }

    public MutableLiveData<ArrayList<VideoOnDemand>> getVodList() {
        if (vodList == null) {
            vodList = new MutableLiveData<>();
        }
        return vodList;
    }

    public MutableLiveData<ApiError> getErrors() {
        if (errors == null) {
            errors = new MutableLiveData<>();
        }
        return errors;
    }

    public MutableLiveData<VideoOnDemand> getSelectedVod() {
        if (selectedVod == null) {
            selectedVod = new MutableLiveData<>();
        }
        return selectedVod;
    }

    private void loadChannels() {
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            fetchChannels();
        } else {
            // Failures of the channel load use the same response LiveData as video-list failures.
            getResponseLiveData().setValue(new ApiError(-1, null, null));
        }
    }

    public void loadVod() {
        // Without a selected channel there is nothing to fetch, so a date change before the first
        // selection loads nothing.
        if (getSelectedChannel().getValue() != null) {
            if (NetworkUtils.isNetworkAvailable(getApplication())) {
                fetchVod(getSelectedChannel().getValue().channelId, getDate().getValue());
            } else {
                getResponseLiveData().setValue(new ApiError(-1, null, null));
            }
        }
    }

    public void selectChannel(Channel channel) {
        // equals is called on the argument, so it must not be null. A channel equal to the current
        // one is neither republished nor refetched.
        if (!channel.equals(getSelectedChannel().getValue())) {
            getSelectedChannel().setValue(channel);
            loadVod();
        }
    }

    public void selectVod(VideoOnDemand vod) {
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            fetchVodUrl(vod);
        } else {
            // Stream lookups report to errors rather than to the response LiveData, so the screen
            // shows them as a dialog instead of the inline layout.
            getErrors().setValue(new ApiError(-1, null, null));
        }
    }

    private void fetchChannels() {
        // Clearing first hides any earlier error while the new request runs.
        getResponseLiveData().setValue(null);
        AthavanApi athavanApi = RetrofitClient.getClient().create(AthavanApi.class);
        Call<ResponseBody> apiResponseCall = athavanApi.getChannelList("yca$:uW*3A?;'a3^9{7(Vu2jLDH-aTJ`vl");
        apiResponseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject responseJson = new JSONObject(result);
                        // Channel responses flag success with a state string compared to true
                        // ignoring case, while video responses use the number 1.
                        if (responseJson.getString("state").equalsIgnoreCase("true")) {
                            ArrayList<Channel> channels = new ArrayList<>();
                            JSONArray channelsJsonArray = responseJson.getJSONObject("data").getJSONArray("channels");
                            for (int i = 0; i < channelsJsonArray.length(); i++) {
                                channels.add(new Channel(channelsJsonArray.getJSONObject(i)));
                            }
                            // Retrofit on Android delivers callbacks on the main thread, which
                            // setValue requires.
                            TvViewModel.this.channels.setValue(channels);
                        } else {
                            getResponseLiveData().postValue(new ApiError(-4, null, null));
                        }
                    } catch (IOException ie) {
                            getResponseLiveData().setValue(new ApiError(-5, null, null));
                    } catch (JSONException je) {
                        getResponseLiveData().setValue(new ApiError(-3, null, null));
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

    private void fetchVod(long channelId, long time) {
        getResponseLiveData().setValue(null);
        // Loading is set back to false as the first step of a response, and on a failure.
        getLoading().setValue(true);
        AthavanApi athavanApi = RetrofitClient.getClient().create(AthavanApi.class);
        Call<ResponseBody> apiResponseCall = athavanApi.getVodList("yca$:uW*3A?;'a3^9{7(Vu2jLDH-aTJ`vl", channelId,
                dateFormat.format(new Date(time)));
        apiResponseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setValue(false);
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        if (state == 1) {
                            ArrayList<VideoOnDemand> vodList = new ArrayList<>();
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // optJSONArray gives null when vod is missing. An empty list is then
                            // published, which clears the previous channel's or day's entries.
                            JSONArray jsonList = jsonData.optJSONArray("vod");
                            if (jsonList != null) {
                                for (int i = 0; i < jsonList.length(); i++) {
                                    // Each item is built with the requested channel id, which
                                    // fetchVodUrl later reads back from the item.
                                    vodList.add(new VideoOnDemand(jsonList.getJSONObject(i), channelId));
                                }
                            }
                            TvViewModel.this.vodList.setValue(vodList);
                        } else {
                            getResponseLiveData().postValue(new ApiError(-4, null, null));
                        }
                    } catch (IOException ie) {
                        getResponseLiveData().setValue(new ApiError(-5, null, null));
                    } catch (JSONException je) {
                        getResponseLiveData().setValue(new ApiError(-3, null, null));
                    }
                } else {
                    getResponseLiveData().postValue(new ApiError(-4, null, null));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setValue(false);
                getResponseLiveData().setValue(new ApiError(-4, null, null));
            }
        });
    }

    private void fetchVodUrl(final VideoOnDemand vod) {
        // Clears the last lookup error before the new lookup starts.
        getErrors().setValue(null);
        AthavanApi athavanApi = RetrofitClient.getClient().create(AthavanApi.class);
        Call<ResponseBody> apiResponseCall = athavanApi.getVodUrl("yca$:uW*3A?;'a3^9{7(Vu2jLDH-aTJ`vl", vod.channelId,
                vod.vodId);
        apiResponseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().string();
                        // The raw body becomes the address after every backslash and double quote
                        // is deleted; e.g. a body of "a\/b" in quotes becomes a/b. The video
                        // object itself is changed in place.
                        vod.tag = json.replace("\\", "").replaceAll("\"", "");
                        // Publishing this starts playback in the activity, which then sets the
                        // value back to null.
                        getSelectedVod().setValue(vod);
                    } catch (IOException ie) {
                        getErrors().setValue(new ApiError(-5, null, null));
                    }
                } else {
                    getErrors().postValue(new ApiError(-4, null, null));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getErrors().setValue(new ApiError(-4, null, null));
            }
        });
    }
}
