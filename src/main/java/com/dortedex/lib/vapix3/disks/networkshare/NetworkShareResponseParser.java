/*
 * Turns the XML bodies returned by the network share requests into return values or exceptions.
 * Each parse or validate method deserializes the text with a new Simple XML Persister into one
 * NetworkShareResponseXmlRoot, whose optional children cover each kind of success plus a
 * GeneralError. When the expected success child is present its value is returned. Otherwise the
 * error code picks between InvalidRequestVapixException, for codes in the operation's own set, and
 * InvalidServerResponseVapixException for every other code. Any other failure, from malformed XML
 * to a missing error element, is wrapped as InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.disks.networkshare;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class NetworkShareResponseParser {

    /**
     * Error codes are kept as strings because ErrorCode is read as text and compared with equals,
     * so a reply of "020" would not match "20".
     */
    private static final String ERROR_CODE_INVALID_REQUEST = "20";
    private static final String ERROR_CODE_SPECIFIED_VERSION_NOT_SUPPORTED = "40";
    private static final String ERROR_CODE_INVALID_NETWORK_SHARE_ID_PARAMETER = "200";
    private static final String ERROR_CODE_NOT_UNIQUE_NETWORK_SHARE_ID_PARAMETER = "210";
    private static final String ERROR_CODE_NOT_UNIQUE_NICE_NAME_PARAMETER = "220";
    private static final String ERROR_CODE_MAXIMUM_NUMBER_OF_NETWORK_SHARES_REACHED = "230";
    private static final String ERROR_CODE_INVALID_PORT_PARAMETER = "240";
    private static final String ERROR_CODE_BIND_NO_AVAILABLE_DISK = "300";
    private static final String ERROR_CODE_BIND_DISK_ALREADY_BOUND = "310";
    private static final String ERROR_CODE_UNBIND_IS_MOUNTED = "400";

    private static final String ERROR_CODE_MODIFY_SHARE_SHARE_IS_BOUND = "600";
    private static final String ERROR_CODE_MODIFY_SHARE_NOT_UNIQUE_SHARE_ID = "610";
    private static final String ERROR_CODE_MODIFY_SHARE_NOT_UNIQUE_NICENAME = "620";
    private static final String ERROR_CODE_MODIFY_SHARE_INVALID_NEW_SHARE_ID = "630";
    private static final String ERROR_CODE_MODIFY_SHARE_INVALID_PORT_PARAMETER = "640";

    /**
     * Codes that make a bind failure a caller error. For example, ErrorCode 310 raises
     * InvalidRequestVapixException, while 240 from the same call raises
     * InvalidServerResponseVapixException because it is not listed here.
     */
    private static final Collection<String> VALID_BIND_RESPONSE_ERROR_CODES = Collections.unmodifiableList(Arrays.asList(
            ERROR_CODE_INVALID_REQUEST,
            ERROR_CODE_BIND_NO_AVAILABLE_DISK,
            ERROR_CODE_BIND_DISK_ALREADY_BOUND
    ));

    /**
     * Unbind treats only 20 and 400 as caller errors.
     */
    private static final Collection<String> VALID_UNBIND_RESPONSE_ERROR_CODES = Collections.unmodifiableList(Arrays.asList(
            ERROR_CODE_INVALID_REQUEST,
            ERROR_CODE_UNBIND_IS_MOUNTED
    ));

    /**
     * Modify failures use the 6xx codes, which differ from the 2xx codes that add failures use,
     * plus the shared code 20.
     */
    private static final Collection<String> VALID_MODIFY_NETWORK_SHARE_RESPONSE_ERROR_CODES = Collections.unmodifiableList(Arrays.asList(
            ERROR_CODE_INVALID_REQUEST,
            ERROR_CODE_MODIFY_SHARE_SHARE_IS_BOUND,
            ERROR_CODE_MODIFY_SHARE_NOT_UNIQUE_SHARE_ID,
            ERROR_CODE_MODIFY_SHARE_NOT_UNIQUE_NICENAME,
            ERROR_CODE_MODIFY_SHARE_INVALID_NEW_SHARE_ID,
            ERROR_CODE_MODIFY_SHARE_INVALID_PORT_PARAMETER
    ));

    private static final Collection<String> LIST_NETWORK_SHARES_RESPONSE_ERROR_CODES = Collections.unmodifiableList(Arrays.asList(
            ERROR_CODE_INVALID_REQUEST
    ));

    /**
     * Returns the ShareId attribute of AddSuccess. An AddSuccess without a ShareId is handled like
     * a missing one and falls through to the error branch. Caller errors are decided by
     * isInvalidRequestErrorCode rather than a collection, and that check also admits code 40.
     */
    static String parseAddNetworkShareResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer serializer = new Persister();
            NetworkShareResponseXmlRoot xmlRoot = serializer.read(NetworkShareResponseXmlRoot.class, response);
            if (xmlRoot.addSuccess != null && xmlRoot.addSuccess.shareId != null) {
                return xmlRoot.addSuccess.shareId;
            } else {
                // If GeneralError is absent too, this dereference throws NullPointerException,
                // which the generic catch below reports as InvalidServerResponseVapixException.
                if (isInvalidRequestErrorCode(xmlRoot.generalError.errorCode)) {
                    throw new InvalidRequestVapixException(xmlRoot.generalError.errorDescription);
                } else {
                    throw new InvalidServerResponseVapixException(xmlRoot.generalError.errorDescription);
                }
            }
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Succeeds only when the response holds GeneralSuccess. Codes 20 and 600 to 640 are reported
     * as caller errors.
     */
    static void validateModifyNetworkShareResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        validateSimpleSuccessRespons(response, VALID_MODIFY_NETWORK_SHARE_RESPONSE_ERROR_CODES);
    }

    /**
     * Returns the DiskId attribute from BindSuccess, with the same flow as the add response but
     * classified against VALID_BIND_RESPONSE_ERROR_CODES.
     */
    static String parseBindNetworkShareResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer serializer = new Persister();
            NetworkShareResponseXmlRoot xmlRoot = serializer.read(NetworkShareResponseXmlRoot.class, response);
            if (xmlRoot.bindSuccess != null && xmlRoot.bindSuccess.diskId != null) {
                return xmlRoot.bindSuccess.diskId;
            } else {
                if (VALID_BIND_RESPONSE_ERROR_CODES.contains(xmlRoot.generalError.errorCode)) {
                    throw new InvalidRequestVapixException(xmlRoot.generalError.errorDescription);
                } else {
                    throw new InvalidServerResponseVapixException(xmlRoot.generalError.errorDescription);
                }
            }
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Succeeds only on GeneralSuccess. Codes 20 and 400 are caller errors.
     */
    static void validateUnbindNetworkShareResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        validateSimpleSuccessRespons(response, VALID_UNBIND_RESPONSE_ERROR_CODES);
    }

    /**
     * Shared by modify and unbind, whose success carries no data. The presence of a GeneralSuccess
     * element alone counts as success, and the given collection decides how a GeneralError is
     * classified.
     */
    private static void validateSimpleSuccessRespons(String response, Collection<String> validResponseErrorCodes) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer serializer = new Persister();
            NetworkShareResponseXmlRoot xmlRoot = serializer.read(NetworkShareResponseXmlRoot.class, response);
            if (xmlRoot.generalSuccess != null) {
                // Simply return
                return;
            } else {
                if (validResponseErrorCodes.contains(xmlRoot.generalError.errorCode)) {
                    throw new InvalidRequestVapixException(xmlRoot.generalError.errorDescription);
                } else {
                    throw new InvalidServerResponseVapixException(xmlRoot.generalError.errorDescription);
                }
            }
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Returns the list object filled during deserialization, which the caller may modify.
     * ListSuccess must contain NetworkShares, or reading fails and is reported as
     * InvalidServerResponseVapixException. Only code 20 counts as a caller error here.
     */
    static List<VapixNetworkShare> parseListNetworkShareResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer serializer = new Persister();
            NetworkShareResponseXmlRoot xmlRoot = serializer.read(NetworkShareResponseXmlRoot.class, response);
            if (xmlRoot.listSuccess != null) {
                return xmlRoot.listSuccess.networkShares.networkShareList;
            } else {
                if (LIST_NETWORK_SHARES_RESPONSE_ERROR_CODES.contains(xmlRoot.generalError.errorCode)) {
                    throw new InvalidRequestVapixException(xmlRoot.generalError.errorDescription);
                } else {
                    throw new InvalidServerResponseVapixException(xmlRoot.generalError.errorDescription);
                }
            }
        } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * Covers the general codes 20 and 40 and the 2xx parameter codes used by add. Any other value,
     * including null, returns false.
     */
    private static boolean isInvalidRequestErrorCode(String errorCode) {
        return ERROR_CODE_INVALID_REQUEST.equals(errorCode) ||
                ERROR_CODE_SPECIFIED_VERSION_NOT_SUPPORTED.equals(errorCode) ||
                ERROR_CODE_INVALID_NETWORK_SHARE_ID_PARAMETER.equals(errorCode) ||
                ERROR_CODE_NOT_UNIQUE_NETWORK_SHARE_ID_PARAMETER.equals(errorCode) ||
                ERROR_CODE_NOT_UNIQUE_NICE_NAME_PARAMETER.equals(errorCode) ||
                ERROR_CODE_MAXIMUM_NUMBER_OF_NETWORK_SHARES_REACHED.equals(errorCode) ||
                ERROR_CODE_INVALID_PORT_PARAMETER.equals(errorCode);
    }

    /**
     * strict = false lets unknown elements and attributes be skipped. Every child is optional, so
     * this one class fits the response of every operation.
     */
    @Root(name = "NetworkShareResponse", strict = false)
    private final static class NetworkShareResponseXmlRoot {
        @Element(name = "AddSuccess", required = false)
        public AddSuccessXmlRoot addSuccess;
        @Element(name = "ListSuccess", required = false)
        public ListSuccessXmlRoot listSuccess;
        @Element(name = "BindSuccess", required = false)
        public BindSuccessXmlRoot bindSuccess;
        @Element(name = "GeneralSuccess", required = false)
        public GeneralSuccessXmlRoot generalSuccess;
        @Element(name = "GeneralError", required = false)
        public GeneralErrorXmlRoot generalError;
    }

    @Root(strict = false)
    private final static class AddSuccessXmlRoot {
        @Attribute(name = "ShareId")
        public String shareId;
    }

    @Root(strict = false)
    private final static class BindSuccessXmlRoot {
        @Attribute(name = "DiskId")
        public String diskId;
    }

    @Root(strict = false)
    private final static class ListSuccessXmlRoot {
        @Element(name = "NetworkShares")
        public NetworkShares networkShares;
    }

    /**
     * The list entries are mapped straight onto VapixNetworkShare through its annotated
     * constructor. inline means the NetworkShare elements sit directly under NetworkShares without
     * a wrapper element.
     */
    private final static class NetworkShares {
        @Attribute(name = "NumberOfShares")
        public int numberOfShares;
        @ElementList(entry = "NetworkShare", inline = true, required = false)
        public List<VapixNetworkShare> networkShareList = new ArrayList<>();
    }

    @Root(strict = false)
    private final static class GeneralSuccessXmlRoot {}

    /**
     * Both children are required, so a GeneralError lacking either one fails deserialization and
     * ends as InvalidServerResponseVapixException.
     */
    @Root(strict = false)
    private final static class GeneralErrorXmlRoot {
        @Element(name = "ErrorCode")
        public String errorCode;
        @Element(name = "ErrorDescription")
        public String errorDescription;
    }
}
