package com.dortedex.lib.vapix3;

/**
 * The device answered 401 with "Axis-Setup: vapix": it has no root password yet and must be
 * unlocked before it takes any other request.
 */
public class LockedDeviceVapixException extends VapixException {
	public LockedDeviceVapixException(String detailMessage) {
		super(detailMessage);
	}
}
