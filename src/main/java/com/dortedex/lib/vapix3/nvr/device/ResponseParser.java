/*
 * Turns the NVR's XML replies to device discovery and device creation into results or exceptions.
 * Each parse method reads the text with a new Simple XML Persister into a private root class and
 * requires either a success element or an error element. Error codes go through the shared
 * GeneralErrorResponseParser before any device-specific handling. Any failure other than the two
 * Vapix exceptions, such as malformed XML or a non-numeric code, is wrapped in
 * InvalidServerResponseVapixException, so callers see only those two exception types.
 */
package com.dortedex.lib.vapix3.nvr.device;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.nvr.GeneralErrorResponseParser;
import com.dortedex.lib.vapix3.nvr.system.NvrDiscoveredDeviceResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class ResponseParser {
    /**
     * Device-specific error codes matched in handleErrorCode; any other numeric code falls to the
     * default branch.
     */
    private static final int NVR_DEVICE_UNAUTHORIZED_REQUEST_ERROR_CODE = 20;
    private static final int NVR_DEVICE_MAX_NBR_OF_DEVICES_REACHED_ERROR_CODE = 30;
    private static final int NVR_DEVICE_ALREADY_EXISTS_ERROR_CODE = 40;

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
     * Returns the devices listed under DiscoverSuccess/Devices, or an empty list when that element
     * holds no Device entries.
     */
    List<NvrDiscoveredDeviceResponse> parseDiscoverResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NvrDiscoverResponseXmlRoot nvrDiscoverResponse = serializer.read(
                    NvrDiscoverResponseXmlRoot.class, response);

            if (nvrDiscoverResponse.discoverSuccess == null && nvrDiscoverResponse.generalError == null)
                throw new InvalidServerResponseVapixException("Both success and error missing.");

            // Unlike creation, discovery treats every error element as a failure: after the
            // general parser is called, an exception is thrown whatever the code, so code 40 does
            // not count as success here.
            if (nvrDiscoverResponse.generalError != null) {
                errorResponseParser.handleErrorCode(nvrDiscoverResponse.generalError.code, nvrDiscoverResponse.generalError.description);
                throw new InvalidServerResponseVapixException(errorResponseParser.createExceptionMessage("Invalid server response",
                        nvrDiscoverResponse.generalError.code, nvrDiscoverResponse.generalError.description));
            }

            // Devices is a required element, so a DiscoverSuccess without it fails in the read
            // above and reaches the generic catch; the list inside it may still be null because
            // its entries are optional.
            List<NvrDiscoveredDeviceResponse> devices = nvrDiscoverResponse.discoverSuccess.devicesList.devices;
            if (devices == null)
                devices = new ArrayList<>();
            AxisLog
                    .d("Found :" + devices.size()
                            + " devices from the discovery on the nvr!");

            return devices;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            // Rethrown unchanged so the generic catch below does not wrap them a second time.
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Completes normally when the reply holds GeneralSuccess, or an error whose code
     * handleErrorCode accepts; the success element carries no data, and only its presence counts.
     */
    void validateCreateDeviceResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();

        try {
            NvrCreateDeviceResponseXmlRoot createDeviceSuccess = serializer.read(
                    NvrCreateDeviceResponseXmlRoot.class, response);

            if (createDeviceSuccess.generalSuccessXmlRoot == null && createDeviceSuccess.generalError == null)
                throw new InvalidServerResponseVapixException("Both success and error missing.");

            if (createDeviceSuccess.generalError != null)
                handleErrorCode(createDeviceSuccess.generalError.code, createDeviceSuccess.generalError.description);
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Maps a device error code to an outcome. For example, "30" throws
     * InvalidRequestVapixException, "40" only logs and returns, and "20" or an unlisted code such
     * as "99" throws InvalidServerResponseVapixException.
     */
    private void handleErrorCode(String code, String description)
            throws InvalidRequestVapixException, InvalidServerResponseVapixException {
        errorResponseParser.handleErrorCode(code, description);

        // A code that is not a decimal integer makes parseInt throw NumberFormatException, which
        // the caller's generic catch wraps into InvalidServerResponseVapixException.
        switch(Integer.parseInt(code)) {
            case NVR_DEVICE_UNAUTHORIZED_REQUEST_ERROR_CODE:
                throw new InvalidServerResponseVapixException(errorResponseParser.createExceptionMessage("Request was unauthorized", code, description));
            case NVR_DEVICE_MAX_NBR_OF_DEVICES_REACHED_ERROR_CODE:
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Maximum amount of devices reached", code, description));
            // An existing device is treated as success, so createDeviceAsync completes normally
            // when the MAC is already registered.
            case NVR_DEVICE_ALREADY_EXISTS_ERROR_CODE:
                AxisLog.d("Errorcode: " + code + " description: " + description);
                AxisLog.d("Device already exists. Proceed with installation");
                return;
            default:
                throw new InvalidServerResponseVapixException(errorResponseParser
                        .createExceptionMessage("Invalid server response", code, description));
        }
    }

    /**
     * strict = false lets Simple XML skip elements and attributes this class does not declare; the
     * inherited general error field is filled from the same document.
     */
    @Root(name = "NVRSystemResponse", strict = false)
    private static final class NvrDiscoverResponseXmlRoot extends GeneralErrorResponseParser.GeneralErrorXml {
        @Element(name = "DiscoverSuccess", required = false)
        public DiscoverSuccessXmlRoot discoverSuccess;

        @Root(name = "DiscoverSuccess", strict = false)
        private static final class DiscoverSuccessXmlRoot {
            @Element(name = "Devices")
            public DevicesXmlRoot devicesList;

            @Root(name = "Devices", strict = false)
            private static final class DevicesXmlRoot {
                @ElementList(entry = "Device", inline = true, required = false)
                public List<NvrDiscoveredDeviceResponse> devices;
            }
        }
    }

    /**
     * Root for create.cgi replies; GeneralSuccess is an empty class because the parser checks only
     * whether it is present.
     */
    @Root(name = "NVRDeviceResponse", strict = false)
    private static final class NvrCreateDeviceResponseXmlRoot extends GeneralErrorResponseParser.GeneralErrorXml {
        @Element(name = "GeneralSuccess", required = false)
        public GeneralSuccessXmlRoot generalSuccessXmlRoot;

        @Root(name = "GeneralSuccess", strict = false)
        private static final class GeneralSuccessXmlRoot {

        }
    }

}
