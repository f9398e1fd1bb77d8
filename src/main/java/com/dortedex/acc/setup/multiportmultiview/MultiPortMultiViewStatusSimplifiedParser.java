package com.dortedex.acc.setup.multiportmultiview;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for parsing a device's MultiPortMultiViewStatus. Performs a more simplified check compared to
 * {@link MultiPortMultiViewStatusParser}, which also checks which views are enabled.
 */
public class MultiPortMultiViewStatusSimplifiedParser {

    /**
     * Parameters to query to get a device's MultiPortMultiViewStatus instance.
     */
    public final static Set<String> MULTI_PORT_MULTI_VIEW_PARAMETERS;

    static {
        Set<String> params = new HashSet<>();
        params.add("ImageSource.NbrOfSources");
        params.add("Properties.Image.NbrOfViews");

        MULTI_PORT_MULTI_VIEW_PARAMETERS = Collections.unmodifiableSet(params);
    }

    /**
     * Parses the MultiPortMultiViewStatus from the given param response.
     *
     * @param paramResponse The response to a Param request to get MULTI_PORT_MULTI_VIEW_PARAMETERS.
     * @return The corresponding MultiPortMultiViewStatus.
     * @throws InvalidServerResponseVapixException in case an unsupported response is given.
     * @see MultiPortMultiViewStatus
     */
    public static MultiPortMultiViewStatus parseMultiPortMultiViewStatus(Map<String, String> paramResponse)
            throws InvalidServerResponseVapixException {
        try {
            // Sources are checked first. A device with more than one source is reported as multi
            // port without multi view, even when it also has several views.
            if (paramResponse.containsKey("ImageSource.NbrOfSources")) {
                int nbrOfSources = Integer.parseInt(paramResponse.get("ImageSource.NbrOfSources"));

                if (nbrOfSources > 1) {
                    return MultiPortMultiViewStatus.MULTI_PORT_NOT_MULTI_VIEW;
                }
            }

            // Counts all views, whether or not they are enabled. Two views give
            // MULTI_PORT_MULTI_VIEW.
            if (paramResponse.containsKey("Properties.Image.NbrOfViews")) {
                int nbrOfViews = Integer.parseInt(paramResponse.get("Properties.Image.NbrOfViews"));

                if (nbrOfViews > 1) {
                    return MultiPortMultiViewStatus.MULTI_PORT_MULTI_VIEW;
                }
            }
        } catch (NumberFormatException e) {
            throw new InvalidServerResponseVapixException(e);
        }

        // Also reached when both parameters are missing or each is at most 1.
        return MultiPortMultiViewStatus.NOT_MULTI_PORT_NOT_MULTI_VIEW;
    }
}
