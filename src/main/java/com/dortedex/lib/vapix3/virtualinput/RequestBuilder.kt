/*
 * Builds query parameters for virtual input requests as a read-only map from parameter name to
 * value.
 */
package com.dortedex.lib.vapix3.virtualinput

internal object RequestBuilder {
    private const val PARAM_SCHEMA_VERSION = "schemaversion"
    private const val PARAM_SCHEMA_VERSION_VALUE = "1"
    /**
     * The port is sent as its decimal string, unchecked, so port 3 gives "3".
     */
    private const val PARAM_PORT = "port"

    /**
     * The same query serves activate.cgi and deactivate.cgi: schemaversion=1&port=<port>.
     */
    fun makeVirtualInputRequest(port: Int): Map<String, String> =
            mapOf(PARAM_SCHEMA_VERSION to PARAM_SCHEMA_VERSION_VALUE, PARAM_PORT to port.toString())
}
