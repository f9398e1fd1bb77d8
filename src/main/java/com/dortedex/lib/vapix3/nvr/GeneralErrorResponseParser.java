/*
 * Maps an NVR GeneralError code and description to an exception, and defines the Simple XML
 * classes that hold those two fields.
 */
package com.dortedex.lib.vapix3.nvr;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

public class GeneralErrorResponseParser {

    private static final int NVR_SYSTEM_LEVEL_ERROR_OCCURRED_ERROR_CODE = 10;

    public void handleErrorCode(String errorCode, String description) throws InvalidRequestVapixException, InvalidServerResponseVapixException {
        // Both XML elements are optional, so either field may arrive null, and that case counts as
        // a bad server response.
        if (errorCode == null || description == null) {
            throw new InvalidServerResponseVapixException("Got an error but general error code is missing.");
        }

        try {
            // Only code 10 throws here; any other numeric code, such as "7", returns without
            // throwing.
            switch (Integer.parseInt(errorCode)) {
                case NVR_SYSTEM_LEVEL_ERROR_OCCURRED_ERROR_CODE:
                    throw new InvalidServerResponseVapixException(
                            createExceptionMessage("System level error occurred. Description: ", errorCode, description));
            }
            // TODO: List more known general status codes here if there is any.
        } catch (NumberFormatException e) {
            // A non-numeric code such as "abc" is reported with both fields. The code-10 exception
            // is not caught here because it is not a NumberFormatException.
            throw new InvalidServerResponseVapixException(
                    createExceptionMessage("Invalid server Response: ", errorCode, description));
        }
    }

    public String createExceptionMessage(String response, String errorCode, String description) {
        return "Response: " + response + "\nError code: " + errorCode + "\nDescription: " + description;
    }

    public static class GeneralErrorXml {

        /**
         * With required = false a missing element leaves the field null instead of failing the
         * read.
         */
        @Element(name = "GeneralError", required = false)
        public GeneralErrorXmlRoot generalError;

        @Root(name = "GeneralError", strict = false)
        public final static class GeneralErrorXmlRoot {

            @Element(name = "ErrorCode", required = false)
            public String code;

            @Element(name = "Description", required = false)
            public String description;
        }
    }
}
