/*
 * VapixException subtype and the parent of SetParametersVapixException; ActionServiceBinding
 * throws it to wrap any of twelve listed SOAP fault types.
 */
package com.dortedex.lib.vapix3;

public class InvalidRequestVapixException extends VapixException {
	public InvalidRequestVapixException(String detailMessage) {
		super(detailMessage);
	}
	
	public InvalidRequestVapixException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
	
	public InvalidRequestVapixException(Throwable cause) {
		super(cause);
	}
}
