package com.dortedex.acc.enums;

/**
 * The enum describes different events that can happen during the runtime.
 * 
 */
public enum ApplicationEvent {
	CAMERA_STATUS_CHANGED,
	SITE_LOGIN_FAILED,
	SITE_LOGIN_SUCCESSFUL,
	/**
	 * When SiteDownloadManager receives this event, its argument must be a CommunicationStatus.
	 */
	SITE_PROCESSED, 
	SITE_REFRESH_ERROR
}
