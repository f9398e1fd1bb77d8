package com.dortedex.lib.vapix3;

/**
 * The device does not support the requested API version (JSON error code 4001).
 */
public class VersionNotSupportedVapixException extends VapixException {
	public VersionNotSupportedVapixException(String detailMessage) {
		super(detailMessage);
	}
}
