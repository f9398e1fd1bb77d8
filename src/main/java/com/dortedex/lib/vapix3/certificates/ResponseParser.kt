/*
 * Turns SOAP XML replies to certificate requests into Certificate lists and CertificateSet values
 * using Simple XML's Persister. Each public method reads the whole envelope into the private
 * mapping classes below. It then checks Fault/Code/Value through errorCode before walking the
 * nullable element chain to its result. VapixException is rethrown unchanged, and any other
 * Exception, XML read errors included, is wrapped in InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.certificates

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.VapixException
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister

object ResponseParser {

    /**
     * Every fault code, whatever its value, becomes InvalidServerResponseVapixException here;
     * unlike the cert-set parser, sender faults are not told apart.
     */
    @Throws(InvalidServerResponseVapixException::class)
    fun parseGetCertificatesRequest(response: String): List<Certificate>? {
        val serializer: Serializer = Persister()
        try {
            val responseXmlRoot = serializer.read(ResponseXmlRoot::class.java, response)
            // The fault check comes first, so a reply carrying both a Fault and a
            // GetCertificatesResponse throws instead of returning certificates.
            responseXmlRoot.errorCode()?.let { faultCode ->
                throw InvalidServerResponseVapixException("Response error code indicate error, code $faultCode")
            }
            // Returns null when the Body or GetCertificatesResponse element is missing. Entries
            // lacking an id or data are dropped.
            return responseXmlRoot.body?.getCertificateResponse?.nvtCertificates?.mapNotNull { nvtCert ->
                val id = nvtCert.certificateId
                // A NvtCertificate with no tt:Certificate child gives null here and is dropped
                // like one with no Data.
                val data = nvtCert.certificate?.data

                // Example: three entries where the second lacks CertificateID give two
                // Certificates in their original order; if every entry is dropped the result is an
                // empty list, not null.
                return@mapNotNull if (id == null || data == null) {
                    null // Skip it in the mapping
                } else {
                    Certificate(id, data)
                }
            }
        } catch (e: Exception) {
            // Catches the fault exception thrown above so it is not wrapped again.
            if (e is VapixException) throw e
            throw InvalidServerResponseVapixException(e)
        }
    }

    /**
     * Sender faults become InvalidRequestVapixException and other fault codes
     * InvalidServerResponseVapixException; a missing CA list becomes an empty list with a warning.
     */
    @Throws(
        InvalidServerResponseVapixException::class,
        InvalidRequestVapixException::class,
        Exception::class
    )
    fun parseGetCertificateSetConfigurationRequest(response: String): CertificateSet {
        val serializer: Serializer = Persister()
        try {
            val responseXmlRoot = serializer.read(ResponseXmlRoot::class.java, response)
            val responseErrorCode = responseXmlRoot.errorCode()
            responseErrorCode?.let { faultCode ->
                when (faultCode) {
                    // Matches the whole fault value text, prefix included, so a Sender code
                    // written with another namespace prefix falls to the server-error branch.
                    FAILURE_CODE_VALUE_SENDER_ERROR -> throw InvalidRequestVapixException("Response error code indicate sender error, code $faultCode")
                    else -> throw InvalidServerResponseVapixException("Response error code indicate server error, code $faultCode")
                }
            }

            // The elvis covers any missing link (Body, GetCertSetResponse, CertSet or
            // CACertificates), logging a warning and carrying on with no CA ids instead of
            // failing.
            val caCertIds =  responseXmlRoot.body?.getCertSetResponse?.certSet?.caCertificates?.caId?.mapNotNull { it } ?: run {
                AxisLog.w("Empty Cert set CA Cert list")
                emptyList()
            }

            // A missing Certificates or Id element becomes "", so the check below treats missing
            // and empty ids alike.
            val certId = responseXmlRoot.body?.getCertSetResponse?.certSet?.certificates?.certId ?: ""
            val isCaListEmpty = caCertIds.isEmpty()
            // Cases: CA ids [a, b] with no Id throws; no CA ids and no Id returns
            // CertificateSet("", []); an Id with no CA ids is accepted.
            if (!isCaListEmpty && certId.isEmpty()) {
                // We require a certId if there are any CA cert ids.
                throw InvalidServerResponseVapixException("Empty Cert set certificate id for a non-empty caCert list")
            }
            return CertificateSet(certId, caCertIds)
        } catch (e: Exception) {
            // Fault codes (see errorCode) above already throw the correct type,
            // don't let them be wrapped again as a parse exception.
            if (e is VapixException) throw e
            throw InvalidServerResponseVapixException(e)
        }
    }

    /**
     * Declared on a nullable receiver; returns null when any element on the Body/Fault/Code/Value
     * path is absent, which both parse methods treat as no fault.
     */
    private fun ResponseXmlRoot?.errorCode(): String? {
        return this?.body?.failure?.code?.value
    }

    private const val FAILURE_CODE_VALUE_SENDER_ERROR = "SOAP-ENV:Sender"

    /**
     * strict = false makes the Persister ignore elements and attributes that have no mapped field
     * instead of failing the read.
     */
    @Root(name = "Envelope", strict = false)
    @Namespace(prefix = "SOAP-ENV")
    private class ResponseXmlRoot(
        @field:Element(name = "Body", required = false)
        @field:Namespace(prefix = "SOAP-ENV")
        var body: Body? = null
    )

    @Root(name = "Body", strict = false)
    @Namespace(prefix = "SOAP-ENV")
    private class Body @JvmOverloads constructor(
        @field:Element(name = "Fault", required = false)
        @field:Namespace(prefix = "SOAP-ENV")
        var failure: Fault? = null,
        @field:Element(name = "GetCertificatesResponse", required = false)
        @field:Namespace(prefix = "tds")
        var getCertificateResponse: XmlGetCertificateResponse? = null,
        @field:Element(name = "GetCertSetResponse", required = false)
        @field:Namespace(prefix = "acertificates")
        var getCertSetResponse: XmlGetCertSetResponse? = null
    )

    @Root(name = "Fault", strict = false)
    @Namespace(prefix = "SOAP-ENV")
    private class Fault(
        @field:Element(name = "Code", required = false)
        @field:Namespace(prefix = "SOAP-ENV")
        var code: FaultCode? = null
    )

    @Root(name = "Code", strict = false)
    @Namespace(prefix = "SOAP-ENV")
    private class FaultCode(
        @field:Element(name = "Value", required = false)
        @field:Namespace(prefix = "SOAP-ENV")
        var value: String? = null
    )

    @Root(name = "GetCertificatesResponse", strict = false)
    @Namespace(prefix = "tds")
    private class XmlGetCertificateResponse(
        @field:ElementList(entry = "NvtCertificate", inline = true, required = false)
        var nvtCertificates: List<XmlNvtCertificate>? = null
    ) {
        @Root(name = "NvtCertificate", strict = false)
        @Namespace(prefix = "tds")
        class XmlNvtCertificate @JvmOverloads constructor(
            @field:Element(name = "CertificateID", required = false)
            @field:Namespace(prefix = "tt")
            var certificateId: String? = null,
            @field:Element(name = "Certificate", required = false)
            @field:Namespace(prefix = "tt")
            var certificate: XmlCertificate? = null
        )
    }

    @Root(name = "Certificate", strict = false)
    @Namespace(prefix = "tt")
    private class XmlCertificate(
        @field:Element(name = "Data", required = false)
        @field:Namespace(prefix = "tt")
        var data: String? = null
    )

    @Root(name = "GetCertSetResponse", strict = false)
    @Namespace(prefix = "acertificates")
    private class XmlGetCertSetResponse(
        @field:Element(name = "CertSet", required = false)
        @field:Namespace(prefix = "acertificates")
        var certSet: XmlCertSet? = null
    )

    @Root(name = "CertSet", strict = false)
    @Namespace(prefix = "acertificates")
    private class XmlCertSet @JvmOverloads constructor(
        @field:Element(name = "Certificates", required = false)
        @field:Namespace(prefix = "acert")
        var certificates: XmlCertSetCertificates? = null,
        @field:Element(name = "CACertificates", required = false)
        @field:Namespace(prefix = "acert")
        var caCertificates: XmlCertSetCACertificates? = null
    )

    @Root(name = "Certificates", strict = false)
    @Namespace(prefix = "acert")
    private class XmlCertSetCertificates(
        @field:Element(name = "Id", required = false)
        @field:Namespace(prefix = "acert")
        var certId: String? = null
    )

    @Root(name = "CACertificates", strict = false)
    @Namespace(prefix = "acert")
    private class XmlCertSetCACertificates(
        @field:ElementList(entry = "Id", inline = true, required = false)
        var caId: List<String> = ArrayList()
    )
}
