/*
 * Checked root of the library's exception types; each VapixException subclass here extends it
 * directly or through InvalidRequestVapixException.
 */
package com.dortedex.lib.vapix3;

public class VapixException extends Exception {
	public VapixException(String detailMessage) {
		super(detailMessage);
	}
	
	public VapixException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public VapixException(Throwable throwable) {
		super(throwable);
	}
}
