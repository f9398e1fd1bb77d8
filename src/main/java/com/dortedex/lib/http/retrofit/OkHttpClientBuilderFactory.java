package com.dortedex.lib.http.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The OkHttp set-up shared by the app's REST clients.
 */
public final class OkHttpClientBuilderFactory {

    private OkHttpClientBuilderFactory() { }

    /** A builder whose connect, read and write timeouts are each timeoutMillis. */
    public static OkHttpClient.Builder createBuilder(long timeoutMillis) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
