/*
 * Builds the single action parameter for a port request as the port number, a colon, then the
 * pulse scheme text; for example, port 2 with "/" gives "2:/".
 */
package com.dortedex.lib.vapix3.io;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RequestBuilder {

    static Map <String, String> makePortActionRequest(int portNumber, VapixIOPortActionPulseScheme pulseScheme) {
        Map<String, String> parameterMap = new HashMap<>(1);
        String action = String.format(Locale.US, "%s%s%s", String.valueOf(portNumber), ":", pulseScheme.toStringFormat());
        parameterMap.put("action", action);
        return parameterMap;
    }
}
