/*
 * Reads login values out of a flat map from VAPIX parameter names to string values, and lists the
 * names to request. Most getters are plain lookups that return null when a key is absent.
 * parseStreamProfiles pairs each StreamProfile.S<n>.Name entry with its sibling Parameters entry
 * and splits that query string into a StreamProfile. The constructor stores the given map
 * reference, and getParameterMap returns that same map.
 */
package com.dortedex.acc.login;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.media.data.ResolutionUtils;
import com.dortedex.lib.media.data.StreamProfile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to parse the different properties we want to fetch from the cameras.
 */
class CameraLoginParametersParser {

    /**
     * Holds the wildcard form of the detected-type name, whereas parseVideoMode looks up the
     * concrete per-source key.
     */
    static final Set<String> PARAMETERS_TO_FETCH = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add(PARAM_SERIAL_NUMBER);
            add(PARAM_NBR_OF_SOURCES);
            add(PARAM_FIRMWARE_VERSION);
            add(PARAM_CAMERATILT_ORIENTATION);
            add(PARAM_ANONYMOUS_VIEWER_ACTIVE);
            add(PARAM_IMAGE_SOURCE_DETECTED_TYPE);
            add(PARAM_HTTP_AUTH_RTSP_OVER_HTTP);
            add(PARAM_CONTROL_LIGHT_SUPPORT);
            add(PARAM_STREAM_PROFILE);
        }
    });

    private static final String PARAM_SERIAL_NUMBER = "properties.system.serialnumber";
    private static final String PARAM_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
    private static final String PARAM_FIRMWARE_VERSION = "Properties.Firmware.Version";
    private static final String PARAM_CAMERATILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";
    private static final String PARAM_ANONYMOUS_VIEWER_ACTIVE = "System.BoaProtViewer";
    private static final String PARAM_IMAGE_SOURCE_DETECTED_TYPE = "ImageSource.*.Video.DetectedType";
    private static final String PARAM_HTTP_AUTH_RTSP_OVER_HTTP = "System.HTTPAuthRTSPOverHTTP";
    private static final String PARAM_CONTROL_LIGHT_SUPPORT = "Properties.LightControl.LightControl";
    private static final String PARAM_STREAM_PROFILE = "StreamProfile";

    private static final String PROFILE_KEY_NAME_PART = "Name";
    private static final String PROFILE_KEY_PARAMETERS_PART = "Parameters";

    private static final String YES = "yes";

    /**
     * Matches keys such as StreamProfile.S20.Name: the prefix, S with optional digits, a dot, then
     * anything ending in Name.
     */
    private Pattern streamProfilePattern = Pattern.compile("^" +
            PARAM_STREAM_PROFILE + "\\.S\\d*\\..*" + PROFILE_KEY_NAME_PART + "$");
    private Map<String, String> parameterMap = new HashMap<>();

    CameraLoginParametersParser(Map<String, String> vapixParams) {
        parameterMap = vapixParams;
    }

    String parseSerialNumber() {
        return parameterMap.get(PARAM_SERIAL_NUMBER);
    }

    List<StreamProfile> parseStreamProfiles(String videoMode) {
        List<StreamProfile> streamProfiles = new ArrayList<>();
        // HashMap order is unspecified, so the returned list's order does not follow the profile
        // numbers. contains uses StreamProfile.equals to drop duplicates.
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            String profileName = entry.getValue();
            Matcher matcher = streamProfilePattern.matcher(entry.getKey());
            boolean found = matcher.find();
            if (found) {
                String profileParameters = getRelatedParamValue(entry.getKey(),
                        PROFILE_KEY_NAME_PART, PROFILE_KEY_PARAMETERS_PART);
                // A Name entry without a matching Parameters entry yields no profile.
                if (profileParameters == null) {
                    continue;
                }

                StreamProfile streamProfile = parseStreamProfile(profileName, profileParameters, videoMode);
                if (streamProfile != null && !streamProfiles.contains(streamProfile)) {
                    streamProfiles.add(streamProfile);
                }
            }
        }

        return streamProfiles;
    }

    public String parseAnonymousViewer() {
        return parameterMap.get(PARAM_ANONYMOUS_VIEWER_ACTIVE);
    }

    public String parseFirmwareVersion() {
        return parameterMap.get(PARAM_FIRMWARE_VERSION);
    }

    public String parseVideoMode(int sourceNumber) {
        // For source 0 the key becomes ImageSource.I0.Video.DetectedType.
        String param = PARAM_IMAGE_SOURCE_DETECTED_TYPE.replace("*", "I" + sourceNumber);
        return parameterMap.get(param);
    }

    public boolean parseHttpAuthRtspOverHttp() throws ParseException {
        String param = parameterMap.get(PARAM_HTTP_AUTH_RTSP_OVER_HTTP);
        // A missing value throws ParseException rather than returning false, so the caller can
        // tell an absent value from a disabled setting.
        if (param == null) {
            throw new ParseException(PARAM_HTTP_AUTH_RTSP_OVER_HTTP + " didn't exist!", 0);
        }
        return parseBoolean(param);
    }

    public Map<String, String> getParameterMap() {
        return parameterMap;
    }

    protected String getRelatedParamValue(String originalKey,
                                          String oldParamPart,
                                          String newParamPart) {
        // StreamProfile.S20.Name -> StreamProfile.S20.Parameters
        String newKey = originalKey.replace(oldParamPart, newParamPart);
        return parameterMap.get(newKey);
    }

    protected boolean parseBoolean(String booleanStr) {
        boolean value = false;

        // Null gives false and yes in any case gives true. Otherwise Boolean.parseBoolean applies,
        // so Yes gives true, TRUE gives true and 1 gives false.
        if (booleanStr != null) {
            if (YES.equalsIgnoreCase(booleanStr)) {
                value = true;
            } else {
                value = Boolean.parseBoolean(booleanStr);
            }
        }

        return value;
    }

    private StreamProfile parseStreamProfile(String profileName, String parameters, String videoMode) {
        int frameRate = 0;
        String resolutionString = null;
        Resolution resolution = new Resolution(0, 0);
        String videoCodec = null;

        // Example: resolution=640x480&fps=15&videocodec=h264 gives frame rate 15, resolution
        // string 640x480 and codec h264.
        String[] params = parameters.split("&");
        for (String s : params) {
            String[] param = s.split("=");
            // Any piece that is not exactly one key=value pair, such as a=b=c or the empty piece
            // from a trailing &, discards the whole profile.
            if (param.length != 2) {
                AxisLog.e("Invalid param in streamProfile, abort parsing.");
                return null;
            }
            if (param[0].equals("fps")) {
                // A non-numeric fps value throws NumberFormatException out of parseStreamProfiles.
                frameRate = Integer.parseInt(param[1]);
            }
            if (param[0].equals("resolution")) {
                resolutionString = param[1];
                resolution = parseResolution(resolutionString, videoMode);
            }
            if (param[0].equals("videocodec")) {
                videoCodec = param[1];
            }
        }

        // Unlisted keys are ignored. Missing ones leave frame rate 0, a null resolution string and
        // codec, and a 0x0 Resolution.
        return new StreamProfile(0, profileName, resolutionString, frameRate, videoCodec, resolution);
    }

    private Resolution parseResolution(String resolutionString, String videoMode) {
        // When ResolutionUtils returns null, a 0x0 Resolution takes its place, so this method
        // never returns null.
        Resolution resolution = ResolutionUtils.parseResolution(resolutionString, videoMode);
        if (resolution == null) {
            resolution = new Resolution(0, 0);
        }
        return resolution;
    }
}
