/*
 * Hands back the connection itself, unread, so the caller consumes status, headers and body
 * directly; it has no state, so one instance serves all requests.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

enum HttpUrlConnectionResponseParser implements ResponseParser<HttpURLConnection> {

	INSTANCE;

	@Override
	public HttpURLConnection parseResponse(HttpURLConnection connection, int requestId)
			throws IOException {
		return connection;
	}
}
