/*
 * InvalidRequestVapixException subtype, so a catch for invalid requests also catches it; its
 * constructors forward message, cause or both.
 */
package com.dortedex.lib.vapix3;

public class SetParametersVapixException extends InvalidRequestVapixException {
	public SetParametersVapixException(String detailMessage) {
		super(detailMessage);
	}
	
	public SetParametersVapixException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public SetParametersVapixException(Throwable throwable) {
		super(throwable);
	}
}
