/*
 * Builds topic filter strings from namespace prefixes and topic names, and exposes the table that
 * maps each prefix to its namespace name. create prefixes a name as prefix:name, and combine joins
 * such parts with slashes into a path.
 */
package com.dortedex.lib.vapix3.event;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TopicFilter {

    /**
     * Namespace prefixes mapped to their namespace names.
     */
    private static final Map<String, String> NAMESPACE_DEFINITIONS;
    public static final String NAMESPACE_NAME_ONVIF = "http://www.onvif.org/ver10/topics";
    public static final String NAMESPACE_NAME_AXIS = "http://www.dortedex.com/2009/event/topics";
    public static final String NAMESPACE_PREFIX_AXIS = "tnsaxis";
    public static final String NAMESPACE_PREFIX_ONVIF = "tns1";

    static {
        // The map is filled once and wrapped as unmodifiable, so callers of
        // getNamespaceDefinitions cannot alter the shared table.
        Map<String, String> namespaceDefinitions = new HashMap<>(2);
        namespaceDefinitions.put(NAMESPACE_PREFIX_ONVIF, NAMESPACE_NAME_ONVIF);
        namespaceDefinitions.put(NAMESPACE_PREFIX_AXIS, NAMESPACE_NAME_AXIS);
        NAMESPACE_DEFINITIONS = Collections.unmodifiableMap(namespaceDefinitions);
    }

    private static final String SUBTREE_MARKER = "/.";

    /**
     * Example: combine("tns1:Device", "tnsaxis:IO", "VirtualInput") gives
     * "tns1:Device/tnsaxis:IO/VirtualInput".
     */
    public static String combine(String... topicPaths) {
        return TextUtils.join("/", topicPaths);
    }

    public static String create(String topicNamespace, String topicName) {
        // A null or empty namespace yields the bare topic name, which is how the single-argument
        // overload works.
        if (TextUtils.isEmpty(topicNamespace)) {
            return topicName;
        }
        return topicNamespace + ":" + topicName;
    }

    public static String create(String topicName) {
        return create(null, topicName);
    }

    public static String createAxis(String topicName) {
        return create(NAMESPACE_PREFIX_AXIS, topicName);
    }

    public static String createOnvif(String topicName) {
        return create(NAMESPACE_PREFIX_ONVIF, topicName);
    }

    public static String getSubtreeMarker() {
        return SUBTREE_MARKER;
    }

    public static Map<String, String> getNamespaceDefinitions() {
        return NAMESPACE_DEFINITIONS;
    }

}
