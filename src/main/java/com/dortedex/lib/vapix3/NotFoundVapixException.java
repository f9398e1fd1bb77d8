/*
 * Puts the fixed prefix "Not found: " before the given message.
 */
package com.dortedex.lib.vapix3;

public class NotFoundVapixException extends VapixException {
	public NotFoundVapixException(String statusMessage) {
		super("Not found: " + statusMessage);
	}
}
