/*
 * Turns XML response bodies from the local storage disk service into model objects or exceptions.
 * Each entry point builds its own Persister and reads the body into one of the private root
 * classes below. It then checks the result. It throws InvalidRequestVapixException when the device
 * rejected the request, and InvalidServerResponseVapixException when the body is unreadable or
 * inconsistent. Format, mount and unmount replies go through parseStartJobResponse, which relies
 * on parseJobResponse, the same reader parseGetJobResponse uses. The methods share no state, so
 * they can be called in any order.
 */
package com.dortedex.lib.vapix3.disks;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class LocalStorageDiskResponseParser {
    /**
     * The three codes below are the ones isInvalidRequestErrorCode treats as a fault of the
     * request. Any other ErrorCode in a properties response is reported as a bad server response.
     */
    private static final String INVALID_REQUEST_ERROR_CODE = "20";

    private static final String NOT_SUPPORTED_FILE_SYSTEM_ERROR_CODE = "30";

    private static final String SPECIFIED_VERSION_NOT_SUPPORTED = "40";

    /**
     * Any failure is wrapped as InvalidServerResponseVapixException. This includes malformed XML,
     * a missing disks list, and an exception raised while a VapixDisk is built, such as an unknown
     * cleanuppolicy or filesystem value.
     */
    static List<VapixDisk> parseListResponse(String response) throws InvalidServerResponseVapixException {
        Serializer xmlSerializer = new Persister();
        try {
            ListDisksResponseXmlRoot root = xmlSerializer.read(ListDisksResponseXmlRoot.class, response);
            return root.disks;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Format, mount and unmount differ only in the action string the reply must echo back along
     * with the disk ID.
     */
    static VapixJob parseFormatResponse(String response, String expectedDiskId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        return parseStartJobResponse(response, expectedDiskId, "format");
    }

    static VapixJob parseMountResponse(String response, String expectedDiskId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        return parseStartJobResponse(response, expectedDiskId, "mount");
    }

    static VapixJob parseUnmountResponse(String response, String expectedDiskId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        return parseStartJobResponse(response, expectedDiskId, "unmount");
    }

    /**
     * parseJobResponse checks the result before the ID comparison here. So a failed job surfaces
     * as InvalidRequestVapixException even if the ID also differs.
     */
    static VapixJob parseGetJobResponse(String response, int expectedJobId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        VapixJob vapixJob = parseJobResponse(response);
        if (expectedJobId != vapixJob.getJobId()) {
            throw new InvalidServerResponseVapixException("Job ID mismatch, expected " +
                    expectedJobId + ", got " + vapixJob.getJobId());
        }
        return vapixJob;
    }

    static VapixDiskCapabilities parseGetCapabilitiesResponse(String response) throws InvalidRequestVapixException, InvalidServerResponseVapixException {
        try {
            Serializer xmlSerializer = new Persister();
            try {
                GetDiskCapabilitiesXmlRoot xmlRoot = xmlSerializer.read(GetDiskCapabilitiesXmlRoot.class, response);
                // The disk list is optional and inline, so a reply with no disk entries leaves it
                // null. Both null and empty mean the requested ID does not exist, which is treated
                // as a request error rather than a server error.
                if (xmlRoot.disks == null || xmlRoot.disks.size() == 0) {
                    throw new InvalidRequestVapixException("No such disk");
                }
                if (xmlRoot.disks.size() > 1) {
                    throw new InvalidServerResponseVapixException("Multiple disks returned with the " +
                            "same disk ID: " + xmlRoot.disks);
                }
                return xmlRoot.disks.get(0);
            } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
                throw e;
            } catch (Exception e) {
                throw new InvalidServerResponseVapixException(e);
            }
        } finally {
        }
    }

    /**
     * Returns normally only when the reply carries Success and no Error. Every other shape ends in
     * one of the two exceptions.
     */
    static void validateGenericDiskPropertiesResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer xmlSerializer = new Persister();
            try {
                VapixDiskPropertiesResponse diskPropertiesResponse =
                        xmlSerializer.read(VapixDiskPropertiesResponse.class, response);
                if (diskPropertiesResponse.error == null && diskPropertiesResponse.success == null) {
                    throw new InvalidServerResponseVapixException("Both success and error missing.");
                }
                // Error wins when both elements are present. Example: an Error with GeneralError
                // and ErrorCode 30 gives InvalidRequestVapixException, while any code outside 20,
                // 30 and 40 gives InvalidServerResponseVapixException.
                if (diskPropertiesResponse.error != null) {
                    if (diskPropertiesResponse.generalError == null) {
                        throw new InvalidServerResponseVapixException("Got an error but general error " +
                                "is missing.");
                    }
                    String errorCode = diskPropertiesResponse.errorCode;
                    if (isInvalidRequestErrorCode(errorCode)) {
                        throw new InvalidRequestVapixException("Invalid request error code: " +
                                errorCode);
                    }
                    throw new InvalidServerResponseVapixException("Invalid server response with " +
                            "error code: " + errorCode);
                }
            } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e){
                throw e;
            } catch (Exception e) {
                throw new InvalidServerResponseVapixException(e);
            }
        } finally {
        }
    }

    private static VapixJob parseStartJobResponse(String response, String expectedDiskId,
                                                  String expectedAction) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        VapixJob vapixJob = parseJobResponse(response);
        // Guards against a reply for another disk or another operation. A non-null expectedDiskId
        // is needed because equals is called on it.
        if (!expectedDiskId.equals(vapixJob.getDiskId()) ||
                !expectedAction.equals(vapixJob.getAction())) {
            throw new InvalidServerResponseVapixException("Disk ID or action mismatch, expected " +
                    expectedDiskId + " and " + expectedAction + ", got " + vapixJob.getDiskId() +
                    " and " + vapixJob.getAction());
        }
        return vapixJob;
    }

    /**
     * A missing job element makes getResult throw, and the catch-all turns that into
     * InvalidServerResponseVapixException.
     */
    private static VapixJob parseJobResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        Serializer xmlSerializer = new Persister() ;
        try {
            StartOrGetJobXmlRoot xmlRoot =
                    xmlSerializer.read(StartOrGetJobXmlRoot.class, response);
            VapixJob vapixJob = xmlRoot.job;
            // The message is the result name, followed by ": " and the description when present.
            // For example, a result R with description D gives "R: D".
            if (vapixJob.getResult() != VapixJob.Result.OK) {
                StringBuilder builder = new StringBuilder();
                builder.append(vapixJob.getResult().toString());
                if (vapixJob.getDescription() != null) {
                    builder.append(": ");
                    builder.append(vapixJob.getDescription());
                }
                throw new InvalidRequestVapixException(builder.toString());
            }
            return vapixJob;
        } catch (InvalidRequestVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Exact, case-sensitive match on the code text. Null, or a code with surrounding spaces,
     * matches none and so counts as a server error.
     */
    private static boolean isInvalidRequestErrorCode(String errorCode) {
        return INVALID_REQUEST_ERROR_CODE.equals(errorCode) ||
                NOT_SUPPORTED_FILE_SYSTEM_ERROR_CODE.equals(errorCode) ||
                SPECIFIED_VERSION_NOT_SUPPORTED.equals(errorCode);
    }

    /**
     * strict = false lets the reader skip elements and attributes that these root classes do not
     * declare.
     */
    @Root(strict = false)
    private static final class ListDisksResponseXmlRoot {

        @ElementList
        public List<VapixDisk> disks;
    }

    @Root(strict = false)
    private static final class StartOrGetJobXmlRoot {

        @Element
        public VapixJob job;
    }

    @Root(strict = false)
    private static final class GetDiskCapabilitiesXmlRoot {

        /**
         * inline with entry "disk" reads repeated disk elements directly under the root, with no
         * wrapping list element.
         */
        @ElementList(entry = "disk", inline = true, required = false)
        public List<VapixDiskCapabilities> disks;
    }

    /**
     * No disk capabilities, only disk properties. Use this to pull out invalid request or invalid
     * server response for a request that only returns disk properties.
     */
    @Root(strict = false)
    private static final class VapixDiskPropertiesResponse {

        /**
         * Only the presence of Success and Error is tested. Their text content is never read.
         */
        @Element(name = "Success", required = false)
        public String success;

        @Element(name = "Error", required = false)
        public String error;

        @Element(name = "GeneralError", required = false)
        public String generalError;

        @Element(name = "ErrorCode", required = false)
        public String errorCode;
    }
}
