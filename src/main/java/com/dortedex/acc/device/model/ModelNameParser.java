/*
 * Extracts the device model name from a map of fetched device parameters. MODEL_NAME_PARAMETERS
 * holds the single key to fetch first.
 */
package com.dortedex.acc.device.model;

import java.text.ParseException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ModelNameParser {
    static final String PARAM_MODEL_NAME = "brand.prodnbr";

    // Public
    public static final Set<String> MODEL_NAME_PARAMETERS = Collections.singleton(PARAM_MODEL_NAME);

    private ModelNameParser() {}

    /**
     * Only a missing key throws ParseException; an empty value is returned unchanged.
     */
    static String parseModelName(Map<String, String> vapixParams) throws ParseException {
        String modelName = vapixParams.get(PARAM_MODEL_NAME);

        if (modelName != null) {
            return modelName;
        } else {
            throw new ParseException("Failed to parse model name from device", 0);
        }
    }
}
