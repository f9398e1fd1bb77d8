/*
 * Builds a SOAP 1.2 POST that sends a prepared XML envelope unchanged, with the SOAP action passed
 * in the SOAPAction header. The same byte array gives both the declared fixed length and the exact
 * bytes written by makeRequest, and logRequest prints it decoded as UTF-8. As in the other POST
 * requests, reconfigureRequestUrl replaces the URL through the global URL configuration.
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

class HttpPostSoapVapixRequest extends AbstractVapixRequest {
	/**
	 * The charset in this header tells the device to read the envelope as UTF-8, so data must be
	 * encoded that way.
	 */
	private static final String SOAP_V1_2_CONTENT_TYPE = "application/soap+xml;charset=utf-8";

	private URL requestUrl;
	private final CancellationToken cancellationToken;
	private String soapAction;
	private final byte[] data;
	private final VapixDevice device;

	HttpPostSoapVapixRequest(VapixDevice device, String soapPath,
			String soapAction, byte[] data, int timeoutMillis, CancellationToken cancellationToken)
			throws MalformedURLException {
		this(device, soapPath, soapAction, data, cancellationToken);
		setConnectionTimeoutMillis(timeoutMillis);
	}

	HttpPostSoapVapixRequest(VapixDevice device, String soapPath,
			String soapAction, byte[] data, CancellationToken cancellationToken)
			throws MalformedURLException {
		this.soapAction = soapAction;
		// No query parameters are added, since the envelope carries everything the call needs.
		this.requestUrl = CgiUrlBuilder.createUrl(device, soapPath, null);
		this.data = data;
		this.device = device;
		this.cancellationToken = cancellationToken;
	}

	@Override
	public void logRequest(int requestId) {
		try {
			// Carriage returns are removed only from the logged text; the bytes sent stay
			// unchanged.
			final String bodyAsString = new String(data, "UTF-8").replaceAll("\r", "");
			AxisLog.d("POSTing (request #" + requestId + ") to " + requestUrl + ", action: " + soapAction + ", body: " + bodyAsString);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public HttpURLConnection createAndConfigureRequest() throws IOException {
		HttpURLConnection createConnection = openConnection(requestUrl);
		createConnection.setRequestProperty("SOAPAction", soapAction);
		createConnection.setRequestProperty("Content-Type", SOAP_V1_2_CONTENT_TYPE);
		createConnection.setRequestMethod("POST");
		createConnection.setDoOutput(true);
		// makeRequest writes this same array, so the declared and sent lengths agree.
		createConnection.setFixedLengthStreamingMode(data.length);

		VapixGlobalConfig.getConnectionConfigurationInstance()
				.customConfiguration(createConnection, device, cancellationToken);

		return createConnection;
	}

	@Override
	public void makeRequest(HttpURLConnection connection)
			throws IOException {
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(data);
	}

	@Override
	public void reconfigureRequestUrl() {
		VapixUrlConfiguration vapixUrlConfig = VapixGlobalConfig
				.getUrlConfigurationInstance();
		requestUrl = vapixUrlConfig.configureUrl(requestUrl, device);
	}

}
