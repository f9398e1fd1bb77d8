/*
 * Talks to the TV over plain HTTP on port 1999 at the address given to the constructor. Each call
 * is queued on the instance's OkHttp client, and its outcome is passed into a Bolts task through a
 * TaskCompletionSource. A GET to the camera-list path yields the camera names in upper case. A
 * POST to the configure path delivers a JSON string and completes with null. Both requests build
 * their URL through getUrl, and transport errors and non-2xx replies complete the task with an
 * error.
 */
package com.dortedex.acc.configuration.tv;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Implementation to support an HTTP interface over a local connection for communicating with the host device to
 * perform configuration actions.
 */
class HttpTvConfigurationManager {
    /**
     * Helper enum to simplify creating endpoints for configuring the host device.
     */
    private enum HttpRequestType {
        /**
         * Each constant pairs a request kind with the path that getUrl appends after host and
         * port.
         */
        CONNECTION_INFO("/cameralist"),
        CONFIGURATION("/configure");

        private final String path;

        HttpRequestType(String path) {
            this.path = path;
        }

        String getPath() {
            return path;
        }
    }

    private static final String BASE_URL = "http://%s:%d%s";
    private static final int PORT = 1999;
    /**
     * One client is shared by both requests of this instance.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final String ipAddress;

    public HttpTvConfigurationManager(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The returned task is completed from OkHttp's callback thread, so callers choose the executor
     * for any UI work in their continuation.
     */
    Task<List<String>> fetchCamerasFromTvAsync(final CancellationToken cancellationToken) {
        final TaskCompletionSource<List<String>> completionSource = new TaskCompletionSource<>();
        final String url = getUrl(HttpRequestType.CONNECTION_INFO);

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pushFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Cancellation is checked only after a response has arrived and does not abort the
                // call; it surfaces as an error carrying InterruptedException rather than as a
                // cancelled task.
                if (cancellationToken.isCancellationRequested()) {
                    response.body().close();
                    pushFailure(new InterruptedException());
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        ResponseBody responseBody = response.body();
                        // The TypeToken keeps the List<String> element type, which Gson needs to
                        // parse a JSON array of names.
                        Type devicesType = new TypeToken<List<String>>() {}.getType();
                        List<String> devices = new Gson().fromJson(responseBody.string(), devicesType);
                        responseBody.close();

                        // Gson gives null for an empty or null body, which becomes an empty list
                        // so callers never receive null.
                        if (devices == null) {
                            devices = Collections.emptyList();
                        } else {
                            // Upper-casing with Locale.US keeps the result independent of the
                            // device language, so abc1 becomes ABC1 on every device.
                            List<String> devicesToUppercase = new ArrayList<>();
                            for (String device : devices) {
                                devicesToUppercase.add(device.toUpperCase(Locale.US));
                            }
                            devices = devicesToUppercase;
                        }
                        completionSource.setResult(devices);
                    } catch (IOException | JsonParseException e) {
                        response.body().close();
                        pushFailure(e);
                    }
                } else {
                    response.body().close();
                    // A non-2xx status is reported with the HTTP reason phrase as the exception
                    // message.
                    pushFailure(new IOException(response.message()));
                }
            }

            private void pushFailure(Exception exception) {
                completionSource.setError(exception);
            }
        });

        return completionSource.getTask();
    }

    /**
     * Takes no cancellation token, so once queued the POST runs until it succeeds or fails.
     */
    Task<Void> sendConfigurationToTvAsync(String json) {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        final String url = getUrl(HttpRequestType.CONFIGURATION);
        // The string is sent as given with a UTF-8 JSON content type; it is not checked here.
        final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                tcs.setError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed unread because only the status decides the outcome.
                response.body().close();
                if (response.isSuccessful()) {
                    tcs.setResult(null);
                } else {
                    tcs.setError(new IOException(response.message()));
                }
            }
        });

        return tcs.getTask();
    }

    private String getUrl(HttpRequestType requestType) {
        // Locale.US keeps %d from writing the port with locale-specific digits.
        return String.format(Locale.US, BASE_URL, ipAddress, PORT, requestType.getPath());
    }
}
