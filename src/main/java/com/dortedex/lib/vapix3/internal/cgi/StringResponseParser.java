/*
 * Reads a whole response body into a String in a chosen character encoding. forEncoding returns
 * one shared instance for exactly "UTF-8" and a new instance for any other name.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Scanner;

class StringResponseParser implements ResponseParser<String> {

	private static final StringResponseParser UTF_8_RESPONSE_PARSER = new StringResponseParser("UTF-8");
	
	private final String encoding;
	
	private StringResponseParser(String encoding) {
		this.encoding = encoding;
	}
	
	public static StringResponseParser forEncoding(String encoding) {
		if ("UTF-8".equals(encoding)) {
			 return UTF_8_RESPONSE_PARSER;
		}
		
		return new StringResponseParser(encoding);
	}

	@Override
	public String parseResponse(HttpURLConnection connection, int requestId)
			throws IOException {
		String responseBody = readStreamAsString(connection.getInputStream());
		return responseBody;
	}

	private String readStreamAsString(InputStream inputStream) {
		 // The \A delimiter matches only at the start of input, so next returns the rest of the
		 // stream as one token, and an empty body gives an empty string.
		 Scanner scanner = new Scanner(inputStream, encoding).useDelimiter("\\A");
		 return scanner.hasNext() ? scanner.next() : "";
	}
}
