package com.dortedex.lib.vapix3.nvr;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GeneralSuccessResponseParser {

    private final NvrExceptionFactory nvrExceptionFactory;

    public GeneralSuccessResponseParser(NvrExceptionFactory nvrExceptionFactory) {
        this.nvrExceptionFactory = nvrExceptionFactory;
    }

    /**
     * Validates if an xml string is valid Nvr response or if
     * the device exchanged changed response to GeneralError.
     *
     * @param responseData the xml string.
     * @throws InvalidServerResponseVapixException if invalid data is returned from device.
     * @throws InvalidRequestVapixException if invalid parameters in request is found.
     */
    public void validateNvrResponse(String responseData) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        try {
            Serializer serializer = new Persister();
            try {
                // Unknown elements are ignored (strict = false), so only the presence of
                // GeneralSuccess or GeneralError matters.
                GeneralResponseXml response = serializer.read(GeneralResponseXml.class, responseData);

                // A document that parses but holds neither element still counts as invalid.
                if (response.generalSuccessXmlRoot == null && response.generalError == null) {
                    throw new InvalidServerResponseVapixException("Both success and error missing.");
                }

                // If both elements are present, the error wins.
                if (response.generalError != null) {
                    throw nvrExceptionFactory.createException(response.generalError.code, response.generalError.description);
                }
                // Else if success return without exception.

            } catch (InvalidRequestVapixException | InvalidServerResponseVapixException e) {
                // The method's own exceptions pass through unchanged. Any other failure, including
                // an XML parse error, is wrapped as an invalid response.
                throw e;
            } catch (Exception e) {
                throw new InvalidServerResponseVapixException(e);
            }
        } catch (Throwable throwable) {
            // Everything reaching here is already a declared exception or unchecked. Rethrowing it
            // unchanged keeps the throws clause limited to the two declared types.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Root(name = "RootDoesNotHaveToBeRight", strict = false)
    public static class GeneralResponseXml {
        @Element(name = "GeneralError", required = false)
        public GeneralErrorResponseParser.GeneralErrorXml.GeneralErrorXmlRoot generalError;

        @Element(name = "GeneralSuccess", required = false)
        public GeneralSuccessXmlRoot generalSuccessXmlRoot;

        /**
         * Has no fields because only the element's presence is checked.
         */
        @Root(name = "GeneralSuccess", strict = false)
        private final static class GeneralSuccessXmlRoot {
        }
    }
}
