/*
 * VapixException subtype with the same three constructors as its siblings, each forwarding
 * message, cause or both to the parent unchanged.
 */
package com.dortedex.lib.vapix3;

public class InvalidServerResponseVapixException extends VapixException {
	public InvalidServerResponseVapixException(String detailMessage) {
		super(detailMessage);
	}
	
	public InvalidServerResponseVapixException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
	
	public InvalidServerResponseVapixException(Throwable cause) {
		super(cause);
	}
}
