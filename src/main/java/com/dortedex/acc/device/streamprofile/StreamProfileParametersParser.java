package com.dortedex.acc.device.streamprofile;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the value of a VAPIX "StreamProfile.S&lt;n&gt;.Parameters" parameter, a query
 * string such as "videocodec=h264&amp;resolution=1920x1080&amp;fps=15".
 */
public final class StreamProfileParametersParser {

    private static final String PARAMETER_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";

    private StreamProfileParametersParser() {
    }

    /**
     * Splits the parameter string into a map that keeps the order of the string, so a map that is
     * changed and built again differs from the original only in the changed entries. A pair with
     * no "=" is kept as a key with an empty value.
     *
     * @return a mutable map, empty for a null or empty string
     */
    public static Map<String, String> splitStreamProfileParameters(String streamProfileParameters) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (TextUtils.isEmpty(streamProfileParameters)) {
            return parameters;
        }
        for (String pair : streamProfileParameters.split(PARAMETER_SEPARATOR)) {
            if (pair.isEmpty()) {
                continue;
            }
            int separatorIndex = pair.indexOf(KEY_VALUE_SEPARATOR);
            if (separatorIndex < 0) {
                parameters.put(pair, "");
            } else {
                parameters.put(pair.substring(0, separatorIndex), pair.substring(separatorIndex + 1));
            }
        }
        return parameters;
    }

    /**
     * Joins the map into a parameter string, "key=value" pairs separated by "&amp;", in the map's
     * iteration order.
     */
    public static String buildStreamProfileParameters(Map<String, String> parameters) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (builder.length() > 0) {
                builder.append(PARAMETER_SEPARATOR);
            }
            builder.append(parameter.getKey()).append(KEY_VALUE_SEPARATOR).append(parameter.getValue());
        }
        return builder.toString();
    }
}
