/*
 * JsonClient throws this for an HTTP 401 reply, and the constructors only pass the message and
 * cause to AccWsException.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsUnauthorizedException extends AccWsException {

	public AccWsUnauthorizedException(final String detailMessage) {
		super(detailMessage);
	}

	public AccWsUnauthorizedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AccWsUnauthorizedException(Throwable throwable) {
		super(throwable);
	}
}
