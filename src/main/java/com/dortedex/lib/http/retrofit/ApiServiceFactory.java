package com.dortedex.lib.http.retrofit;

import com.dortedex.lib.http.httpdigest.OkHttpDigestAuthenticator;
import com.dortedex.lib.log.AxisLog;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services with a Gson converter. Each call makes a new client, so callers keep the
 * service they get.
 */
public final class ApiServiceFactory {

    private ApiServiceFactory() { }

    /**
     * @param baseUrl       must end with '/'
     * @param timeoutMillis connect, read and write timeout
     * @param logging       whether requests and responses are written to the log
     */
    public static <T> T createService(Class<T> serviceClass, String baseUrl, long timeoutMillis, boolean logging) {
        return create(serviceClass, baseUrl, createClientBuilder(timeoutMillis, logging));
    }

    /**
     * Like {@link #createService}, and answers the server's Basic or Digest challenge with the
     * user and password.
     */
    public static <T> T createServiceWithAuth(Class<T> serviceClass, String baseUrl, String user, String password,
                                              long timeoutMillis, boolean logging) {
        OkHttpClient.Builder clientBuilder = createClientBuilder(timeoutMillis, logging)
                .authenticator(new OkHttpDigestAuthenticator(user, password));
        return create(serviceClass, baseUrl, clientBuilder);
    }

    private static OkHttpClient.Builder createClientBuilder(long timeoutMillis, boolean logging) {
        OkHttpClient.Builder clientBuilder = OkHttpClientBuilderFactory.createBuilder(timeoutMillis);
        if (logging) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    AxisLog.d(message);
                }
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }
        return clientBuilder;
    }

    private static <T> T create(Class<T> serviceClass, String baseUrl, OkHttpClient.Builder clientBuilder) {
        return new Retrofit.Builder()
                .client(clientBuilder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
