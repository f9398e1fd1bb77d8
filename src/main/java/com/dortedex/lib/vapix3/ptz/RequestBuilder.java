/*
 * Builds the parameter maps for the PTZ CGI requests, one static factory per request type, each
 * returning a new HashMap. Every map carries a camera entry made by makeVideoSourceParameter from
 * a zero-based video source index. The other entries are either a one-off key such as info or
 * gotoserverpresetno, or a query value together with its arguments. The private constructor leaves
 * the class as static helpers only.
 */
package com.dortedex.lib.vapix3.ptz;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/* package */ class RequestBuilder {
    private static final String PARAM_KEY_INFO = "info";
    private static final String PARAM_KEY_QUERY = "query";
    private static final String PARAM_KEY_CAMERA = "camera";
    private static final String PARAM_KEY_RELATIVE_ZOOM = "rzoom";
    private static final String PARAM_KEY_CENTER = "center";
    private static final String PARAM_KEY_IMAGE_WIDTH = "imagewidth";
    private static final String PARAM_KEY_IMAGE_HEIGHT = "imageheight";
    private static final String PARAM_KEY_GO_TO_SERVER_PRESET_NUMBER = "gotoserverpresetno";

    private static final String PARAM_VALUE_FORMAT_CENTER = "%s,%s";
    private static final String PARAM_VALUE_QUERY_POSITION = "position";
    private static final String PARAM_VALUE_QUERY_PRESETS = "presetposcam";
    private static final String PARAM_VALUE_ONE = "1";

    /**
     * Example: index 0 gives {info=1, camera=1}.
     */
    static Map<String, String> makeGetInfoParameters(int videoSourceIndex) {
        Map<String, String> parameters = new HashMap<>(2);

        parameters.put(PARAM_KEY_INFO, PARAM_VALUE_ONE);
        parameters.put(PARAM_KEY_CAMERA, makeVideoSourceParameter(videoSourceIndex));

        return parameters;
    }

    /**
     * The query=position entry sits with the centre request so that the reply holds key-value
     * pairs, which ResponseParser.parseCenterResponse needs in order not to throw. The image width
     * and height give the frame that x and y are measured in.
     */
    static Map<String, String> makeCenterParameters(int x, int y, int imageWidth, int imageHeight,
            int videoSourceIndex) {
        Map<String, String> parameters = new HashMap<>(5);

        parameters.put(PARAM_KEY_QUERY, PARAM_VALUE_QUERY_POSITION);
        // Both values go through %s, so the result is plain "x,y". For example, 320 and 240 give
        // "320,240".
        parameters.put(PARAM_KEY_CENTER, String.format(Locale.US, PARAM_VALUE_FORMAT_CENTER, x, y));
        parameters.put(PARAM_KEY_IMAGE_WIDTH, String.valueOf(imageWidth));
        parameters.put(PARAM_KEY_IMAGE_HEIGHT, String.valueOf(imageHeight));
        parameters.put(PARAM_KEY_CAMERA, makeVideoSourceParameter(videoSourceIndex));

        return parameters;
    }

    /**
     * The sign of steps is kept. For example, -5 gives rzoom=-5 and 5 gives rzoom=5.
     */
    static Map<String, String> makeRelativeZoomParameters(int steps, int videoSourceIndex) {
        Map<String, String> parameters = new HashMap<>(3);

        parameters.put(PARAM_KEY_QUERY, PARAM_VALUE_QUERY_POSITION);
        parameters.put(PARAM_KEY_RELATIVE_ZOOM, String.valueOf(steps));
        parameters.put(PARAM_KEY_CAMERA, makeVideoSourceParameter(videoSourceIndex));

        return parameters;
    }

    /**
     * The presetposcam query is paired with the byte-based reply parsing in
     * ResponseParser.parseGetPresetsResponse.
     */
    static Map<String, String> makeGetPresetsParameters(int videoSourceIndex) {
        Map<String, String> parameters = new HashMap<>(2);

        parameters.put(PARAM_KEY_QUERY, PARAM_VALUE_QUERY_PRESETS);
        parameters.put(PARAM_KEY_CAMERA, makeVideoSourceParameter(videoSourceIndex));

        return parameters;
    }

    /**
     * No query entry is added, and PtzClient drops the reply body of this request.
     */
    static Map<String, String> makeGoToPresetsParameters(int presetNumber, int videoSourceIndex) {
        Map<String, String> parameters = new HashMap<>(2);

        parameters.put(PARAM_KEY_GO_TO_SERVER_PRESET_NUMBER, Integer.toString(presetNumber));
        parameters.put(PARAM_KEY_CAMERA, makeVideoSourceParameter(videoSourceIndex));

        return parameters;
    }

    /**
     * Converts the index to one-based: 0 gives "1" and 2 gives "3". Integer.MAX_VALUE wraps,
     * giving "-2147483648".
     */
    private static String makeVideoSourceParameter(int videoSourceIndex) {
        return Integer.toString(videoSourceIndex + 1);
    }

    private RequestBuilder() {}
}
