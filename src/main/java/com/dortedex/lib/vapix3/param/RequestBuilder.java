/*
 * Builds the form parameters sent to param.cgi for the list, update and add actions. Each helper
 * returns a new HashMap holding the fixed keys plus the caller's entries. Update and add refuse
 * caller keys that would overwrite the fixed ones.
 */
package com.dortedex.lib.vapix3.param;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class RequestBuilder {
    private static final String SEPARATOR = ",";

    static Map<String, String> makeGetCgiParameters(Collection<String> params) {
        Map<String, String> cgiParams = new HashMap<>();
        cgiParams.put("responseformat", "rfc");
        cgiParams.put("action", "list");
        // Names are comma-joined into one group value, e.g. ["Properties.System.*",
        // "Brand.ProdNbr"] gives "Properties.System.*,Brand.ProdNbr"; an empty collection gives an
        // empty group.
        String groupParams = TextUtils.join(SEPARATOR, params);
        cgiParams.put("group", groupParams);
        return cgiParams;
    }

    static Map<String, String> makeSetCgiParameters(Map<String, String> params) {
        if (params.isEmpty()) {
            throw new IllegalArgumentException("At least one parameter must be set");
        }
        // The action key is reserved, since putAll below would otherwise replace update with the
        // caller's value.
        if (params.containsKey("action")) {
            throw new IllegalArgumentException("Invalid group name action");
        }
        Map<String, String> cgiParams = new HashMap<>();
        cgiParams.put("action", "update");
        cgiParams.putAll(params);
        return cgiParams;
    }

    static Map<String, String> makeAddCgiParameters(String template, String group, Map<String, String> params) {
        if (params.isEmpty()) {
            throw new IllegalArgumentException("At least one parameter must be set");
        }
        if (params.containsKey("action")) {
            throw new IllegalArgumentException("Invalid parameter name action");
        }
        if (params.containsKey("group")) {
            throw new IllegalArgumentException("Invalid parameter name group");
        }
        // action, group and template are all reserved here for the same reason: putAll runs after
        // they are set and would overwrite them.
        if (params.containsKey("template")) {
            throw new IllegalArgumentException("Invalid parameter name template");
        }

        Map<String, String> cgiParams = new HashMap<>();
        cgiParams.put("action", "add");
        cgiParams.put("template", template);
        cgiParams.put("group", group);
        cgiParams.putAll(params);
        return cgiParams;
    }
}
