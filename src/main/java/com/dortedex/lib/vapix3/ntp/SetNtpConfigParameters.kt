/*
 * Holds the settings for an NTP client configuration request. By default the client is enabled
 * with one static server, AXIS_NTP_SERVER.
 */
package com.dortedex.lib.vapix3.ntp

data class SetNtpConfigParameters(
        val enabled: Boolean = true,
        val serversSource: ServersSource = ServersSource.STATIC,
        val staticServers: List<String> = listOf(AXIS_NTP_SERVER)
) {
    /**
     * source is the exact string sent on the wire, so STATIC maps to lowercase "static".
     */
    enum class ServersSource(val source: String) {
        DHCP("DHCP"),
        STATIC("static")
    }

    companion object {
        const val AXIS_NTP_SERVER = "ntp.dortedex.com"
    }
}
