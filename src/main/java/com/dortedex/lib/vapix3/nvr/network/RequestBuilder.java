/*
 * Builds the query-parameter maps for the network NTP and IP configuration requests, and every map
 * carries schemaversion=1. The get requests need nothing more, so each returns an immutable
 * single-entry map. The set request builds a mutable HashMap with its flags encoded as yes or no.
 */
package com.dortedex.lib.vapix3.nvr.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class RequestBuilder {

    static final String PARAM_SCHEMA_VERSION = "schemaversion";
    static final String PARAM_VALUE_SCHEMA_VERSION_1 = "1";

    static final String PARAM_USE_NTP = "usentp";
    static final String PARAM_VALUE_YES = "yes";
    static final String PARAM_VALUE_NO = "no";

    static final String PARAM_NTP_ADDRESS = "ntpaddr";

    static final String PARAM_NTP_ADDRESS_DHCP = "ntpaddrdhcp";

    private RequestBuilder() {

    }

    static Map<String, String> makeGetNtpRequest() {
        // Collections.singletonMap is immutable, so callers cannot add parameters to this map.
        return Collections.singletonMap(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
    }

    static Map<String, String> makeSetNtpRequest(boolean useNtp, String ntpAddress, boolean useDhcpNtpAddress) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        parameters.put(PARAM_USE_NTP, useNtp ? PARAM_VALUE_YES : PARAM_VALUE_NO);
        // A null address leaves ntpaddr out of the request entirely. For example,
        // makeSetNtpRequest(true, null, false) yields schemaversion=1, usentp=yes and
        // ntpaddrdhcp=no.
        if (ntpAddress != null) {
            parameters.put(PARAM_NTP_ADDRESS, ntpAddress);
        }
        parameters.put(PARAM_NTP_ADDRESS_DHCP, useDhcpNtpAddress ? PARAM_VALUE_YES : PARAM_VALUE_NO);
        return parameters;
    }

    static Map<String, String> makeGetIpv4ConfigurationRequest() {
        return Collections.singletonMap(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
    }

    static Map<String, String> makeGetIpv6ConfigurationRequest() {
        return Collections.singletonMap(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
    }
}
