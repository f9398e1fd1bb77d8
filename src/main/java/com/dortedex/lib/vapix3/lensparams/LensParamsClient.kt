/*
 * Fetches lens calibration data from a device. Each call sends a CGI request with schemaversion=1
 * through CgiClient, decodes the returned bytes as UTF-8, parses them with ResponseParser and maps
 * the parsed fields into this package's data classes. Results arrive in a bolts Task, and
 * onSuccess runs only after a successful fetch, so failures and cancellation pass through
 * unchanged.
 */
package com.dortedex.lib.vapix3.lensparams

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

class LensParamsClient(private val cgiClient: CgiClient = CgiClient()) {
    fun getRadialDistortionParamsAsync(device: VapixDevice, ct: CancellationToken): Task<List<CoefficientData>> {
        val params = mapOf(PARAM_SCHEMA_VERSION to PARAM_SCHEMA_VERSION_VALUE)
        return cgiClient.getDataAsync(device, RADIAL_DISTORTION_PATH_CGI, params, ct)
                .onSuccess { ResponseParser.parseGetRadialDistortionParamsResponse(String(it.result, Charsets.UTF_8))?.map {
                    CoefficientData(it.coeffName, it.coeffValue)
                } }
    }

    fun getOpticalCenterParamsAsync(device: VapixDevice, ct: CancellationToken): Task<CoordinateData> {
        val params = mapOf(PARAM_SCHEMA_VERSION to PARAM_SCHEMA_VERSION_VALUE)
        return cgiClient.getDataAsync(device, OPTICAL_CENTER_PATH_CGI, params, ct).onSuccess {
            // As with the distortion call, a null parse leaves the Task result null.
            ResponseParser.parseGetOpticalCenterParamsResponse(String(it.result, Charsets.UTF_8))?.let {
                CoordinateData(it.opticalCenterX, it.opticalCenterY)
            }
        }
    }

    companion object {
        const val RADIAL_DISTORTION_PATH_CGI = "axis-cgi/lensparams/getradialdistortionparams.cgi"
        const val OPTICAL_CENTER_PATH_CGI = "axis-cgi/lensparams/getopticalcenterparams.cgi"

        private const val PARAM_SCHEMA_VERSION = "schemaversion"
        private const val PARAM_SCHEMA_VERSION_VALUE = "1"
    }
}
