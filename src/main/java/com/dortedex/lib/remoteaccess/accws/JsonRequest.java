/*
 * Describes one HTTP call for JsonClient: the verb, an optional JSON body, the target URL and
 * header properties, all held in final fields. Instances come only from the static factories,
 * which fix the verb. GET requests get a null body, which JsonClient takes as nothing to send.
 */
package com.dortedex.lib.remoteaccess.accws;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest {

	private final HttpMethod method;
	private final JSONObject body;
	private final URL endPoint;
	/**
	 * The map is kept as passed, not copied, so later changes by the caller show up in the
	 * request.
	 */
	private final Map<String, String> headerProperties;

	public static JsonRequest createPostRequest(final JSONObject body, final URL endPoint, final Map<String, String> headerProperties) {
		return new JsonRequest(HttpMethod.POST, body, endPoint, headerProperties);
	}

	public static JsonRequest createGetRequest(final URL endPoint, final Map<String, String> headerProperties) {
		return new JsonRequest(HttpMethod.GET, null, endPoint, headerProperties);
	}

	public static JsonRequest createGetRequest(final URL endPoint) {
		// An empty map is passed, not null, so JsonClient's header loop runs zero times.
		return createGetRequest(endPoint, Collections.<String, String> emptyMap());
	}

	public static JsonRequest createPutRequest(final JSONObject body, final URL endPoint, final Map<String, String> headerProperties) {
		return new JsonRequest(HttpMethod.PUT, body, endPoint, headerProperties);
	}

	public JSONObject getBody() {
		return body;
	}

	public URL getEndPoint() {
		return endPoint;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Map<String, String> getHeaderProperties() {
		return headerProperties;
	}

	@Override
	public String toString() {
		return "JsonRequest{" +
				"body=" + body +
				", endPoint=" + endPoint +
				", method=" + method +
				", headerProperties=" + headerProperties +
				'}';
	}

	private JsonRequest(final HttpMethod method, final JSONObject body, final URL endPoint, final Map<String, String> headerProperties) {
		this.method = method;
		this.body = body;
		this.endPoint = endPoint;
		this.headerProperties = headerProperties;
	}

	/**
	 * toString returns the verb text that JsonClient passes to setRequestMethod.
	 */
	enum HttpMethod {
		GET("GET"),
		POST("POST"),
		PUT("PUT");

		private final String method;

		HttpMethod(final String method) {
			this.method = method;
		}

		@Override
		public String toString() {
			return method;
		}
	}

}
