/*
 * Sends one JSON HTTP request per call over HttpURLConnection and returns the parsed reply.
 * sendRequest opens a connection to the request's URL and applies timeouts, content type, verb and
 * headers. It writes the body if there is one, then either maps a non-2xx status to an exception
 * or reads the reply as UTF-8 into a JSONObject. An IOException becomes AccWsNoContactException,
 * and the connection is disconnected once it has been opened. Instances hold only the two
 * timeouts, so one client can serve many requests.
 */
package com.dortedex.lib.remoteaccess.accws;

import com.dortedex.lib.log.AxisLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonClient {

	/**
	 * Both timeouts are 30 s and are used by the no-argument constructor.
	 */
	private static final int DEFAULT_URL_CONNECTION_CONNECT_TIMEOUT_MILLIS = 30 * 1000;
	private static final int DEFAULT_URL_CONNECTION_READ_TIMEOUT_MILLIS = 30 * 1000;

	private final int connectTimeoutMillis;
	private final int readTimeoutMillis;

	public JsonClient() {
		this(DEFAULT_URL_CONNECTION_CONNECT_TIMEOUT_MILLIS, DEFAULT_URL_CONNECTION_READ_TIMEOUT_MILLIS);
	}

	/**
	 * Values are in milliseconds. HttpURLConnection treats 0 as no timeout and throws
	 * IllegalArgumentException for a negative value when the connection is set up.
	 */
	public JsonClient(final int connectTimeoutMillis, final int readTimeoutMillis) {
		this.connectTimeoutMillis = connectTimeoutMillis;
		this.readTimeoutMillis = readTimeoutMillis;
	}

	public JSONObject sendRequest(final JsonRequest request) throws AccWsUnauthorizedException, AccWsBadRequestException, AccWsServerResponseException, AccWsNoContactException {
		HttpURLConnection httpConnection = null;
		final JsonRequest.HttpMethod method = request.getMethod();

		logRequest(request, method);
		try {
			httpConnection = (HttpURLConnection) request.getEndPoint().openConnection();
			// Setup must come before connect, because HttpURLConnection rejects method and header
			// changes on a connected instance.
			setupConnection(httpConnection, request);
			httpConnection.connect();

			if (request.getBody() != null) {
				sendData(httpConnection, request.getBody());
			}

			// getResponseCode is called only after the body is written, because it completes the
			// exchange and reads the reply status.
			AxisLog.d("Response: HTTP code:" + httpConnection.getResponseCode() + ", message: " + httpConnection.getResponseMessage());

			if (!isHttpResponse2xxOk(httpConnection)) {
				final InputStream errorStream = httpConnection.getErrorStream();
				if (errorStream != null) {
					// The error body is read only for the log, and its content does not go into
					// the exception.
					AxisLog.d("Error response: " + inputStreamToString(errorStream));
				}
				// This call always throws, so retrieveData runs only for 2xx replies.
				throwExceptionFromErrorCode(httpConnection);
			}

			return retrieveData(httpConnection);
		} catch (final IOException e) {
			AxisLog.w("Request failed with an IOException: " + e);
			// Timeouts also end up here, because SocketTimeoutException is an IOException.
			throw new AccWsNoContactException(e);
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	private void setupConnection(final HttpURLConnection httpConnection, final JsonRequest request) throws ProtocolException {
		httpConnection.setReadTimeout(readTimeoutMillis);
		httpConnection.setConnectTimeout(connectTimeoutMillis);
		httpConnection.setDoInput(true);

		if (request.getBody() != null) {
			// Output is enabled only when there is a body, and GET requests have none.
			httpConnection.setDoOutput(true);
		}
		httpConnection.setUseCaches(false);
		// This is set before the caller's headers, so a Content-Type entry in the header map
		// replaces this value.
		httpConnection.setRequestProperty("Content-Type", "application/json");

		httpConnection.setRequestMethod(request.getMethod().toString());

		setHeaderPropertiesFromRequest(request, httpConnection);
	}

	private void setHeaderPropertiesFromRequest(final JsonRequest request, final HttpURLConnection httpConnection) {
		for (final Map.Entry<String, String> headerPropertyEntry : request.getHeaderProperties().entrySet()) {
			httpConnection.setRequestProperty(headerPropertyEntry.getKey(), headerPropertyEntry.getValue());
		}
	}

	private void throwExceptionFromErrorCode(final HttpURLConnection httpConnection) throws IOException, AccWsUnauthorizedException, AccWsBadRequestException, AccWsNoContactException {
		final int responseCode = httpConnection.getResponseCode();
		final String errorMessage = "JSON request to " + httpConnection.getURL() + " failed with response " + responseCode + ": \"" + httpConnection.getResponseMessage() + "\"";
		AxisLog.w(errorMessage);
		// 401 maps to unauthorized and 400 to bad request. Any other non-2xx code, such as 404 or
		// 500, maps to no contact.
		switch (responseCode) {
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new AccWsUnauthorizedException(errorMessage);
		case HttpURLConnection.HTTP_BAD_REQUEST:
			throw new AccWsBadRequestException(errorMessage);
		default:
			throw new AccWsNoContactException(errorMessage);
		}
	}

	private void sendData(final HttpURLConnection httpConnection, final JSONObject jsonBody) throws IOException {
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(httpConnection.getOutputStream());
			// The body is encoded as UTF-8, the same charset that replies are read in.
			os.write(jsonBody.toString().getBytes("UTF-8"));
			os.flush();
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	private JSONObject retrieveData(final HttpURLConnection httpConnection) throws IOException, AccWsServerResponseException {
		final String inputStreamToString = inputStreamToString(httpConnection.getInputStream());
		try {
			return new JSONObject(inputStreamToString);
		} catch (final JSONException e) {
			// An empty or non-object body, such as "" or "[1]", fails here and is wrapped.
			throw new AccWsServerResponseException(e);
		}
	}

	private String inputStreamToString(final InputStream inputStream) throws IOException {

		InputStream bufferedStream = null;
		try {
			bufferedStream = new BufferedInputStream(inputStream);

			final BufferedReader streamReader = new BufferedReader(new InputStreamReader(bufferedStream, "UTF-8"));
			final StringBuilder responseStrBuilder = new StringBuilder();

			String inputStr;
			// readLine drops line terminators and nothing re-adds them, so a reply split over
			// several lines is joined into one string.
			while ((inputStr = streamReader.readLine()) != null) {
				responseStrBuilder.append(inputStr);
			}

			return responseStrBuilder.toString();
		} finally {
			if (bufferedStream != null) {
				bufferedStream.close();
			}
		}
	}

	private boolean isHttpResponse2xxOk(final HttpURLConnection httpConnection) throws IOException {
		// Accepts codes 200 to 299. A 204 passes this check, but its empty body then fails JSON
		// parsing in retrieveData.
		return httpConnection.getResponseCode() >= 200 && httpConnection.getResponseCode() < 300;
	}

	private void logRequest(final JsonRequest request, final JsonRequest.HttpMethod method) {
		final String endPoint = request.getEndPoint().toString();
		// This switch only logs, and its three cases cover every HttpMethod value.
		switch (method) {
		case POST:
			AxisLog.d("POSTing to " + endPoint);
			break;
		case PUT:
			AxisLog.d("PUTing to " + endPoint);
			break;
		case GET:
			AxisLog.d("GETing from " + endPoint);
			break;
		}
	}
}
