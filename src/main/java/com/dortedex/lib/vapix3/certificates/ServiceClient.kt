/*
 * Talks to the device's /vapix/services endpoint by posting XML bodies built by RequestBuilder as
 * text/xml through the injected CgiClient. The two read calls add an onSuccess continuation that
 * rejects a null body and hands the XML to ResponseParser. A failed or cancelled post skips that
 * continuation, and its error reaches the caller's task unchanged. The two write calls return the
 * post's String result without parsing it. No state is held besides the client.
 */
package com.dortedex.lib.vapix3.certificates

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.data.Version
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

@Suppress("unused")
class ServiceClient(
        private val cgiClient: CgiClient = CgiClient()
) {

    fun getCertificates(device: VapixDevice, ct: CancellationToken?): Task<List<Certificate>> {
        return cgiClient.postAsync(device, SERVICE_PATH, null,
                RequestBuilder.makeGetCertificatesRequest(), CONTENT_TYPE_TEXT_XML, ct)
                .onSuccess {
                    // Throwing inside onSuccess faults the returned task with this exception
                    // instead of passing null to the parser.
                    val xml = it.result ?: throw InvalidServerResponseVapixException("Empty Certificate response retrieved")
                    ResponseParser.parseGetCertificatesRequest(xml)
                }
    }

    fun getCertificateSetConfiguration(device: VapixDevice, type: CertificateSetType, ct: CancellationToken?): Task<CertificateSet> {
        return cgiClient.postAsync(device, SERVICE_PATH, null,
                RequestBuilder.makeGetCertificateSetConfigurationRequest(type), CONTENT_TYPE_TEXT_XML, ct)
                .onSuccess {
                    val xml = it.result ?: throw InvalidServerResponseVapixException("Empty Certificate set response retrieved")
                    ResponseParser.parseGetCertificateSetConfigurationRequest(xml)
                }
    }

    /**
     * This is the only call here that passes an explicit timeout to postAsync.
     */
    fun createSelfSignedCertificate(device: VapixDevice, configuration: SelfSignedCertConfiguration, timeout: Int, ct: CancellationToken?): Task<String> {
        return cgiClient.postAsync(device, SERVICE_PATH, null,
                RequestBuilder.makeCreateSelfSignedCertRequest(configuration), CONTENT_TYPE_TEXT_XML, timeout, ct)
    }

    fun setCertificate(certificateId: String, firmwareVersion: Version, device: VapixDevice, ct: CancellationToken?): Task<String> {
        return cgiClient.postAsync(device, SERVICE_PATH, null,
                RequestBuilder.makeSetCertificateRequest(certificateId, firmwareVersion), CONTENT_TYPE_TEXT_XML, ct)
    }

    companion object {
        private const val CONTENT_TYPE_TEXT_XML = "text/xml"
        private const val SERVICE_PATH = "/vapix/services"
    }
}
