/*
 * Value class holding a certificate id, optional subject name fields and required validity start
 * and end strings for a self-signed certificate.
 */
package com.dortedex.lib.vapix3.certificates

data class SelfSignedCertConfiguration(
    val certificateId: String,
    val country: String? = null,
    val organization: String? = null,
    val organizationUnit: String? = null,
    val stateOrProvince: String? = null,
    val locality: String? = null,
    val commonName: String? = null,
    val validNotBefore: String,
    val validNotAfter: String,
)
