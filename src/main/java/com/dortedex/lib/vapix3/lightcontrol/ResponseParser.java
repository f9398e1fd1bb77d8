/*
 * Turns a light-control level reply into a map by passing it unchanged to KeyValueParserHelper.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;

import java.util.Map;

class ResponseParser {

    static Map<String, String> parseGetLightControlLevelResponse(String vapixResponse) {
        return KeyValueParserHelper.parseKeyValues(vapixResponse);
    }
}
