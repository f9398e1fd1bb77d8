/*
 * VapixException subtype that callers can catch apart from other failures; its three constructors
 * forward message, cause or both unchanged.
 */
package com.dortedex.lib.vapix3;

public class InvalidCredentialsVapixException extends VapixException {
	public InvalidCredentialsVapixException(String detailMessage) {
		super(detailMessage);
	}
	
	public InvalidCredentialsVapixException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
	
	public InvalidCredentialsVapixException(Throwable cause) {
		super(cause);
	}
}
