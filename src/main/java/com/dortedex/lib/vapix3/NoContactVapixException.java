/*
 * VapixException subtype that forwards a message, a cause or both, and can also build its message
 * from an HTTP status.
 */
package com.dortedex.lib.vapix3;

public class NoContactVapixException extends VapixException {
	public NoContactVapixException(String detailMessage) {
		super(detailMessage);
	}

	public NoContactVapixException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public NoContactVapixException(Throwable cause) {
		super(cause);
	}

	/**
	 * For example, 503 and "Service Unavailable" give the message "HTTP request failed with status
	 * 503 Service Unavailable".
	 */
	public NoContactVapixException(int httpStatusCode, String httpStatusMessage) {
		this("HTTP request failed with status " + httpStatusCode + " " + httpStatusMessage);
	}
}
