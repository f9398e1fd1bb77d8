package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.acap.setup.address.SetAddressesRequest;
import com.dortedex.lib.remoteaccess.acap.setup.oauth.SetOAuthRequest;
import com.dortedex.lib.remoteaccess.acap.setup.salt.SetSaltRequest;
import com.dortedex.lib.remoteaccess.acap.setup.signature.GetSignatureRequest;

import java.io.IOException;

import org.ice4j.StunException;

/**
 * Use this client to configure remote access on a device over a secure configuration channel:
 * the ACC-WS service addresses, the salt, the device signature and the OAuth2.0 client credentials.
 */
public class AcapConfigurationClient {

    private ConfigurationChannel configurationChannel;

    public AcapConfigurationClient() {
    }

    /**
     * Always use {@link AcapConfigurationClient#AcapConfigurationClient()} together with
     * {@link AcapConfigurationClient#establishSecureConnectionToDevice(String)} instead.
     *
     * @deprecated
     */
    @Deprecated
    public AcapConfigurationClient(String cameraAddress) {
        throw new RuntimeException("Use of deprecated constructor AcapConfigurationClient().");
    }

    /**
     * @deprecated Use {@link AcapConfigurationClient#establishSecureConnectionToDevice(String)}  instead.
     */
    @Deprecated
    public void establishSecureConnectionToDevice() {
        throw new RuntimeException("Use of deprecated method establishSecureConnectionToDevice()");
    }

    /**
     * Always call this first to enable remote access for the device.
     *
     * @throws AcapConfigurationException
     */
    public void establishSecureConnectionToDevice(String cameraAddress) throws AcapConfigurationException {
        try {
            configurationChannel = new ConfigurationChannel(cameraAddress);
            configurationChannel.connect();
        } catch (StunException e) {
            throw new AcapConfigurationException(e);
        }
    }

    /**
     * Always call this last. This is closing the secure connection to the device.
     */
    public void closeSecureConnectionToDevice() {
        configurationChannel.close();
    }

    /**
     * @return the fingerprint sent from the device when you called {@link AcapConfigurationClient#establishSecureConnectionToDevice(String)}
     * or null if that method has not been called first.
     */
    public String getDeviceFingerprint() {
        return configurationChannel == null ? null : configurationChannel.getFingerprint();

    }

    /**
     * Sends the accws addresses to the ACAP.
     *
     * @throws AcapConfigurationException
     */
    public void sendAccWsAddressesToAcap() throws AcapConfigurationException {
        SetAddressesRequest setAddressesRequest = new SetAddressesRequest();
        AxisLog.d("RAACAP: Set address request for create.");
        AcapGenericResponse acapGenericResponse;
        try {
            acapGenericResponse = configurationChannel.sendAcapConfigurationMessage(setAddressesRequest.toByteArray());
        } catch (StunException | IOException e) {
            throw new AcapConfigurationException(e);
        }
        AxisLog.d("RAACAP: request send and response received.");
        if (!acapGenericResponse.isSuccessfulResponse()) {
            AxisLog.d("RAACAP: send accws addresses returned an error: " + acapGenericResponse.getResponseBodyAsString());
            throw new AcapConfigurationException(acapGenericResponse.getResponseBodyAsString());
        }

        AxisLog.d("RAACAP: send accws addresses returned a successful response");

    }

    /**
     * Sends the salt value to the ACAP.
     *
     * @param salt to use
     */
    public void sendSaltToAcap(String salt) throws AcapConfigurationException {
        SetSaltRequest setSaltRequest = new SetSaltRequest(salt);
        AxisLog.d("RAACAP: Set salt request for create.");
        AcapGenericResponse acapGenericResponse;
        try {
            acapGenericResponse = configurationChannel.sendAcapConfigurationMessage(setSaltRequest.toByteArray());
        } catch (StunException | IOException e) {
            throw new AcapConfigurationException(e);
        }
        AxisLog.d("RAACAP: Salt request send and response received.");
        if (!acapGenericResponse.isSuccessfulResponse()) {
            AxisLog.d("RAACAP: send salt returned an error: " + acapGenericResponse.getResponseBodyAsString());
            throw new AcapConfigurationException(acapGenericResponse.getResponseBodyAsString());
        }

        AxisLog.d("RAACAP: send salt returned a successful response");


    }

    /**
     * Requests a signature signed by the device.
     *
     * @param password the password to send with the request
     * @param salt     the salt to send with the request
     * @return the non-empty signature returned by the device.
     * @throws AcapConfigurationException if the request fails or the response is unsuccessful or empty
     */
    public byte[] getDeviceSignature(String password, String salt) throws AcapConfigurationException {
        GetSignatureRequest getSignatureRequest = new GetSignatureRequest(password, salt);
        AxisLog.d("RAACAP: Created Signature request.");
        AcapGenericResponse acapGenericResponse;

        try {
            acapGenericResponse = configurationChannel.sendAcapConfigurationMessage(getSignatureRequest.toByteArray());
        } catch (StunException | IOException e) {
            throw new AcapConfigurationException(e);
        }
        AxisLog.d("RAACAP: request send and response received.");

        return ConfigurationResponseParser.parseGetSignatureResponse(acapGenericResponse);

    }

    /**
     * Sends the OAuth2.0 client credentials to the ACAP.
     *
     * @param id     OAuth2.0 client id.
     * @param secret OAuth2.0 client secret
     * @throws AcapConfigurationException
     */

    public void sendOAuthToAcap(String id, String secret) throws AcapConfigurationException {
        SetOAuthRequest setOAuthRequest = new SetOAuthRequest(id, secret);
        AxisLog.d("RAACAP: Created oauth request.");
        AcapGenericResponse acapGenericResponse;

        try {
            acapGenericResponse = configurationChannel.sendAcapConfigurationMessage(setOAuthRequest.toByteArray());
        } catch (StunException | IOException e) {
            throw new AcapConfigurationException(e);
        }
        if (!acapGenericResponse.isSuccessfulResponse()) {
            AxisLog.d("RAACAP: send oauth returned an error: " + acapGenericResponse.getResponseBodyAsString());
            throw new AcapConfigurationException(acapGenericResponse.getResponseBodyAsString());
        }

        AxisLog.d("RAACAP: send oauth returned a successful response");

    }
}
