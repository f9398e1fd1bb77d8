package com.dortedex.lib.remoteaccess.accws.data

internal data class TurnCredentialsRequestBody(
    val SerialNumber: String,
    val ClientPublicKey: String,
)
