/*
 * Builds a multipart/form-data POST that uploads the content of an input stream as a single file
 * part, with the CGI parameters placed in the URL query. The multipart builder supplies the
 * Content-Type, including its boundary, and the total length used for fixed-length streaming. It
 * later writes the boundaries and the part to the connection. reconfigureRequestUrl replaces the
 * URL through the global URL configuration.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;
import com.dortedex.lib.vapix3.configuration.VapixUrlConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class HttpPostMultipartVapixRequest extends AbstractVapixRequest {

	private URL requestUrl;
	private final MimeMultipartRequestBuilder multiPartRequestBuilder;
	private final VapixDevice device;
	private final CancellationToken cancellationToken;

	HttpPostMultipartVapixRequest(VapixDevice device, String cgiPath,
			Map<String, String> parameters, InputStream requestAsStream, int contentLength, int timeoutMillis, CancellationToken cancellationToken)
			throws MalformedURLException {
		this(device, cgiPath, parameters, requestAsStream, contentLength, cancellationToken);
		setConnectionTimeoutMillis(timeoutMillis);
	}

	HttpPostMultipartVapixRequest(VapixDevice device, String cgiPath,
			Map<String, String> parameters, InputStream requestAsStream, int contentLength, CancellationToken cancellationToken)
			throws MalformedURLException {
		// Unlike the data request, parameters go into the URL, which leaves the body to the file
		// part alone.
		this.requestUrl = CgiUrlBuilder.createUrl(device, cgiPath, parameters);
		multiPartRequestBuilder = new MimeMultipartRequestBuilder();
		// contentLength must equal the number of bytes the stream yields, since it feeds the
		// declared length. The part writer resets the stream before copying it, so the stream must
		// support reset.
		multiPartRequestBuilder.setOctetStreamBuilder(new MimeOctetStreamRequestBuilder(requestAsStream, contentLength));
		this.device = device;
		this.cancellationToken = cancellationToken;
	}

	@Override
	public void logRequest(int requestId) {
		// Only the URL is logged; the stream content is not read here.
		AxisLog.d("POSTing (request #" + requestId + ") MIME multipart to " + requestUrl);
	}

	@Override
	public HttpURLConnection createAndConfigureRequest() throws IOException {
		HttpURLConnection createConnection = openConnection(requestUrl);
		createConnection.setDoOutput(true);
		createConnection.setRequestMethod("POST");
		// The length is computed before any byte is written, so it relies on the stated
		// contentLength rather than on reading the stream.
		createConnection.setFixedLengthStreamingMode(multiPartRequestBuilder.getContentLength());
		createConnection.setRequestProperty("Content-Type", multiPartRequestBuilder.getContentType());

		VapixGlobalConfig.getConnectionConfigurationInstance()
				.customConfiguration(createConnection, device, cancellationToken);
		return createConnection;
	}

	@Override
	public void makeRequest(HttpURLConnection connection)
			throws IOException {
		OutputStream outputStream = connection.getOutputStream();
		multiPartRequestBuilder.writeHttpBodyToOutputStream(outputStream);
	}

	@Override
	public void reconfigureRequestUrl() {
		VapixUrlConfiguration vapixUrlConfig = VapixGlobalConfig
				.getUrlConfigurationInstance();
		requestUrl = vapixUrlConfig.configureUrl(requestUrl, device);
	}

}
