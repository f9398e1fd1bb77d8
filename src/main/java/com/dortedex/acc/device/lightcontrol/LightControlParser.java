/*
 * Names the device parameter that says whether light control is supported, and turns its fetched
 * value into a boolean. Callers fetch the keys in LIGHT_CONTROL_PARAMETERS before parsing.
 */
package com.dortedex.acc.device.lightcontrol;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class LightControlParser {
    // Parameters
    private static final String PARAM_CONTROL_LIGHT_SUPPORT = "Properties.LightControl.LightControl";

    // Values
    private static final String YES = "yes";

    private LightControlParser() {
    }

    // Public
    public static final Set<String> LIGHT_CONTROL_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_CONTROL_LIGHT_SUPPORT);
    }});

    /**
     * A missing key throws ParseException. Any value other than exactly lowercase yes, such as Yes
     * or no, returns false.
     */
    public static boolean parseLightControlSupport(Map<String, String> vapixParameters) throws ParseException {
        String support = vapixParameters.get(PARAM_CONTROL_LIGHT_SUPPORT);

        if (support == null) {
            throw new ParseException(PARAM_CONTROL_LIGHT_SUPPORT + " didn't exist!", 0);
        }

        return YES.equals(support);
    }
}
