package com.dortedex.acc.setup.multiportmultiview;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for parsing a device's MultiPortMultiViewStatus.
 */
public class MultiPortMultiViewStatusParser {

    /**
     * Parameters to query to get a device's MultiPortMultiViewStatus instance.
     */
    public final static Set<String> MULTI_PORT_MULTI_VIEW_PARAMETERS;

    static {
        Set<String> params = new HashSet<>();
        // Each value is parsed as an integer. A missing value or one that is not a number makes
        // the parse fail.
        params.add("ImageSource.NbrOfSources");
        params.add("Properties.Image.NbrOfViews");
        // The wildcard query is expected to return keys such as Image.I1.Enabled, which the view
        // loop looks up.
        params.add("Image.*.Enabled");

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
        // Collects the MultiPortMultiViewStatus bit flags and is handed to fromBitmask at the end.
        int numViewsAndPorts = 0;

        try {
            if (paramResponse.containsKey("Properties.Image.NbrOfViews")) {
                // A null or non-numeric value throws NumberFormatException, which is wrapped below
                // as an invalid response.
                int nbrOfViews = Integer.parseInt(paramResponse.get("Properties.Image.NbrOfViews"));
                int nbrOfEnabledViews = 1; // View 0 (I0) is always enabled.

                // Starts at 1 because view 0 is already counted. A flag that is missing or not
                // "yes" (case ignored) does not count. Example: 3 views with I1 "yes" and I2 "no"
                // gives 2 enabled views, so the device is multi view.
                for (int viewIndex = 1; viewIndex < nbrOfViews; ++viewIndex) {
                    String viewEnabledParam = String.format(Locale.US, "Image.I%d.Enabled", viewIndex);
                    String viewEnabled = paramResponse.get(viewEnabledParam);
                    if ("yes".equalsIgnoreCase(viewEnabled)) {
                        nbrOfEnabledViews++;
                    }
                }

                // Multi View
                if (nbrOfEnabledViews > 1) {
                    AxisLog.v("Device is multi view (" + nbrOfEnabledViews + " enabled views)");
                    numViewsAndPorts |= MultiPortMultiViewStatus.BITMASK_MULTIPLE_VIEW;
                }
            }

            // Setting the port bit here turns 0x2 into 0x3. fromBitmask would reject 0x2, so this
            // keeps the call below from throwing. Sources are only checked when the device is not
            // multi view.
            if ((numViewsAndPorts & MultiPortMultiViewStatus.BITMASK_MULTIPLE_VIEW) != 0) {
                // Multi View implies multi port.
                AxisLog.v("Device is multi port (multi view implies multi port)");
                numViewsAndPorts |= MultiPortMultiViewStatus.BITMASK_MULTIPLE_PORT;
            } else if (paramResponse.containsKey("ImageSource.NbrOfSources")) {
                int nbrOfVideoSources = Integer.parseInt(paramResponse.get("ImageSource.NbrOfSources"));

                // Multi Port
                if (nbrOfVideoSources > 1) {
                    AxisLog.v("Device is multi port (" + nbrOfVideoSources + " video sources)");
                    numViewsAndPorts |= MultiPortMultiViewStatus.BITMASK_MULTIPLE_PORT;
                }
            }

        } catch (NumberFormatException e) {
            throw new InvalidServerResponseVapixException(e);
        }

        return MultiPortMultiViewStatus.fromBitmask(numViewsAndPorts);
    }
}
