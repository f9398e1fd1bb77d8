/*
 * Holds a certificate id together with a list of CA certificate ids.
 */
package com.dortedex.lib.vapix3.certificates

data class CertificateSet(val certificateId: String, val CACertificateIds: List<String>)
