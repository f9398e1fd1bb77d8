/*
 * Builds a POST request whose body is the CGI parameter string followed by raw data bytes, sent
 * with a Content-Type chosen by the caller. The body is assembled once in the constructor and
 * reused: createAndConfigureRequest declares its exact length for fixed-length streaming, and
 * makeRequest writes those same bytes. reconfigureRequestUrl swaps the stored URL for the one
 * returned by the global URL configuration. logRequest reports parameters and data separately,
 * masking password-like values.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class HttpPostDataVapixRequest extends AbstractVapixRequest {

	/**
	 * Not final because reconfigureRequestUrl replaces it after construction.
	 */
	private URL requestUrl;
	private final VapixDevice device;
	private final CancellationToken cancellationToken;
	private final Map<String, String> parameters;
	private final byte[] data;
	/**
	 * Holds the full encoded body; parameters and data are also kept on their own, but only for
	 * logging.
	 */
	private final byte[] body;
	private final String contentType;

	HttpPostDataVapixRequest(VapixDevice device, String cgiPath,
			Map<String, String> parameters, byte[] data, String contentType, int timeoutMillis, CancellationToken cancellationToken)
			throws MalformedURLException {
		this(device, cgiPath, parameters, data, contentType, cancellationToken);
		setConnectionTimeoutMillis(timeoutMillis);
	}

	HttpPostDataVapixRequest(VapixDevice device, String cgiPath,
			Map<String, String> parameters, byte[] data, String contentType, CancellationToken cancellationToken)
			throws MalformedURLException {
		// The URL is built without parameters because they travel in the body instead.
		this.requestUrl = CgiUrlBuilder.createUrl(device, cgiPath, null);
		this.device = device;
		this.cancellationToken = cancellationToken;
		this.parameters = parameters;
		this.data = data;
		this.body = createRequestBody(parameters, data);
		this.contentType = contentType;
	}

	/**
	 * Joins parameters and data, with a newline between them only when both are present. Example:
	 * a 3-byte parameter string plus 5 data bytes gives 3 + 1 + 5 = 9 bytes. Null data gives just
	 * the parameter bytes with no newline, and empty parameters give just the data.
	 */
	private static byte[] createRequestBody(Map<String, String> parameters, byte[] data) throws MalformedURLException {
		String cgiParameterString = CgiUrlBuilder.getCgiParameterString(parameters);
		if (data != null && !cgiParameterString.isEmpty()) {
			cgiParameterString += "\n";
		}
		byte[] paramsAsBytes;
		try {
			paramsAsBytes = cgiParameterString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new RuntimeException(e);
		}
		if (data == null) {
			data = new byte[] {};
		}
		ByteBuffer byteBuffer = ByteBuffer
				.allocate(paramsAsBytes.length + data.length);
		byteBuffer.put(paramsAsBytes);
		byteBuffer.put(data);
		return byteBuffer.array();
	}

	@Override
	public void logRequest(int requestId) {
		StringBuilder logMsg = new StringBuilder();
		logMsg.append("POSTing (request #").append(requestId)
				.append(") to ").append(requestUrl)
				.append(", ");
		if (parameters != null && !parameters.isEmpty()) {
			// Masks values in a copy, so the caller's map, which also fed the body, is left
			// unchanged.
			Map<String, String> paramCopyWithoutPassword = new HashMap<>(
					parameters);
			if (paramCopyWithoutPassword.containsKey("pwd")) {
				paramCopyWithoutPassword.put("pwd", "<redacted>");
			}
			if (paramCopyWithoutPassword.containsKey("password")) {
				paramCopyWithoutPassword.put("password", "<redacted>");
			}
			if (paramCopyWithoutPassword.containsKey("passphrase")) {
				paramCopyWithoutPassword.put("passphrase", "<redacted>");
			}
			logMsg.append("params: ").append(paramCopyWithoutPassword);
		} else {
			logMsg.append("no params");
		}
		logMsg.append(", ");
		if (data != null) {
			// Bytes are logged as signed decimal values, not as text.
			logMsg.append("data: ").append(Arrays.toString(data));

		} else {
			logMsg.append("no data");
		}
		AxisLog.d(logMsg.toString());
	}

	@Override
	public HttpURLConnection createAndConfigureRequest() throws IOException {
		HttpURLConnection createConnection = openConnection(requestUrl);
		createConnection.setRequestMethod("POST");
		createConnection.setRequestProperty("Content-Type", contentType);
		createConnection.setDoOutput(true);
		// The declared length must match exactly what makeRequest writes, which holds because both
		// use the same body array.
		createConnection
				.setFixedLengthStreamingMode(body.length);

		VapixGlobalConfig.getConnectionConfigurationInstance()
				.customConfiguration(createConnection, device, cancellationToken);

		return createConnection;
	}

	@Override
	public void makeRequest(HttpURLConnection connection)
			throws IOException {
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(body);
	}

	@Override
	public void reconfigureRequestUrl() {
		VapixUrlConfiguration vapixUrlConfig = VapixGlobalConfig
				.getUrlConfigurationInstance();
		requestUrl = vapixUrlConfig.configureUrl(requestUrl, device);
	}

}
