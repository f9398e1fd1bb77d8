package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * HTTP client for CGI requests.
 */
public class CgiClient {
    public static final int STANDARD_TIMEOUT_MILLIS = 30 * 1000; // 30 seconds
    private static final Executor CUSTOM_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Performs an HTTP POST-request to the device. POST-parameters are sent as a URI encoded string, the content of the
     * request is blank.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters that will be URI encoded, can be null
     * @param cancellationToken   token for canceling async request
     * @return data from HTTP-request as string
     */
    public Task<String> postAsync(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                                  CancellationToken cancellationToken) {
        return postAsync(device, cgiPath, cgiParameters, (byte[]) null, cancellationToken);
    }

    /**
     * Same as {@link #postAsync(VapixDevice, String, Map, CancellationToken)} but with a custom timeout.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters that will be URI encoded, can be null
     * @param timeoutMillis       timeout in milliseconds
     * @param cancellationToken   token for canceling async request
     * @return data from HTTP-request as string
     */
    public Task<String> postAsync(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                                  int timeoutMillis, CancellationToken cancellationToken) {
        return postAsync(device, cgiPath, cgiParameters, null, timeoutMillis, cancellationToken);
    }

    /**
     * Performs an HTTP POST-request to the device. POST-parameters are sent as a URI encoded string, the given body
     * is sent as form url encoded content.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters that will be URI encoded, can be null
     * @param body                payload of request
     * @param cancellationToken   token for canceling async request
     * @return data from HTTP-request as string
     */
    public Task<String> postAsync(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                                  byte[] body, CancellationToken cancellationToken) {
        String contentType = "application/x-www-form-urlencoded";
        return postAsync(device, cgiPath, cgiParameters, body, contentType, cancellationToken);
    }

    /**
     * Same as {@link #postAsync(VapixDevice, String, Map, byte[], CancellationToken)} but with a
     * custom timeout.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters that will be URI encoded, can be null
     * @param body                payload of request
     * @param timeoutMillis       timeout in milliseconds
     * @param cancellationToken   token for canceling async request
     * @return data from HTTP-request as string
     */
    public Task<String> postAsync(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                                  byte[] body, int timeoutMillis, CancellationToken cancellationToken) {
        String contentType = "application/x-www-form-urlencoded";
        return postAsync(
            device, cgiPath, cgiParameters, body, contentType, timeoutMillis, cancellationToken);
    }

    /**
     * Same as {@link #postAsync(VapixDevice, String, Map, byte[], CancellationToken)} but with custom content type.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters that will be URI encoded, can be null
     * @param body                payload of request
     * @param contentType         content type
     * @param cancellationToken   token for canceling async request
     * @return data from HTTP-request as string
     */
    public Task<String> postAsync(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                                  byte[] body, String contentType, CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpPostDataVapixRequest(
                device, cgiPath, cgiParameters, body, contentType, cancellationToken);
        } catch (MalformedURLException e) {
            return Task.forError(e);
        }
        MakeRequestCallable<String> callable = new MakeRequestCallable<>(
            device, request, StringResponseParser.forEncoding("UTF-8"), cancellationToken);

        return Task.call(callable, CUSTOM_EXECUTOR, cancellationToken);
    }

    /**
     * Same as
     * {@link #postAsync(VapixDevice, String, Map, byte[], String, CancellationToken)}
     * but with a custom timeout.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters that will be URI encoded, can be null
     * @param body                payload of request
     * @param contentType         content type
     * @param timeoutMillis       timeout in milliseconds
     * @param cancellationToken   token for canceling async request
     * @return data from HTTP-request as string
     */
    public Task<String> postAsync(VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
                                  byte[] body, String contentType, int timeoutMillis,
                                  CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpPostDataVapixRequest(
                device, cgiPath, cgiParameters, body, contentType, timeoutMillis,
                cancellationToken);
        } catch (MalformedURLException ex) {
            return Task.forError(ex);
        }
        MakeRequestCallable<String> callable = new MakeRequestCallable<String>(
            device, request, StringResponseParser.forEncoding("UTF-8"), cancellationToken);
        return Task.call(callable, CUSTOM_EXECUTOR, cancellationToken);
    }

    /**
     * Performs an HTTP POST-request that posts the HTTP-body as multipart data. All given POST-parameters are
     * added to the multipart data as well.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       POST-parameter keys and their corresponding values. If its an application parameter
     *                            for the parent action, POST it with an "action" key and specify the action name as
     *                            value. If its an application POST-parameter, just use the name as the key and the
     *                            value as a value from the map
     * @param requestAsStream     the binary payload to post within the multipart data as a stream
     * @param contentLength       the length of the request stream
     * @param cancellationToken   token for canceling async request
     * @return the HTTP-response as a string
     */
    public Task<String> postMultipartFormDataStreamAsync(
        VapixDevice device, String cgiPath, Map<String, String> cgiParameters, InputStream requestAsStream,
        int contentLength, CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpPostMultipartVapixRequest(
                device, cgiPath, cgiParameters, requestAsStream, contentLength,
                cancellationToken);
        } catch (MalformedURLException e) {
            closeStream(requestAsStream);
            return Task.forError(e);
        }
        return postStreamRequestAsync(device, requestAsStream, cancellationToken, request);
    }

    /**
     * Same as {@link #postMultipartFormDataStreamAsync(VapixDevice, String, Map, InputStream, int,
     * CancellationToken)} but with a custom timeout.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       POST-parameter keys and their corresponding values. If its an application parameter
     *                            for the parent action, POST it with an "action" key and specify the action name as
     *                            value. If its an application POST-parameter, just use the name as the key and the
     *                            value as a value from the map
     * @param requestAsStream     the binary payload to post within the multipart data as a stream
     * @param contentLength       the length of the request stream
     * @param timeoutMillis       timeout in milliseconds
     * @param cancellationToken   token for canceling async request
     * @return the HTTP-response as a string
     */
    public Task<String> postMultipartFormDataStreamAsync(
        VapixDevice device, String cgiPath, Map<String, String> cgiParameters,
        InputStream requestAsStream, int contentLength, int timeoutMillis,
        CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpPostMultipartVapixRequest(
                device, cgiPath, cgiParameters, requestAsStream, contentLength,
                timeoutMillis, cancellationToken);
        } catch (MalformedURLException ex) {
            closeStream(requestAsStream);
            return Task.forError(ex);
        }
        return postStreamRequestAsync(device, requestAsStream, cancellationToken, request);
    }

    /**
     * Performs an HTTP POST-request and posts audio content as an input stream, using the default timeout.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters as key value pairs that will be URI encoded
     * @param requestAsStream     the binary audio-data to post
     * @param contentLength       the length of the request stream
     * @param contentType         the content type header for the audio data
     * @param cancellationToken   token for canceling async request
     * @return the HTTP-response as a string
     */
    public Task<String> postAudioStreamAsync(VapixDevice device, String cgiPath,
                                             Map<String, String> cgiParameters, InputStream requestAsStream,
                                             int contentLength, String contentType,
                                             CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpPostAudioStreamVapixRequest(device, cgiPath, cgiParameters,
                contentLength, contentType, requestAsStream, cancellationToken);
        } catch (MalformedURLException ex) {
            closeStream(requestAsStream);
            return Task.forError(ex);
        }
        return postStreamRequestAsync(device, requestAsStream, cancellationToken, request);
    }

    /**
     * Performs an HTTP POST-request and posts audio content as an input stream.
     *
     * @param device              device
     * @param cgiPath             cgi to post to
     * @param cgiParameters       the POST-parameters as key value pairs that will be URI encoded
     * @param requestAsStream     the binary audio-data to post
     * @param contentLength       the length of the request stream
     * @param contentType         the content type header for the audio data
     * @param timeoutMillis       the timeout millis to apply when making the request
     * @param cancellationToken   token for canceling async request
     * @return the HTTP-response as a string
     */
    public Task<String> postAudioStreamAsync(VapixDevice device, String cgiPath,
                                             Map<String, String> cgiParameters, InputStream requestAsStream,
                                             int contentLength, String contentType, int timeoutMillis,
                                             CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpPostAudioStreamVapixRequest(device, cgiPath, cgiParameters,
                contentLength, contentType, requestAsStream, timeoutMillis, cancellationToken);
        } catch (MalformedURLException ex) {
            closeStream(requestAsStream);
            return Task.forError(ex);
        }
        return postStreamRequestAsync(device, requestAsStream, cancellationToken, request);
    }

    /**
     * Performs an HTTP GET-request, returning the response as a byte array. GET-parameters are URI encoded and added to
     * the resulting URL.
     *
     * @param device              device
     * @param cgiPath             cgi to fetch
     * @param cgiParameters       the GET-parameters as a map
     * @param cancellationToken   token for canceling async request
     * @return the HTTP-response as a byte[]
     */
    public Task<byte[]> getDataAsync(VapixDevice device, String cgiPath,
                                     Map<String, String> cgiParameters, CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpGetVapixRequest(
                device, cgiPath, cgiParameters, cancellationToken);
        } catch (MalformedURLException ex) {
            return Task.forError(ex);
        }
        MakeRequestCallable<byte[]> callable = new MakeRequestCallable<>(
            device, request, ByteArrayResponseParser.INSTANCE, cancellationToken);
        return Task.call(callable, CUSTOM_EXECUTOR, cancellationToken);
    }

    /**
     * Performs an HTTP GET-request, returning the HTTP connection. GET-parameters are URI encoded and added to
     * the resulting URL.
     *
     * @param device            device
     * @param cgiPath           cgi to fetch
     * @param cgiParameters     the GET-parameters as a map
     * @param cancellationToken token for canceling async request
     * @return the HTTP connection
     */
    public Task<HttpURLConnection> getExportConnectionAsync(VapixDevice device, String cgiPath,
                                                            Map<String, String> cgiParameters,
                                                            CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpGetVapixRequest(device, cgiPath, cgiParameters, cancellationToken);
        } catch (MalformedURLException ex) {
            return Task.forError(ex);
        }
        MakeRequestCallable<HttpURLConnection> callable = new MakeRequestCallable<>(
            device, request, HttpUrlConnectionResponseParser.INSTANCE, true, cancellationToken);
        return Task.call(callable, CUSTOM_EXECUTOR, cancellationToken);
    }

    /**
     * Same as {@link #getDataAsync(VapixDevice, String, java.util.Map, CancellationToken)}
     * but with a custom timeout.
     *
     * @param device              device
     * @param cgiPath             cgi to fetch
     * @param cgiParameters       the GET-parameters as a map
     * @param timeoutMillis       timeout in milliseconds
     * @param cancellationToken   token for canceling async request
     * @return the HTTP-response as a byte[]
     */
    public Task<byte[]> getDataAsync(VapixDevice device, String cgiPath, Map<String, String> cgiParameters, int timeoutMillis, CancellationToken cancellationToken) {
        VapixRequest request;
        try {
            request = new HttpGetVapixRequest(device, cgiPath, cgiParameters, timeoutMillis, cancellationToken);
        } catch (MalformedURLException ex) {
            return Task.forError(ex);
        }
        MakeRequestCallable<byte[]> callable = new MakeRequestCallable<>(
            device, request, ByteArrayResponseParser.INSTANCE, cancellationToken);
        return Task.call(callable, CUSTOM_EXECUTOR, cancellationToken);
    }

    /**
     * Make a call, using a SOAP request to post to the device. The result is returned as a byte array.
     *
     * @param device              device
     * @param soapPath            soap path to post to
     * @param soapHeaders         the SOAP action for the HTTP-request
     * @param soapBody            the SOAP "body" to post
     * @param cancellationToken   token for canceling async request
     * @return the SOAP result as a byte array
     */
    public byte[] postSoap(VapixDevice device, String soapPath, String soapHeaders,
                           byte[] soapBody, CancellationToken cancellationToken) throws MalformedURLException, VapixException {
        String result = new MakeRequestCallable<>(device,
                new HttpPostSoapVapixRequest(device, soapPath, soapHeaders, soapBody, cancellationToken),
                StringResponseParser.forEncoding("UTF-8"), cancellationToken).call();
        return result.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Same as {@link #postSoap(VapixDevice, String, String, byte[], CancellationToken)}, but
     * with a custom timeout.
     *
     * @param device              device
     * @param soapPath            soap path to post to
     * @param soapHeaders         the SOAP action for the HTTP-request
     * @param soapBody            the SOAP "body" to post
     * @param timeoutMillis       timeout in milliseconds
     * @param cancellationToken   token for canceling async request
     * @return the SOAP result as a byte array
     */
    public byte[] postSoap(VapixDevice device, String soapPath, String soapHeaders,
                           byte[] soapBody, int timeoutMillis, CancellationToken cancellationToken) throws MalformedURLException, VapixException {
        String result = new MakeRequestCallable<>(device,
                new HttpPostSoapVapixRequest(device, soapPath, soapHeaders, soapBody, timeoutMillis, cancellationToken),
                StringResponseParser.forEncoding("UTF-8"), cancellationToken).call();
        return result.getBytes(Charset.forName("UTF-8"));
    }

    private Task<String> postStreamRequestAsync(VapixDevice device, final InputStream requestAsStream,
                                                CancellationToken cancellationToken, VapixRequest request) {
        MakeRequestCallable<String> callable = new MakeRequestCallable<>(
            device, request, StringResponseParser.forEncoding("UTF-8"), cancellationToken);
        return Task.call(callable, CUSTOM_EXECUTOR, cancellationToken).continueWithTask(
            new Continuation<String, Task<String>>() {
                @Override
                public Task<String> then(Task<String> task) {
                    try {
                        requestAsStream.close();
                    } catch (IOException e) {
                        AxisLog.w("Failed to close input stream, message: " + e.getMessage());
                    }
                    return task;
                }
            });
    }

    private static void closeStream(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            AxisLog.w("Failed to close input stream, message: " + e.getMessage());
        }
    }

}
