/*
 * Turns the result of one login parameter fetch into a verdict for a ConnectionInfo and tells the
 * listener. handleResponse maps a faulted task to no contact or invalid credentials, and treats a
 * serial number that differs from the expected one as no contact. Otherwise it fills in the
 * ConnectionInfo with viewer role, firmware version, video source count and stream authentication
 * method, then reports success. Before that callback it stores ACC stream profiles, a whitelisted
 * subset of parameters and the audio status through database writers. getParametersToFetch builds
 * the set of names a request needs so that these steps find their inputs.
 */
package com.dortedex.acc.login;

import android.content.ContentResolver;

import bolts.Task;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.database.DeviceParamDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatusParser;
import com.dortedex.acc.device.lightcontrol.LightControlParser;
import com.dortedex.acc.device.model.ModelNameParser;
import com.dortedex.acc.device.producttype.ProductTypeParser;
import com.dortedex.acc.device.videosource.VideoSourceParser;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.StreamProfile;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles generic responses to VAPIX requests used to log in to cameras.
 *
 * This covers responses from both single cameras and Door Stations. Since logging in is
 * basically done by fetching a set of parameters using VAPIX, success or failure can be
 * determined without being specific to certain devices. However, the outcome of a successful
 * login may vary depending on what was fetched.
 */
class LoginResponseHandler {

    private static final String ANONYMOUS_VIEWER_ACTIVE_STRING = "anonymous";
    /**
     * These two versions bound the firmware range, from 4.0 up to but not including 5.70, that
     * gets HTTP stream authentication when the camera reports no HTTPAuthRTSPOverHTTP value.
     */
    private static final Version MINIMUM_CAMERA_FW_FOR_RTSP_AUTHENTICATION = new Version(5, 70);
    private static final Version DOORSTATION_MAXIMUM_FW = new Version(4, 0);

    /**
     * Names copied as they are into the device param database by saveCameraParamsToDb;
     * getParametersToFetch also requests them.
     */
    private static final Set<String> PARAMETERS_TO_BE_SAVED_TO_PARAMS_DB = Collections.unmodifiableSet(new HashSet<String>() {
        {
            addAll(VideoSourceParser.VIDEO_SOURCE_PARAMETERS);
            addAll(LightControlParser.LIGHT_CONTROL_PARAMETERS);
            addAll(ProductTypeParser.PRODUCT_TYPE_PARAMETERS);
            addAll(ModelNameParser.MODEL_NAME_PARAMETERS);
        }
    });

    private final ContentResolver contentResolver;
    private AddressLoginListener listener;
    private ConnectionInfo connectionInfo;
    /**
     * Captures ACC_High or ACC_Low followed by an optional number, which saveStreamProfiles turns
     * into a storage index.
     */
    private final Pattern namePattern = Pattern.compile("^(ACC_High|ACC_Low)(\\d*)$");

    /**
     * @param listener Listener that will be given callbacks for different login results.
     * @param connectionInfo The connection info for the login attempt.
     * @param contentResolver Content resolver used to save camera params.
     */
    LoginResponseHandler(AddressLoginListener listener, ConnectionInfo connectionInfo,
                         ContentResolver contentResolver) {
        this.listener = listener;
        this.connectionInfo = connectionInfo;
        this.contentResolver = contentResolver;
    }

    /**
     * Get a complete set of the parameters to fetch from the camera for the current configuration.
     *
     * @param videoSourceIndex The current video source index.
     * @return The complete parameter set.
     */
    static Set<String> getParametersToFetch(int videoSourceIndex) {
        // Union of the login parser's names, the video source names, the param-DB names and the
        // audio names for the given source. Duplicates collapse in the set, and the returned set
        // cannot be modified.
        Set<String> paramsToFetch = new HashSet<>();
        paramsToFetch.addAll(CameraLoginParametersParser.PARAMETERS_TO_FETCH);
        paramsToFetch.addAll(VideoSourceParser.VIDEO_SOURCE_PARAMETERS);
        paramsToFetch.addAll(PARAMETERS_TO_BE_SAVED_TO_PARAMS_DB);
        paramsToFetch.addAll(getParametersToSaveToRuntimeCameraDb(videoSourceIndex));

        return Collections.unmodifiableSet(paramsToFetch);
    }

    /**
     * Handle a response for a VAPIX request that might have been a login attempt.
     * Different outcomes in the supplied task will result in the use of different
     * callbacks.
     *
     * @param task The task result.
     */
    void handleResponse(Task<Map<String, String>> task) {
        // A cancelled task ends silently, with no listener callback.
        if (task.isCancelled()) {
            return;
        }

        if (task.isFaulted()) {
            notifyError(task);
            return;
        }

        Map<String, String> vapixParams = task.getResult();

        CameraLoginParametersParser parser = new CameraLoginParametersParser(vapixParams);
        // A missing fetched serial (null) also counts as a mismatch. In either case the response
        // is reported as no contact, and nothing is saved or set.
        if (!connectionInfo.getSerialNumber().equals(parser.parseSerialNumber())) {
            AxisLog.d("Serial number mismatch - no contact.");
            notifyNoContactError(connectionInfo);
            return;
        }

        // The detected type of the connection's video source decides the video mode passed to
        // resolution parsing.
        String videoMode = getValidVideoMode(parser.parseVideoMode(connectionInfo.getVideoSource()));
        saveStreamProfiles(parser.parseSerialNumber(), parser.parseStreamProfiles(videoMode));

        // Anonymous viewer access forces the role to VIEWER; otherwise the role is left as it was.
        if (isAnonymousViewerActive(parser.parseAnonymousViewer())) {
            connectionInfo.setAnonymousViewerActive(true);
            connectionInfo.setUserRole(UserRole.VIEWER);
        }
        connectionInfo.setFirmwareVersion(Version.fromStringAllowUnknownVersion(parser.parseFirmwareVersion()));
        connectionInfo.setNumberOfVideoSources(VideoSourceParser.parseNumberOfVideoSources(vapixParams));

        // If the parameter is missing, ParseException leads to passing null, so the choice falls
        // back to the firmware version.
        try {
            boolean httpAuthRtspOverHttp = parser.parseHttpAuthRtspOverHttp();
            connectionInfo.setStreamAuthenticationMethod(
                    decideStreamAuthenticationMethod(httpAuthRtspOverHttp, connectionInfo.getFirmwareVersion()));
        } catch (ParseException e) {
            connectionInfo.setStreamAuthenticationMethod(
                    decideStreamAuthenticationMethod(null, connectionInfo.getFirmwareVersion()));
        }

        // The parameter and audio writes are issued before the success callback.
        saveCameraParamsToDb(parser.parseSerialNumber(), connectionInfo.getVideoSource(), parser.getParameterMap());

        notifyLoginSuccessful(connectionInfo);
    }

    private String getValidVideoMode(String videoMode) {
        // Only ntsc, in any case, is kept as given; null or any other value becomes pal.
        return "ntsc".equalsIgnoreCase(videoMode) ? videoMode : "pal";
    }

    private void saveStreamProfiles(String serialNumber, List<StreamProfile> streamProfiles) {
        // Profiles whose names do not match namePattern are not saved.
        for (StreamProfile s : streamProfiles) {
            String name = s.getName();
            Matcher match = namePattern.matcher(name);
            if (match.find()) {
                String numberGroup = match.group(2);
                int index = 0;
                // Example: ACC_High2 is stored at index 1, and ACC_Low with no number at index 0.
                if (!numberGroup.isEmpty()) {
                    index = Integer.parseInt(numberGroup) - 1;
                }
                StreamProfileDb streamProfileToStore = new StreamProfileDb(serialNumber, index, s);
                streamProfileToStore.save();
            }
        }
    }

    private boolean isAnonymousViewerActive(String viewer) {
        return ANONYMOUS_VIEWER_ACTIVE_STRING.equals(viewer);
    }

    private StreamAuthenticationMethod decideStreamAuthenticationMethod(Boolean httpAuthRtspOverHttpParam, Version firmwareVersion) {
        if (httpAuthRtspOverHttpParam == null) {
            // Example without the parameter: firmware 5.50 gives HTTP, while 3.0 or 6.0 gives
            // RTSP. With the parameter, true gives HTTP and false gives RTSP whatever the
            // firmware.
            if (firmwareVersion.isGreaterThanOrEqual(DOORSTATION_MAXIMUM_FW) && !firmwareVersion.isGreaterThanOrEqual(MINIMUM_CAMERA_FW_FOR_RTSP_AUTHENTICATION)) {
                AxisLog.d("Firmware is higher than 4.0 but lower than 5.70, choosing HTTP as streaming method.");
                return StreamAuthenticationMethod.HTTP;
            } else {
                AxisLog.d("Firmware is either lower than 4.0 (probably a doorstation) or higher than 5.70, choosing RTSP as streaming method.");
                return StreamAuthenticationMethod.RTSP;
            }
        } else {
            return httpAuthRtspOverHttpParam ? StreamAuthenticationMethod.HTTP : StreamAuthenticationMethod.RTSP;
        }
    }

    private void saveCameraParamsToDb(String serialNumber, int videoSource, Map<String, String> cameraParams) {
        // Only whitelisted names that have a value are written, keyed by serial number.
        Map<String, String> paramsToParamDb = filterParametersToParamDb(cameraParams);
        if (paramsToParamDb.isEmpty()) {
            AxisLog.d("None of the specified camera params were found to save to database.");
        } else {
            AxisLog.d("Save parameters to param DB: " + paramsToParamDb);
            new DeviceParamDatabaseWriter(contentResolver).update(paramsToParamDb, serialNumber);
        }

        // The audio status is written on every successful login, even when no param-DB values were
        // found.
        AudioStatus audioStatus = AudioStatusParser.parseAudioStatus(videoSource, cameraParams);
        AxisLog.d("Saving audio status " + audioStatus.toString() + " to DB for device" +
                " with serial number " + serialNumber + " and video source " + videoSource);
        new AudioStatusDatabaseWriter(contentResolver).writeAudioStatus(audioStatus, serialNumber, videoSource);
    }

    private void notifyError(Task<Map<String, String>> task) {
        // Any error other than these two VAPIX exception types is also reported as no contact.
        if (task.getError() instanceof NoContactVapixException) {
            AxisLog.d("Login attempt failed, no contact: " + task.getError());
            notifyNoContactError(connectionInfo);
        } else if (task.getError() instanceof InvalidCredentialsVapixException) {
            AxisLog.d("Log in attempt failed, unauthorized: " + task.getError());
            notifyInvalidCredentials(connectionInfo);
        } else {
            AxisLog.d("Login attempt failed, unexpected error, treating as no contact: "
                    + task.getError());
            notifyNoContactError(connectionInfo);
        }
    }

    private void notifyNoContactError(ConnectionInfo connectionInfo) {
        // Each notify helper does nothing when listener is null.
        if (listener != null) {
            listener.onNoContact(connectionInfo);
        }
    }

    private void notifyInvalidCredentials(ConnectionInfo connectionInfo) {
        if (listener != null) {
            listener.onInvalidCredentials(connectionInfo);
        }
    }

    private void notifyLoginSuccessful(ConnectionInfo connectionInfo) {
        if (listener != null) {
            listener.onLoginSuccessful(connectionInfo);
        }
    }

    /**
     * Get the parameter names to save to the runtime camera database.
     * The parameters depend on the video source.
     *
     * @param videoSourceIndex The video source index to extract parameters from.
     * @return The set of parameters.
     */
    private static Set<String> getParametersToSaveToRuntimeCameraDb(int videoSourceIndex) {
        return AudioStatusParser.getAudioStatusParameters(videoSourceIndex);
    }

    private Map<String, String> filterParametersToParamDb(Map<String, String> fetchedParameters) {
        Map<String, String> paramsToBeSavedToParamDb = new HashMap<>();
        for (String param : PARAMETERS_TO_BE_SAVED_TO_PARAMS_DB) {
            String value = fetchedParameters.get(param);
            if (value != null) {
                paramsToBeSavedToParamDb.put(param, value);
            }
        }

        // An empty result comes back as Collections.emptyMap(), which cannot be modified; the
        // caller here only tests isEmpty on it.
        if (paramsToBeSavedToParamDb.isEmpty()) {
            return Collections.emptyMap();
        } else {
            return paramsToBeSavedToParamDb;
        }

    }
}
