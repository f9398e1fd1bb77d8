/*
 * Request body pairing a device serial number with the client's public key.
 */
package com.dortedex.lib.remoteaccess.accws.data

data class TurnCredentialsRequestBody(
    val SerialNumber: String,
    val ClientPublicKey: String,
)
