/*
 * Holds a parsed NTP info reply; only synced, timeToNextSync and timeOffset are nullable.
 */
package com.dortedex.lib.vapix3.ntp

data class GetNtpInfoResponse(
    val enabled: Boolean,
    val serversSource: String,
    val maxSupportedStaticServers: Int,
    val staticServers: List<String>,
    val advertisedServers: List<String>,
    val synced: Boolean?,
    val timeToNextSync: Int?,
    val timeOffset: Double?
)
