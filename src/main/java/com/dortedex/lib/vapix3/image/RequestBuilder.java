/*
 * Converts SnapshotOptions and a source index into the query parameters of a snapshot request.
 */
package com.dortedex.lib.vapix3.image;

import com.dortedex.lib.media.data.Resolution;

import java.util.HashMap;
import java.util.Map;

class RequestBuilder {

    /**
     * Resolution and camera are added only when they apply, while the four overlay flags are
     * always sent as "1" or "0".
     */
    static Map<String, String> makeCgiParameters(SnapshotOptions options, int sourceIndex) {
        final Map<String, String> ret = new HashMap<String, String>();

        if (options.getResolution() != null) {
            ret.put("resolution", createParamValue(options.getResolution()));
        }

        // Source indices count from 0 but the camera parameter counts from 1, and index 0 omits
        // it: index 0 gives no camera entry, and index 1 gives camera=2.
        if (sourceIndex > 0) {
            ret.put("camera", Integer.toString(sourceIndex + 1));
        }

        ret.put("clock", getOverlayParamValue(options.isClockShownInTextOverlay()));
        ret.put("date", getOverlayParamValue(options.isDateShownInTextOverlay()));
        ret.put("overlayimage", getOverlayParamValue(options.isImageShownInOverlay()));
        ret.put("text", getOverlayParamValue(options.isTextShownInTextOverlay()));

        return ret;
    }

    private static String createParamValue(Resolution resolution) {
        // For example, a width of 640 and a height of 480 become "640x480".
        return resolution.getWidth() + "x" + resolution.getHeight();
    }

    private static String getOverlayParamValue(boolean showFeature) {
        return showFeature ? "1" : "0";
    }

}
