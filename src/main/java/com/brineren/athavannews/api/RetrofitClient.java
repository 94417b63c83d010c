package com.brineren.athavannews.api;

import retrofit2.Retrofit;

/**
 * The Retrofit of {@link AthavanApi}, built on first use against the base URL set by the app.
 */
public class RetrofitClient {
    private static String baseUrl;
    private static Retrofit retrofit;

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        // The next getClient builds a new Retrofit against the new URL.
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Unlike AuthApiClient, no client is kept here, so AuthApiClient.cancelAll does not
            // reach these calls.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(new MainThreadExecutor())
                    .build();
        }
        return retrofit;
    }
}
