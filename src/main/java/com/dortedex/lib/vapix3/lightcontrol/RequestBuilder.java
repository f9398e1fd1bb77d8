/*
 * Builds the form parameters for light-control requests: a read sends check set to the light id,
 * and a write sends the light id and the level.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class RequestBuilder {

    private static final String PARAM_KEY_CHECK = "check";
    private static final String PARAM_KEY_LIGHT_ID = "light";
    private static final String PARAM_KEY_LEVEL = "level";

    static Map<String, String> makeGetLightControlLevelParameters(int lightId) {
        // Returns a singleton map, so callers cannot add entries to it.
        return Collections.singletonMap(PARAM_KEY_CHECK, String.valueOf(lightId));
    }

    static Map<String, String> makeSetLightControlLevelParameters(int lightId, float level) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(PARAM_KEY_LIGHT_ID, String.valueOf(lightId));
        // String.valueOf on a float adds a decimal part, so level 40 becomes "40.0".
        parameters.put(PARAM_KEY_LEVEL, String.valueOf(level));
        return parameters;
    }
}
