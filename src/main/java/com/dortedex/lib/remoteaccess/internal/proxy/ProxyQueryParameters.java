/*
 * Names of fields that ClientThread reads from request headers, with query parameters as fallback.
 */
package com.dortedex.lib.remoteaccess.internal.proxy;

public final class ProxyQueryParameters {

    public static final String PARAM_SERIAL_KEY = "X_AXIS_DEVICE_SERIAL_NUMBER";
    public static final String PARAM_SECRET_KEY = "X_AXIS_DEVICE_SECRET";
    public static final String PARAM_REQUEST_ID_KEY = "X_AXIS_PROXY_REQUEST_ID";
}
