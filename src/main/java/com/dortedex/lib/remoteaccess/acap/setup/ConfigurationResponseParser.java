/*
 * Turns a signature reply into the signature bytes, throwing AcapConfigurationException when the
 * code is not successful or the body is null or empty.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.log.AxisLog;

public class ConfigurationResponseParser {

    /**
     * Only the static method is used, so no instances are created.
     */
    private ConfigurationResponseParser() {
    }

    static byte[] parseGetSignatureResponse(AcapGenericResponse genericResponse) throws AcapConfigurationException {

        if (!genericResponse.isSuccessfulResponse()) {
            throw new AcapConfigurationException("Device signature response wasn't successful!");
        }

        byte[] deviceSignature = genericResponse.getResponseBody();

        if (deviceSignature == null || deviceSignature.length == 0) {
            throw new AcapConfigurationException("Device signature is null or empty!");
        }

        AxisLog.d("Device signature successfully parsed.");
        return deviceSignature;
    }

}
