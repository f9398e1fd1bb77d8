/*
 * Parses the XML bodies of the network configuration replies into NTP, IPv4 or IPv6 results, and
 * turns device error replies into exceptions. Each parse method reads the whole body into a
 * NetworkResponseXml root and requires either its own success element or a general error. It
 * returns the success element only when no error is present. An error code goes first to the
 * shared GeneralErrorResponseParser and then to NetworkExceptionFactory. Any other failure during
 * reading is wrapped as an InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.nvr.network;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.nvr.GeneralErrorResponseParser;
import com.dortedex.lib.vapix3.nvr.NvrExceptionFactory;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ResponseParser {

    /**
     * Codes are kept as strings because NetworkExceptionFactory switches on the raw code text
     * taken from the XML.
     */
    private static final String ERROR_CODE_PROCESSING_REQUEST = "10";

    private static final String ERROR_CODE_INVALID_REQUEST = "20";

    private static final String ERROR_CODE_VERSION_NOT_SUPPORTED = "40";

    private GeneralErrorResponseParser errorResponseParser;

    ResponseParser() {
        this.errorResponseParser = new GeneralErrorResponseParser();
    }

    /**
     * Lets a different GeneralErrorResponseParser be supplied in place of the default one.
     */
    ResponseParser(GeneralErrorResponseParser errorResponseParser) {
        this.errorResponseParser = errorResponseParser;
    }

    NvrNtpConfigurationResponse parseNtpConfigurationResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            // A new Persister is created on each call, so no parser state is shared between calls.
            Serializer serializer = new Persister();
            try {
                NetworkResponseXml root = serializer.read(NetworkResponseXml.class, response);
                // Only the NTP success element and the general error are checked, so a body
                // carrying just GeneralSuccess or another success element is rejected here.
                if (root.nvrNtpConfigurationResponse == null && root.generalError == null) {
                    throw new InvalidServerResponseVapixException("Both success and error missing.");
                }
                // This runs after the presence check, so a body holding both an error and a
                // success element still throws instead of returning the success.
                throwIfGeneralError(root);
                return root.nvrNtpConfigurationResponse;
            } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
                throw e;
            } catch (Exception e) {
                // Everything else is wrapped with the original as its cause. This covers
                // Persister.read failures on malformed or mismatched XML, and a
                // NullPointerException from a null error code in the factory switch.
                throw new InvalidServerResponseVapixException(e);
            }
        } catch (Throwable throwable) {
            // The outer catch is needed because throwIfGeneralError declares Exception.
            // sneakyThrow passes the throwable on unchanged, without adding another wrapper.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Follows the same flow as the NTP parser, but checks the GetIpv4ConfigSuccess element.
     */
    NvrIpv4Configuration parseIpv4ConfigurationResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer serializer = new Persister();
            try {
                NetworkResponseXml root = serializer.read(NetworkResponseXml.class, response);
                if (root.nvrIpv4ConfigurationResponse == null && root.generalError == null) {
                    throw new InvalidServerResponseVapixException("Both success and error missing.");
                }

                throwIfGeneralError(root);
                return root.nvrIpv4ConfigurationResponse;
            } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
                throw e;
            } catch (Exception e) {
                throw new InvalidServerResponseVapixException(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Follows the same flow as the NTP parser, but checks the GetIpv6ConfigSuccess element.
     */
    NvrIpv6Configuration parseIpv6ConfigurationResponse(String response)
            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer serializer = new Persister();
            try {
                NetworkResponseXml root = serializer.read(NetworkResponseXml.class, response);
                if (root.nvrIpv6ConfigurationResponse == null && root.generalError == null) {
                    throw new InvalidServerResponseVapixException("Both success and error missing.");
                }

                throwIfGeneralError(root);
                return root.nvrIpv6ConfigurationResponse;
            } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
                throw e;
            } catch (Exception e) {
                throw new InvalidServerResponseVapixException(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * If handleErrorCode returns, the local factory builds the exception for the same code and
     * description. Either way this method does not return normally when an error element exists.
     */
    private void throwIfGeneralError(NetworkResponseXml root) throws Exception {
        if (root.generalError != null) {
            errorResponseParser.handleErrorCode(root.generalError.code, root.generalError.description);
            throw new NetworkExceptionFactory().createException(root.generalError.code, root.generalError.description);
        }
    }

    // Rethrows any throwable without having to declare checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    /**
     * Codes 20 and 40 become InvalidRequestVapixException, while 10 and any unrecognised code
     * become InvalidServerResponseVapixException. For example, code "40" with message m yields new
     * InvalidRequestVapixException(m).
     */
    static class NetworkExceptionFactory implements NvrExceptionFactory {

        @Override
        public Exception createException(String errorCode, String message) {
            switch (errorCode) {
                case ERROR_CODE_PROCESSING_REQUEST:
                    return new InvalidServerResponseVapixException(message);

                case ERROR_CODE_INVALID_REQUEST:
                    return new InvalidRequestVapixException(message);

                case ERROR_CODE_VERSION_NOT_SUPPORTED:
                    return new InvalidRequestVapixException(message);

                default:
                    return new InvalidServerResponseVapixException(message);
            }
        }
    }

    /**
     * Matches the NetworkResponse root, and strict = false skips unknown children. The
     * generalError field comes from GeneralErrorXml. Every success child is optional, so one class
     * serves all three replies.
     */
    @Root(name = "NetworkResponse", strict = false)
    private static final class NetworkResponseXml extends GeneralErrorResponseParser.GeneralErrorXml {

        @Element(name = "GeneralSuccess", required = false)
        public GeneralSuccessXmlRoot generalSuccessXmlRoot;

        @Element(name = "GetNtpConfigSuccess", required = false)
        NvrNtpConfigurationResponse nvrNtpConfigurationResponse;

        @Element(name = "GetIpv4ConfigSuccess", required = false)
        NvrIpv4Configuration nvrIpv4ConfigurationResponse;

        @Element(name = "GetIpv6ConfigSuccess", required = false)
        NvrIpv6Configuration nvrIpv6ConfigurationResponse;

        /**
         * An empty, non-strict class, so any GeneralSuccess content is accepted and discarded.
         */
        @Root(strict = false)
        private static final class GeneralSuccessXmlRoot {

        }
    }
}
