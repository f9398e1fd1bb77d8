/*
 * Shared constants for the Acc WS client: HTTP verb names, versioned service URL paths, reply
 * timeouts in milliseconds, newline bytes and a charset name.
 */
package com.dortedex.lib.remoteaccess.accws;

public class Constants {
	static final String HTTP_METHOD_POST = "POST";
	static final String HTTP_METHOD_GET = "GET";

	static final String ACCWS_SITE_RESOURCES_URL_PATH = "/1.0/Session/GetSiteResources";
	static final String BLOB_URL_PATH = "/1.0/Client/GetBlob";
	static final String DEVICE_SIGNAL_URL_PATH = "/1.0/Client/GetDeviceSignalChannel";
	
	/**
	 * These are 5 s and 45 s. JsonClient's own defaults are 30 s and do not read these values.
	 */
	public static final int HTTP_RESPONSE_TIMEOUT_FAST = 5000;
	public static final int HTTP_RESPONSE_TIMEOUT = 45000;
	/**
	 * Computed once at class load from the platform line separator, encoded with the default
	 * charset.
	 */
	public static final byte[] NEW_LINE_BYTES = System.getProperty("line.separator").getBytes();
	public static final String CHAR_ENCODING_US_ASCII = "US-ASCII";
}
