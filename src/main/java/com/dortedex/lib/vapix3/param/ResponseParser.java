package com.dortedex.lib.vapix3.param;

import android.text.TextUtils;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.SetParametersVapixException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResponseParser {
    // Used for parsing the result from getting parameters.
    private static final Pattern GET_PARAMETERS_RESPONSE_PATTERN = Pattern.compile("^(?:root\\.)?([^=\\s]*)=(.*)$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    // Used for parsing the result when setting parameters fail (the set requests that succeeded are not validated here).
    private static final Pattern SET_PARAMETERS_ERROR_PATTERN     = Pattern.compile("^# error: (.*'(?:root\\.)?(.*)'.*'(?:.*)'.*)$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    // Used to parse success when adding parameters. Matches everything from the start, to the word OK at the end of the message,
    // followed by optional white spaces.
    private static final Pattern ADD_PARAMETERS_SUCCESS_PATTERN = Pattern.compile("^(.*) OK\\s*$");

    /**
     * Parses the response from the param.cgi response when getting parameters.
     * The returned map will contain values for all returned parameters. If a parameter can't be found,
     * it won't be returned.
     *
     * @param response the response to parse
     * @return A map of parameter names and their values. Will be stripped from any `root.` part of the folder it resides in.
     */
    static Map<String, String> parseGetParametersResponse(String response) {
        // Each line of the form name=value becomes one entry, with an optional leading "root."
        // stripped case-insensitively. For example, "root.Image.I0.Enabled=yes" gives
        // "Image.I0.Enabled" mapped to "yes". Lines without "=" are skipped.
        Map<String, String> params = new HashMap<>();
        Matcher matcher = GET_PARAMETERS_RESPONSE_PATTERN.matcher(response);
        while (matcher.find()) {
            // A name returned twice keeps its last value.
            params.put(matcher.group(1), matcher.group(2));
        }

        return params;
    }

    /**
     * Validates the response from the param.cgi response when setting parameters.
     * Response is valid if equal to "OK". If not an exception with failed parameter names will be thrown.
     *
     * @param response the response to validate.
     *
     * @throws InvalidServerResponseVapixException if the response is invalid.
     * @throws SetParametersVapixException if the response indicates some parameters weren't set.
     */
    static void validateSetParametersResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        // Trimmed so surrounding whitespace or a trailing newline still counts as OK.
        if ("OK".equals(response.trim())) {
            return;
        }
        AxisLog.e("Failed to set some parameters: " + response);

        List<String> failedParams = new ArrayList<>();
        // Each error line yields the first quoted name. For example, "# Error: Error setting
        // 'root.Image.I0.Enabled' to 'x'" gives "Image.I0.Enabled".
        Matcher matcher = SET_PARAMETERS_ERROR_PATTERN.matcher(response);
        while (matcher.find()) {
            failedParams.add(matcher.group(2));
        }

        // Error lines in any other form leave the list empty and are reported as a server response
        // error instead.
        if (failedParams.isEmpty()) {
            throw new InvalidServerResponseVapixException("Failed to set parameter(s), device response could not be parsed: " + response);
        } else {
            throw new SetParametersVapixException("Failed to set parameter(s): " + TextUtils.join(",", failedParams));
        }
    }

    /**
     * Parses the response from the param.cgi response when adding parameters.
     * When {@code addParameters} succeeds, the param.cgi script replies with the new group followed by
     * <code>OK</code>. This method returns the unique Group ID that can be used to modify
     * parameters in created group.
     *
     * @param response the response to validate.
     *
     * @return the unique Group ID (GID).
     *
     * @throws InvalidRequestVapixException if the response is invalid.
     */
    static String parseAddParametersResponse(String response) throws InvalidRequestVapixException {
        // matches() needs the whole reply, and "." does not cross line breaks. Only a single-line
        // reply ending in " OK" plus optional whitespace passes, so "Motion.M0 OK\n" yields
        // "Motion.M0".
        Matcher matcher = ADD_PARAMETERS_SUCCESS_PATTERN.matcher(response);
        if (!matcher.matches()) {
            AxisLog.e("Failed to add some parameters: " + response);
            throw new InvalidRequestVapixException("Failed to add parameters: " + response);
        }

        return matcher.group(1);
    }
}
