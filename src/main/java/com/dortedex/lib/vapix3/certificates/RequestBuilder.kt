/*
 * Builds SOAP 1.2 request bodies, as UTF-8 byte arrays, for reading and configuring device
 * certificates. The requests list certificates through the ONVIF device service, read a named
 * certificate set, create a self-signed certificate, and make the web server use a given
 * certificate for TLS. Each builder is stateless and independent, so they can be called in any
 * order. Each one splices values into a fixed XML template. Caller strings in the create and set
 * requests pass through escapeXml, while the set name comes from the enum's fixed typeName. The
 * set request also relies on getSetCertConnectionPolicies to choose its policy elements by
 * firmware version.
 */
package com.dortedex.lib.vapix3.certificates

import com.dortedex.lib.data.Version
import com.dortedex.lib.vapix3.extensions.emptyIfNull
import java.nio.charset.StandardCharsets

/**
 * A singleton object with no fields, so the same builder can be shared across callers.
 */
object RequestBuilder {

    /**
     * Creates a GetCertificates request
     * @return GetCertificates request XML
     */
    fun makeGetCertificatesRequest(): ByteArray {
        // The raw string is not trimmed, so the sent bytes start with a newline and indentation
        // before the envelope. Unlike the GetCertSet request, this one has no XML declaration.
        val payload = """
      <SOAP-ENV:Envelope xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/"
        xmlns:xs="http://www.w3.org/2001/XMLSchema"
        xmlns:tds="http://www.onvif.org/ver10/device/wsdl"
        xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
        xmlns:xsd="http://www.w3.org/2001/XMLSchema"
        xmlns:onvif="http://www.onvif.org/ver10/schema"
        xmlns:tt="http://www.onvif.org/ver10/schema"
        xmlns:SOAP-ENV="http://www.w3.org/2003/05/soap-envelope">
        <SOAP-ENV:Body>
          <tds:GetCertificates xmlns="http://www.onvif.org/ver10/device/wsdl">
          </tds:GetCertificates>
        </SOAP-ENV:Body>
      </SOAP-ENV:Envelope>
    """
        // The charset is named explicitly so the bytes do not depend on the platform's default
        // encoding.
        return payload.toByteArray(StandardCharsets.UTF_8)
    }

    /**
     * Creates a GetCertSet request
     * @return GetCertSet request XML
     */
    fun makeGetCertificateSetConfigurationRequest(type: CertificateSetType): ByteArray {
        // The XML declaration sits right after the opening quotes because a declaration is only
        // valid at the very start of the document. Any leading newline or space before it would
        // make the payload malformed.
        val payload = """<?xml version="1.0" encoding="utf-8"?>
     <SOAP-ENV:Envelope
       xmlns:SOAP-ENV="http://www.w3.org/2003/05/soap-envelope"
       xmlns:SOAP-ENC="http://www.w3.org/2003/05/soap-encoding"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xmlns:xsd="http://www.w3.org/2001/XMLSchema"
       xmlns:acert="http://www.dortedex.com/vapix/ws/cert"
       xmlns:acertificates="http://www.dortedex.com/vapix/ws/certificates">
       <SOAP-ENV:Header>
       </SOAP-ENV:Header>
       <SOAP-ENV:Body>
         <acertificates:GetCertSet>
            <acertificates:CertSetName>${type.typeName}</acertificates:CertSetName>
         </acertificates:GetCertSet>
       </SOAP-ENV:Body>
     </SOAP-ENV:Envelope>
    """
        // The request asks for one set, and which set it is depends only on the CertificateSetType
        // value passed in.
        return payload.toByteArray(StandardCharsets.UTF_8)
    }

    /**
     * Creates a CreateCertificate2 request
     * @param configuration The Self-Signed Certificate configuration
     * @return CreateCertificate2 request XML
     */
    fun makeCreateSelfSignedCertRequest(configuration: SelfSignedCertConfiguration): ByteArray {
        // Every value passes through escapeXml, so an "&" or "<" in a subject field cannot break
        // the markup: "R&D" becomes "R&amp;D".
        val payload = """
      <SOAP-ENV:Envelope xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/"
        xmlns:acertificates="http://www.dortedex.com/vapix/ws/certificates"
        xmlns:acert="http://www.dortedex.com/vapix/ws/cert"
        xmlns:xs="http://www.w3.org/2001/XMLSchema"
        xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
        xmlns:xsd="http://www.w3.org/2001/XMLSchema"
        xmlns:SOAP-ENV="http://www.w3.org/2003/05/soap-envelope">
        <SOAP-ENV:Body>
          <acertificates:CreateCertificate2 xmlns="http://www.dortedex.com/vapix/ws/certificates">
            <acertificates:Id>${escapeXml(configuration.certificateId.toString())}</acertificates:Id>
            <acertificates:Subject>
              <acert:C>${escapeXml(configuration.country.emptyIfNull())}</acert:C>
              <acert:ST>${escapeXml(configuration.stateOrProvince.emptyIfNull())}</acert:ST>
              <acert:L>${escapeXml(configuration.locality.emptyIfNull())}</acert:L>
              <acert:O>${escapeXml(configuration.organization.emptyIfNull())}</acert:O>
              <acert:OU>${escapeXml(configuration.organizationUnit.emptyIfNull())}</acert:OU>
              <acert:CN>${escapeXml(configuration.commonName.emptyIfNull())}</acert:CN>
            </acertificates:Subject>
            <acertificates:ValidNotBefore>${escapeXml(configuration.validNotBefore.toString())}</acertificates:ValidNotBefore>
            <acertificates:ValidNotAfter>${escapeXml(configuration.validNotAfter.toString())}</acertificates:ValidNotAfter>
          </acertificates:CreateCertificate2>
        </SOAP-ENV:Body>
      </SOAP-ENV:Envelope>
    """
        // The Id, ValidNotBefore and ValidNotAfter values come from toString(), so their text
        // format is whatever those types produce.
        return payload.toByteArray(StandardCharsets.UTF_8)
    }

    /**
     * Creates a SetWebServerTlsConfiguration request
     * @param certificateId Id of the certificate to set
     * @param firmwareVersion Used for checking and avoiding unsupported parameters
     * @return SetWebServerTlsConfiguration request XML
     */
    fun makeSetCertificateRequest(certificateId: String, firmwareVersion: Version): ByteArray {
        // The policy block is computed first as plain markup and inserted without escaping, so it
        // must stay well-formed XML on its own.
        val connPolicies = getSetCertConnectionPolicies(firmwareVersion)
        // TLS is always switched on, and the cipher list is fixed. Only the certificate Id changes
        // between calls, and the CA and trusted certificate lists are always sent empty.
        val payload = """
    <SOAP-ENV:Envelope
    xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/"
    xmlns:aweb="http://www.dortedex.com/vapix/ws/webserver"
    xmlns:acert="http://www.dortedex.com/vapix/ws/cert"
    xmlns:xs="http://www.w3.org/2001/XMLSchema"
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
    xmlns:xsd="http://www.w3.org/2001/XMLSchema"
    xmlns:SOAP-ENV="http://www.w3.org/2003/05/soap-envelope">

      <SOAP-ENV:Body>
        <aweb:SetWebServerTlsConfiguration xmlns="http://www.dortedex.com/vapix/ws/webserver">
        <Configuration>
          <Tls>true</Tls>
          <aweb:ConnectionPolicies>
            $connPolicies
          </aweb:ConnectionPolicies>
          <aweb:Ciphers>
            <acert:Cipher>ECDHE-ECDSA-AES128-GCM-SHA256</acert:Cipher>
            <acert:Cipher>ECDHE-RSA-AES128-GCM-SHA256</acert:Cipher>
            <acert:Cipher>ECDHE-ECDSA-AES256-GCM-SHA384</acert:Cipher>
            <acert:Cipher>ECDHE-RSA-AES256-GCM-SHA384</acert:Cipher>
            <acert:Cipher>ECDHE-ECDSA-CHACHA20-POLY1305</acert:Cipher>
            <acert:Cipher>ECDHE-RSA-CHACHA20-POLY1305</acert:Cipher>
            <acert:Cipher>DHE-RSA-AES128-GCM-SHA256</acert:Cipher>
            <acert:Cipher>DHE-RSA-AES256-GCM-SHA384</acert:Cipher>
          </aweb:Ciphers>
          <aweb:CertificateSet>
            <acert:Certificates>
              <acert:Id>${escapeXml(certificateId)}</acert:Id>
            </acert:Certificates>
            <acert:CACertificates></acert:CACertificates>
            <acert:TrustedCertificates></acert:TrustedCertificates>
          </aweb:CertificateSet>
        </Configuration>
        </aweb:SetWebServerTlsConfiguration>
      </SOAP-ENV:Body>
    </SOAP-ENV:Envelope>
    """
        // The result is the whole TLS configuration for the web server, not just a certificate
        // change, so the fixed cipher and policy values are sent along with the Id.
        return payload.toByteArray(StandardCharsets.UTF_8)
    }

    /**
     * Determines if there is a need to specify viewer and operator level protocols,
     * which are only sent for firmware versions before 7.10
     * @param firmwareVersion Used for checking and avoiding unsupported parameters
     * @return connection policies
     */
    private fun getSetCertConnectionPolicies(firmwareVersion: Version): String {
        // The threshold version that decides which access levels get their own Https policy
        // element.
        val firmware7_10 = Version(7, 10)
        // The comparison uses Version's own ordering. For example, firmware 7.10 or any later
        // version gets only the Admin element, while firmware ordered below 7.10 gets Admin,
        // Operator and Viewer.
        return if (firmwareVersion >= firmware7_10) {
            "<aweb:Admin>Https</aweb:Admin>"
        } else {
            // The three elements are joined with newlines into one string, which then goes inside
            // ConnectionPolicies.
            val admin = "<aweb:Admin>Https</aweb:Admin>"
            val operator = "<aweb:Operator>Https</aweb:Operator>"
            val viewer = "<aweb:Viewer>Https</aweb:Viewer>"
            "$admin\n$operator\n$viewer"
        }
    }

    /**
     * Replaces the five XML special characters so a value cannot close an element or a quoted
     * attribute. Each character is handled once, so input that is already escaped is escaped
     * again: "&amp;" becomes "&amp;amp;".
     */
    private fun escapeXml(value: String): String {
        // The buffer starts at the input length, which is exact when nothing needs escaping. Each
        // entity adds up to five more characters, and the builder grows as needed.
        val sb = StringBuilder(value.length)
        // An empty value gives an empty result, so the element is sent with no content.
        for (c in value) {
            // Only these five characters change, and every other character, including non-ASCII
            // ones, is copied as it is and later encoded as UTF-8.
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&apos;")
                else -> sb.append(c)
            }
        }
        // For example, the value a<b"c becomes a&lt;b&quot;c.
        return sb.toString()
    }
}
