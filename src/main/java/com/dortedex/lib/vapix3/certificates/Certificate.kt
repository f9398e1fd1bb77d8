package com.dortedex.lib.vapix3.certificates

/**
 * A certificate on the device: its id and its data as the device sends it.
 */
data class Certificate(val id: String, val data: String)
