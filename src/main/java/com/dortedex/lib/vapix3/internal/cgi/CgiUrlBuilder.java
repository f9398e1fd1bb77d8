package com.dortedex.lib.vapix3.internal.cgi;

import android.net.Uri;

import com.dortedex.lib.vapix3.ProxyUrlVapixDevice;
import com.dortedex.lib.vapix3.VapixDevice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Utility class for building URLs of from device-urls, cgi-paths and parameters.
 */
class CgiUrlBuilder {
    private static final String PARAM_KEY_ACTION = "action";

    /**
     * Create the URL for the HTTP-request. If device uses a proxy url, the correct url will be created. Parameters will be
     * sent as query parameters using a URI encoder.
     *
     * @param device        for which the request should be done
     * @param cgiPath       for which the request should be done
     * @param cgiParameters to add to the created URL, HTTP POST- or GET-parameters
     */
    static URL createUrl(VapixDevice device, String cgiPath, Map<String, String> cgiParameters) throws
            MalformedURLException {
        Uri.Builder urlBuilder = new Uri.Builder();
        String host = device.getAddress();
        int port = device.getPort();

        if (!device.usesProxyUrl()) {
            //
            // When making a direct request (not through a proxy url), http is used with the device port.
            //
            urlBuilder.scheme("http")
                    .encodedAuthority(Uri.encode(host) + ":" + port)
                    .path(cgiPath);
        } else {
            String scheme = ((ProxyUrlVapixDevice) device).getScheme();
            urlBuilder.scheme(scheme)
                    .encodedAuthority(host)
                    .path(cgiPath);
        }
        if (cgiParameters != null) {
            appendParameters(urlBuilder, cgiParameters);
        }
        return new URL(urlBuilder.build().toString());
    }

    /**
     * Return the GET/POST-parameters as one URI encoded string, or an empty string if there are no parameters.
     *
     * @param cgiParameters to add to the request as GET- or POST-parameters
     */
    static String getCgiParameterString(Map<String, String> cgiParameters) {
        if (cgiParameters == null || cgiParameters.isEmpty()) {
            return "";
        }
        Uri.Builder urlBuilder = new Uri.Builder();
        appendParameters(urlBuilder, cgiParameters);
        return urlBuilder.build().getEncodedQuery();
    }

    private static void appendParameters(Uri.Builder urlBuilder, Map<String, String> cgiParameters) {
        /*
         * Append all parameter key value pairs as query parameters. The "action" parameter, if
         * present, is appended first, followed by the remaining key value pairs.
         */
        if (cgiParameters.containsKey(PARAM_KEY_ACTION)) {
            urlBuilder.appendQueryParameter(PARAM_KEY_ACTION, cgiParameters.get(PARAM_KEY_ACTION));
        }
        for (String paramName : cgiParameters.keySet()) {
            if (!paramName.equals(PARAM_KEY_ACTION)) {
                urlBuilder.appendQueryParameter(paramName, cgiParameters.get(paramName));
            }
        }
    }

}
