package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Parses the replies of the application CGIs. control.cgi and upload.cgi answer "OK" or
 * "Error: <code>"; list.cgi answers {@code <reply result="ok"><application .../>...</reply>}.
 */
final class ResponseParser {
    private static final String RESULT_OK = "ok";
    private static final Pattern ERROR_PATTERN = Pattern.compile("^Error:\\s*(\\d+)", Pattern.MULTILINE);
    private static final int ERROR_CODE_NOT_FOUND = 4;
    private static final int ERROR_CODE_ALREADY_RUNNING = 6;

    private ResponseParser() {
    }

    /**
     * A reply with another result than "ok", or one that is not a reply element, is invalid.
     */
    static List<VapixApplication> parseListResponse(String response) throws InvalidServerResponseVapixException {
        ListReply reply;
        try {
            reply = new Persister().read(ListReply.class, response);
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
        if (!RESULT_OK.equalsIgnoreCase(reply.result)) {
            throw new InvalidServerResponseVapixException("Listing applications failed: " + response);
        }
        return reply.applications;
    }

    /**
     * Code 4 means no such application and 6 that it is already running; other codes are a
     * rejected request.
     */
    static void validateControlResponse(String response, String applicationName) throws VapixException {
        int errorCode = parseErrorCode(response);
        if (errorCode == ERROR_CODE_NOT_FOUND) {
            throw new VapixApplicationNotFoundException("Application not found: " + applicationName);
        } else if (errorCode == ERROR_CODE_ALREADY_RUNNING) {
            throw new VapixApplicationAlreadyRunningException("Application already running: " + applicationName);
        } else if (errorCode != 0) {
            throw new InvalidRequestVapixException("Application control of " + applicationName + " failed: " + response.trim());
        }
    }

    static void validateUploadResponse(String response) throws VapixException {
        if (parseErrorCode(response) != 0) {
            throw new InvalidRequestVapixException("Application upload failed: " + response.trim());
        }
    }

    /**
     * 0 for "OK" (surrounding whitespace ignored), else the code of an "Error: <code>" line.
     * Anything else is an invalid response.
     */
    private static int parseErrorCode(String response) throws InvalidServerResponseVapixException {
        if ("OK".equalsIgnoreCase(response.trim())) {
            return 0;
        }
        Matcher matcher = ERROR_PATTERN.matcher(response.trim());
        if (!matcher.find()) {
            throw new InvalidServerResponseVapixException("Unexpected application response: " + response);
        }
        int code = Integer.parseInt(matcher.group(1));
        if (code == 0) {
            throw new InvalidServerResponseVapixException("Unexpected application response: " + response);
        }
        return code;
    }

    @Root(name = "reply", strict = false)
    static final class ListReply {
        @Attribute(name = "result", required = false)
        String result;

        @ElementList(entry = "application", inline = true, required = false)
        List<VapixApplication> applications = new ArrayList<>();
    }
}
