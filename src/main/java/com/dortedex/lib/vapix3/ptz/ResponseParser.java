/*
 * Turns PTZ CGI reply bodies into maps or preset tables. Text replies are split into key-value
 * maps by KeyValueParserHelper. An empty info result becomes null, while empty centre and zoom
 * results throw VapixPtzException. A preset reply arrives as bytes, is decoded as ISO-8859-1 and
 * split into lines, and each line that matches presetposno<number>=<name> is stored by number.
 * Lines that don't match are logged and skipped.
 */
package com.dortedex.lib.vapix3.ptz;

import android.util.SparseArray;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResponseParser {

    /**
     * Group 1 is the preset number and group 2 is everything after the '=', at least one
     * character. For example, "presetposno3=Door" gives 3 and "Door".
     */
    private static final String GET_PRESETS_RESPONSE_REGEX = "^presetposno(\\d+)=(.+)";
    private static final int GET_PRESETS_RESPONSE_REGEX_GROUP_NUMBER = 1;
    private static final int GET_PRESETS_RESPONSE_REGEX_GROUP_NAME = 2;
    private static Pattern GET_PRESETS_RESPONSE_PATTERN = Pattern.compile(GET_PRESETS_RESPONSE_REGEX);
    private static final String LINE_SEPARATOR = "\n";

    static Map<String, String> parseGetInfoResponse(String response) {
        Map<String, String> commands = KeyValueParserHelper.parseKeyValues(response);
        // An empty map is turned into null, so getInfoAsync yields null rather than an empty map.
        return commands.isEmpty() ? null : commands;
    }

    static Map<String, String> parseCenterResponse(String response) throws VapixPtzException {
        return parseQueryPositionResponse(response);
    }

    static Map<String, String> parseZoomResponse(String response) throws VapixPtzException {
        return parseQueryPositionResponse(response);
    }

    static SparseArray<String> parseGetPresetsResponse(byte[] response) {
        SparseArray<String> presets = parsePresets(response);
        // A reply with no valid preset lines yields null, not an empty array.
        return presets.size() == 0 ? null : presets;
    }

    private static Map<String, String> parseQueryPositionResponse(String response) throws VapixPtzException {
        Map<String, String> commands = KeyValueParserHelper.parseKeyValues(response);
        if (commands.isEmpty()) {
            // The raw reply goes into the message. Because the throw happens inside the onSuccess
            // continuation, the returned Task fails.
            throw new VapixPtzException("Failed to parse PTZ response: " + response);
        }
        return commands;
    }

    private static SparseArray<String> parsePresets(byte[] response) {
        String responseAsString = convertByteArrayToEncodedString(response);
        SparseArray<String> presetNames = new SparseArray<>();

        // String.split drops trailing empty strings. A "\r" before each "\n" is removed later by
        // trim. Blank lines in the middle still reach parsePreset and are logged as badly formed.
        String[] responseLines = responseAsString.split(LINE_SEPARATOR);
        for (String responseLine : responseLines) {
            parsePreset(presetNames, responseLine);
        }

        return presetNames;
    }

    private static void parsePreset(SparseArray<String> presetNames, String responseLine) {
        String trimmedLine = responseLine.trim();
        Matcher getPresetResponseMatcher = GET_PRESETS_RESPONSE_PATTERN.matcher(trimmedLine);
        if (!getPresetResponseMatcher.find()) {
            AxisLog.e("Ignoring badly formed preset from camera: '" + trimmedLine + "'");
            return;
        }

        // Group 1 holds only digits, but a number too large for an int makes parseInt throw
        // NumberFormatException, which is not caught here.
        int presetNumber = Integer.parseInt(getPresetResponseMatcher.group(GET_PRESETS_RESPONSE_REGEX_GROUP_NUMBER));
        String presetName = getPresetResponseMatcher.group(GET_PRESETS_RESPONSE_REGEX_GROUP_NAME);

        // If a preset number appears twice, the later line replaces the earlier name.
        presetNames.put(presetNumber, presetName);
    }

    private static String convertByteArrayToEncodedString(byte[] response) {
        try {
            // ISO-8859-1 maps each byte to one char, so any byte content decodes. If the catch
            // returns "", that leads to an empty table, which becomes null.
            return new String(response, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            AxisLog.exceptionWithStackTrace(e);
            return "";
        }
    }

}
