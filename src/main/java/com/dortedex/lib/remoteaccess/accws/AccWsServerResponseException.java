/*
 * Reports a reply that arrived but cannot be used, such as a missing key, a Status other than 1 or
 * unparsable JSON. Each constructor forwards to AccWsException.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsServerResponseException extends AccWsException {

	public AccWsServerResponseException(final String detailMessage) {
		super(detailMessage);
	}

	public AccWsServerResponseException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AccWsServerResponseException(final Throwable throwable) {
		super(throwable);
	}
}
