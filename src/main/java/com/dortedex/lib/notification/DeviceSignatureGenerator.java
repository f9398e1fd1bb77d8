/*
 * Turns a request's query parameters into one signature string.
 */
package com.dortedex.lib.notification;

import java.util.Map;

public interface DeviceSignatureGenerator {
    String generate(Map<String, String> queryParams);
}
