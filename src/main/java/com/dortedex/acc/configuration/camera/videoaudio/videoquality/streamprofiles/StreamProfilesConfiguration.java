/*
 * Writes a new resolution and frame rate into the matching stream profile stored on a device.
 * updateStreamingProfileAsync first turns the profile into a small map of changed values, then
 * reads the device's StreamProfile parameter group, finds the parameters entry whose name matches
 * the default profile name for the profile type, source and multiview status, merges the new
 * values into that entry and writes it back. When no matching entry exists, the returned task
 * completes without writing anything. Both calls go through the same ParamClient and share the
 * caller's cancellation token.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.streamprofiles;

import androidx.collection.ArrayMap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.streamprofile.StreamProfileParametersParser;
import com.dortedex.acc.setup.installation.streamprofiles.DefaultStreamProfiles;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StreamProfilesConfiguration {
    private static final String PARAM_SUFFIX_NAME = ".Name";
    private static final String PARAM_SUFFIX_PARAMETERS = ".Parameters";
    private static final String STREAM_PROFILE_PARAMETER_RESOLUTION = "resolution";
    private static final String STREAM_PROFILE_PARAMETER_FPS = "fps";
    private static final int MINIMUM_VALID_STREAM_PROFILE_FPS_VALUE = 0;
    /**
     * The only parameter group read from the device; the profile names and their parameters both
     * live in it.
     */
    private static final Set<String> PARAMETERS_TO_FETCH = Collections.unmodifiableSet(new HashSet<String>() {{
        add("StreamProfile");
    }});
    private final ParamClient paramClient;

    public StreamProfilesConfiguration() {
        this(new ParamClient());
    }

    /**
     * Package-private so a different ParamClient can be supplied instead of the default one.
     */
    StreamProfilesConfiguration(final ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    public Task<Void> updateStreamingProfileAsync(final StreamProfile streamProfile, final VapixDevice device,
                                                  final int videoSourceIndex,
                                                  final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                  final CancellationToken ct) {
        // Built before the device request, so a missing resolution or negative frame rate is
        // logged once up front, and the map may end up empty.
        final Map<String, String> configurationParameters =
                buildStreamProfileConfigurationParameters(streamProfile);
        return paramClient.getParametersAsync(device, ct, PARAMETERS_TO_FETCH).
                onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Map<String, String>> task) throws Exception {
                List<Task<?>> updatingStreamProfilesTasks = new ArrayList<>();
                String streamProfileParameterKey =
                        getStreamProfileParameterKey(task.getResult(),
                                StreamProfile.nameToType(streamProfile.getName()),
                                videoSourceIndex, multiPortMultiViewStatus);
                // A null key leaves the list empty, and whenAll on an empty list finishes at once
                // with nothing sent.
                if (streamProfileParameterKey != null) {
                    updatingStreamProfilesTasks.add(updateParametersAsync(configurationParameters,
                            task.getResult(), streamProfileParameterKey, device, ct));
                }
                return Task.whenAll(updatingStreamProfilesTasks);
            }
        });
    }

    private Task<Void> updateParametersAsync(final Map<String, String> configurationParameters,
                                             final Map<String, String> params,
                                             final String streamProfileParameterKey,
                                             final VapixDevice device, final CancellationToken ct) {
        // The stored parameter string is split into key and value pairs; putAll then overwrites
        // only resolution and fps, so any other keys in the profile are written back unchanged.
        String streamProfileParameters = params.get(streamProfileParameterKey);
        Map<String, String> map =
                StreamProfileParametersParser.splitStreamProfileParameters(streamProfileParameters);
        map.putAll(configurationParameters);
        streamProfileParameters = StreamProfileParametersParser.buildStreamProfileParameters(map);
        Map<String, String> updatedParameters = new ArrayMap<>();
        updatedParameters.put(streamProfileParameterKey, streamProfileParameters);
        return paramClient.setParametersAsync(device, ct, updatedParameters);
    }

    private String getStreamProfileParameterKey(final Map<String, String> params,
                                                final StreamProfileType streamProfileType,
                                                final int videoSourceIndex,
                                                final MultiPortMultiViewStatus multiPortMultiViewStatus) {
        String streamProfileName;
        // Only LOW selects the low profile name; HIGH and any other type fall back to the high
        // profile name.
        switch (streamProfileType) {
            case LOW:
                streamProfileName =
                        DefaultStreamProfiles.getLowStreamProfileName(multiPortMultiViewStatus,
                                videoSourceIndex);
                break;
            case HIGH:
            default:
                streamProfileName =
                        DefaultStreamProfiles.getHighStreamProfileName(multiPortMultiViewStatus,
                                videoSourceIndex);
                break;
        }

        // Searches every value for the profile name, then turns its key from "<prefix>.Name" into
        // "<prefix>.Parameters"; a match is used only if that parameters key is also present,
        // otherwise the search continues.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (streamProfileName.equals(entry.getValue())) {
                // String.replace swaps every occurrence of ".Name" in the key, not just the
                // trailing one.
                final String parametersKey = entry.getKey().replace(PARAM_SUFFIX_NAME,
                        PARAM_SUFFIX_PARAMETERS);
                if (params.containsKey(parametersKey)) {
                    return parametersKey;
                }
            }
        }

        return null;
    }

    private Map<String, String> buildStreamProfileConfigurationParameters(
            final StreamProfile streamProfile) {
        Map<String, String> configurationParameters = new HashMap<>();

        Resolution resolution = streamProfile.getResolution();
        if (resolution != null) {
            configurationParameters.put(STREAM_PROFILE_PARAMETER_RESOLUTION,
                    resolution.toString());
        } else {
            AxisLog.w("Missing resolution parameter when building stream profile configuration" +
                    " parameters");
        }

        int frameRate = streamProfile.getFrameRate();
        // Zero is accepted as a frame rate; only negative values are left out of the map.
        if (frameRate >= MINIMUM_VALID_STREAM_PROFILE_FPS_VALUE) {
            configurationParameters.put(STREAM_PROFILE_PARAMETER_FPS, String.valueOf(frameRate));
        } else {
            AxisLog.w("Invalid value (" + frameRate  + ") for frame rate when building stream" +
                    " profile configuration parameters");
        }

        return configurationParameters;
    }
}
