/*
 * Turns XML replies from the NVR system CGI calls into results or exceptions. Each entry point
 * reads the text into NVRSystemResponseXml with a fresh Simple XML Persister, runs
 * handleErrorCode, and then returns the section it needs. The typed Vapix exceptions pass through
 * unchanged, and any other failure is wrapped as InvalidServerResponseVapixException.
 * handleErrorCode first hands an error's code and description to the shared
 * GeneralErrorResponseParser, then maps the code to an exception type.
 */
package com.dortedex.lib.vapix3.nvr.system;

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

/**
 * Logic for parsing system cgi responses.
 */
public class ResponseParser {
    /**
     * NVR system error codes, compared against the numeric code in GeneralError: 20 becomes a
     * server-side failure, while 90 and 110 are reported as request failures.
     */
    private static final int NVR_SYSTEM_NO_DISK_ERROR_CODE = 20;
    private static final int NVR_SYSTEM_UNABLE_TO_TRANSFER_FILE_ERROR_CODE = 90;
    private static final int NVR_SYSTEM_INVALID_REQUEST_ERROR_CODE = 110;

    /**
     * Shared general error handling, consulted before this class's own code mapping and used to
     * format every exception message thrown here.
     */
    private GeneralErrorResponseParser errorResponseParser;

    ResponseParser() {
        this(new GeneralErrorResponseParser());
    }

    ResponseParser(GeneralErrorResponseParser errorResponseParser) {
        this.errorResponseParser = errorResponseParser;
    }

    /**
     * Returns a list containing information about devices recently discovered and present in the system.
     * Every NVRDiscoveredDeviceResponse presents a single device.
     */
    List<NvrDiscoveredDeviceResponse> parseDiscoverResponse(String xmlResponse) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            AxisLog.d("Alf discover response: \n" + xmlResponse);
            // Fails with a Simple XML exception when the root is not NVRSystemResponse or a
            // DiscoverSuccess lacks its required Devices element; the generic catch turns that
            // into InvalidServerResponseVapixException.
            NVRSystemResponseXml response = serializer.read(NVRSystemResponseXml.class, xmlResponse);
            handleErrorCode(response);
            // If the reply carried only GeneralSuccess or capabilities, discoverSuccess is null
            // and this dereference throws, which the generic catch reports as an invalid server
            // response.
            List<NvrDiscoveredDeviceResponse> result = response.discoverSuccess.devicesList.devices;
            // The Device entries are optional, so a Devices element with no entries leaves the
            // list null; callers get an empty list instead.
            if (result == null) {
                result = new ArrayList<>();
            }
            AxisLog.d("Found :" + result.size() + " devices from the discovery on the nvr!");
            return result;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Tries to parse and check the response for a transfer to external storage.
     * In case of an invalid response, an exception is thrown.
     */
    void validateTransferToExternalResponse(String xmlResponse) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NVRSystemResponseXml response = serializer.read(NVRSystemResponseXml.class, xmlResponse);
            handleErrorCode(response);
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Tries to parse and check the response for set datetime on the NVR.
     * In case of an invalid response, an exception is thrown.
     */
    void validateSetDateTimeResponse(String xmlResponse) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NVRSystemResponseXml response = serializer.read(NVRSystemResponseXml.class, xmlResponse);
            handleErrorCode(response);
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Tries to parse and check the response for get capabilities call on the NVR.
     * In case of an invalid response, an exception is thrown.
     */
    NvrSystemCapabilitiesResponse parseGetCapabilitiesResponse(String xmlResponse) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer serializer = new Persister();
        try {
            NVRSystemResponseXml response = serializer.read(NVRSystemResponseXml.class, xmlResponse);
            handleErrorCode(response);
            // Null when the reply held GeneralSuccess or DiscoverSuccess but no
            // GetCapabilitiesSuccess, because handleErrorCode accepts any success section.
            return response.nvrSystemCapabilitiesResponse;
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    private void handleErrorCode(NVRSystemResponseXml response) throws InvalidRequestVapixException, InvalidServerResponseVapixException {
        // A reply with none of the four known sections, such as an empty NVRSystemResponse, is
        // rejected before any section is read.
        if (response.discoverSuccess == null && response.generalSuccess == null && response.nvrSystemCapabilitiesResponse == null
                && response.generalError == null) {
            throw new InvalidServerResponseVapixException("Both discover success and error missing.");
        }

        if (response.generalError == null) {
            return;
        }

        String errorCode = response.generalError.code;
        String description = response.generalError.description;

        // The shared parser sees the code first; whether or not it throws, the switch below ends
        // in a throw for every code, so a present GeneralError never lets the caller return
        // normally.
        errorResponseParser.handleErrorCode(errorCode, description);

        // A non-numeric code throws NumberFormatException, which the callers' catch-all wraps as
        // InvalidServerResponseVapixException. Example: code 90 yields
        // InvalidRequestVapixException, while code 50 falls to default and yields
        // InvalidServerResponseVapixException.
        switch (Integer.parseInt(errorCode)) {
            case NVR_SYSTEM_NO_DISK_ERROR_CODE:
                throw new InvalidServerResponseVapixException(errorResponseParser
                        .createExceptionMessage("No disk.", errorCode, description));
            case NVR_SYSTEM_UNABLE_TO_TRANSFER_FILE_ERROR_CODE:
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Unable to transfer file.", errorCode, description));
            case NVR_SYSTEM_INVALID_REQUEST_ERROR_CODE:
                throw new InvalidRequestVapixException(errorResponseParser
                        .createExceptionMessage("Invalid request.", errorCode, description));
            default:
                throw new InvalidServerResponseVapixException(errorResponseParser
                        .createExceptionMessage("Invalid server response with.", errorCode, description));
        }
    }

    /**
     * strict = false makes the reader ignore elements and attributes not mapped here; the
     * GeneralError fields come from the inherited GeneralErrorXml.
     */
    @Root(name = "NVRSystemResponse", strict = false)
    private static final class NVRSystemResponseXml extends GeneralErrorResponseParser.GeneralErrorXml {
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

        @Element(name = "GeneralSuccess", required = false)
        public GeneralSuccessXmlRoot generalSuccess;

        /**
         * Has no mapped content: only whether GeneralSuccess is present matters to
         * handleErrorCode.
         */
        @Root(strict = false)
        private static final class GeneralSuccessXmlRoot {
        }

        @Element(name = "GetCapabilitiesSuccess", required = false)
        public NvrSystemCapabilitiesResponse nvrSystemCapabilitiesResponse;
    }
}
