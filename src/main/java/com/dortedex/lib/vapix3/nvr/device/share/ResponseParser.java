/*
 * Turns the NVR's XML replies to network share add, list and update requests into results or
 * exceptions. All three parse methods read into the same root class with a new Simple XML
 * Persister and require their own success element or an error element. Error codes go first
 * through the shared GeneralErrorResponseParser and then through handleErrorCode. Failures other
 * than the two Vapix exceptions, such as malformed XML or a non-numeric code, are wrapped in
 * InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.nvr.device.share;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.nvr.GeneralErrorResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ResponseParser {
    /**
     * Network share error codes; 40 is the only one that handleErrorCode lets through without an
     * exception.
     */
    private static final int NVR_NETWORK_SHARE_UNAUTHORIZED_REQUEST_ERROR_CODE = 20;
    private static final int NVR_NETWORK_SHARE_INVALID_INPUT_ERROR_CODE = 30;
    private static final int NVR_NETWORK_SHARE_USER_ALREADY_EXISTS_ERROR_CODE = 40;
    private static final int NVR_NETWORK_SHARE_QUOTA_ERROR_CODE = 50;
    private static final int NVR_NETWORK_SHARE_MAX_NBR_OF_SHARES_REACHED_ERROR_CODE = 60;
    private static final int NVR_NETWORK_SHARE_COULD_NOT_CREATE_USER_ERROR_CODE = 70;
    private static final int NVR_NETWORK_SHARE_DEVICE_DOES_NOT_EXISTS_ERROR_CODE = 80;

    /**
     * Set by either constructor; the second constructor lets a caller supply its own general error
     * parser.
     */
    private GeneralErrorResponseParser errorResponseParser;

    ResponseParser() {
        errorResponseParser = new GeneralErrorResponseParser();
    }

    ResponseParser(GeneralErrorResponseParser errorResponseParser) {
        this.errorResponseParser = errorResponseParser;
    }

    /**
     * Returns the CreateNetworkShareSuccess content. When the reply carries only an error with
     * code 40, handleErrorCode returns and this method returns null, since no success element was
     * read.
     */
    NvrAddedNetworkShareResponse parseAddNetworkShareResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NVRNetworkShareResponseXmlRoot nvrNetworkShareSuccess = serializer.read(
                    NVRNetworkShareResponseXmlRoot.class, response);

            if (nvrNetworkShareSuccess.networkShare == null && nvrNetworkShareSuccess.generalError == null)
                throw new InvalidServerResponseVapixException("Both success and error missing.");

            if (nvrNetworkShareSuccess.generalError != null)
                handleErrorCode(nvrNetworkShareSuccess.generalError.code, nvrNetworkShareSuccess.generalError.description);

            return nvrNetworkShareSuccess.networkShare;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Returns the Share entries found under ListNetworkSharesSuccess.
     */
    List<NvrListedNetworkShareResponse> parseListNetworkSharesResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NVRNetworkShareResponseXmlRoot nvrListSuccess = serializer.read(
                    NVRNetworkShareResponseXmlRoot.class, response);
            if (nvrListSuccess.listNetworkShares == null && nvrListSuccess.generalError == null) {
                throw new InvalidServerResponseVapixException("Both success and error missing.");
            }
            if (nvrListSuccess.generalError != null) {
                handleErrorCode(nvrListSuccess.generalError.code, nvrListSuccess.generalError.description);
            }
            return nvrListSuccess.listNetworkShares.networkShares;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Maps a share error code to an outcome: 20 and unlisted codes throw
     * InvalidServerResponseVapixException, 30, 50, 60, 70 and 80 throw
     * InvalidRequestVapixException, and 40 returns. For example, "50" yields the "Quota error"
     * message built by the general parser.
     */
    private void handleErrorCode(String code, String description)
            throws InvalidRequestVapixException, InvalidServerResponseVapixException {
        errorResponseParser.handleErrorCode(code, description);

        // A non-numeric code throws NumberFormatException here, which each caller wraps into
        // InvalidServerResponseVapixException.
        switch(Integer.parseInt(code)) {
            case NVR_NETWORK_SHARE_UNAUTHORIZED_REQUEST_ERROR_CODE:
                throw new InvalidServerResponseVapixException(errorResponseParser
                        .createExceptionMessage("Request was unauthorized", code, description));
            case NVR_NETWORK_SHARE_INVALID_INPUT_ERROR_CODE:
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Input was invalid", code, description));
            case NVR_NETWORK_SHARE_QUOTA_ERROR_CODE:
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Quota error", code, description));
            // An existing share counts as success: validateUpdateNetworkShareResponse completes
            // normally, and the add parser goes on to return its success element, or null if there
            // is none.
            case NVR_NETWORK_SHARE_USER_ALREADY_EXISTS_ERROR_CODE:
                AxisLog.d("Errorcode: " + code + " description: " + description);
                AxisLog.d("The network share already exists. Proceed with the installation.");
                return;
            case NVR_NETWORK_SHARE_MAX_NBR_OF_SHARES_REACHED_ERROR_CODE:
                // Logged as a warning before throwing, unlike the other failing codes.
                AxisLog.w("Max number of network shares is reached!");
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Max number of network shares is reached", code, description));
            case NVR_NETWORK_SHARE_COULD_NOT_CREATE_USER_ERROR_CODE:
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Could not create user", code, description));
            case NVR_NETWORK_SHARE_DEVICE_DOES_NOT_EXISTS_ERROR_CODE:
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Device does not exist", code, description));
            default:
                throw new InvalidServerResponseVapixException(errorResponseParser
                        .createExceptionMessage("Invalid server response", code, description));
        }
    }

    /**
     * Completes normally when GeneralSuccess is present or the error code is accepted;
     * GeneralSuccess holds no data.
     */
    void validateUpdateNetworkShareResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NVRNetworkShareResponseXmlRoot nvrRemoveDeviceSuccess = serializer.read(
                    NVRNetworkShareResponseXmlRoot.class, response);
            if (nvrRemoveDeviceSuccess.generalSuccessXmlRoot == null && nvrRemoveDeviceSuccess.generalError == null)
                throw new InvalidServerResponseVapixException("Both success and error missing.");

            if (nvrRemoveDeviceSuccess.generalError != null)
                handleErrorCode(nvrRemoveDeviceSuccess.generalError.code, nvrRemoveDeviceSuccess.generalError.description);
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * One root class serves every share reply; each parse method checks only the success element
     * that belongs to its own request and ignores the others.
     */
    @Root(name = "NetworkShareResponse", strict = false)
    private static final class NVRNetworkShareResponseXmlRoot extends GeneralErrorResponseParser.GeneralErrorXml {
        @Element(name = "GeneralSuccess", required = false)
        public GeneralSuccessXmlRoot generalSuccessXmlRoot;

        @Element(name = "ListNetworkSharesSuccess", required = false)
        public ListNetworkSharesSuccess listNetworkShares;

        @Element(name = "CreateNetworkShareSuccess", required = false)
        public NvrAddedNetworkShareResponse networkShare;

        @Root(name = "GeneralSuccess", strict = false)
        private static final class GeneralSuccessXmlRoot {

        }

        @Root(name = "ListNetworkSharesSuccess", strict = false)
        private static final class ListNetworkSharesSuccess {
            /**
             * inline = true reads Share elements directly under ListNetworkSharesSuccess without a
             * wrapper element, building each one as an NvrListedNetworkShareResponse.
             */
            @ElementList(entry = "Share",
                         inline = true,
                         required = false)
            public List<NvrListedNetworkShareResponse> networkShares = new ArrayList<>();
        }
    }
}
