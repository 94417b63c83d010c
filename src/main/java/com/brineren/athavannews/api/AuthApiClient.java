package com.brineren.athavannews.api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The Retrofit of {@link NewsApi}, built on first use against the base URL set by the app.
 */
public class AuthApiClient {
    private static String baseUrl;
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        // Dropping the Retrofit makes the next getClient build a new one against the new URL.
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Kept in a field so cancelAll can reach its dispatcher. A rebuild replaces it, so
            // cancelAll reaches only calls made through the latest client.
            okHttpClient = new OkHttpClient();
            // baseUrl must be set before the first call. Retrofit rejects a null base URL, and one
            // that does not end in '/'.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .callbackExecutor(new MainThreadExecutor())
                    .build();
        }
        return retrofit;
    }

    /**
     * Cancels every call of this client that is queued or running.
     */
    public static synchronized void cancelAll() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }
}
