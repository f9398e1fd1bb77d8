/*
 * Adds any missing low and high quality stream profiles to a device during installation.
 * installStreamProfilesAsync fetches the device's StreamProfile group and its resolution and
 * aspect ratio parameters through paramClient. For each video source it then finds which of the
 * two default profiles is absent, by scanning the indexed profile names, and adds those profiles
 * one at a time. Every profile to add is decided before any is created, so a source without a
 * usable resolution stops the run before the device is changed. A failure anywhere in the chain
 * surfaces as a faulted task built by TranslateErrorContinuation, using a
 * StreamProfileInstallationException message.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.resolution.AspectRatioParser;
import com.dortedex.acc.device.resolution.ResolutionFilter;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.device.streamprofile.StreamProfileParametersParser;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationVideoSource;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StreamProfileInstallation {

    /**
     * Client used both to read the device parameters and to add each new profile.
     */
    private ParamClient paramClient;


    /**
     * Uses a fresh ParamClient; the other constructor takes one from the caller.
     */
    public StreamProfileInstallation() {
        this(new ParamClient());
    }

    public StreamProfileInstallation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }


    /**
     * Runs three chained steps. The onSuccess and onSuccessTask steps run only if the step before
     * them succeeded, so a failed fetch or a thrown StreamProfileInstallationException skips
     * creation and the fault passes straight to the final continueWith. The token ct reaches the
     * fetch and each add call.
     */
    public Task<Void> installStreamProfilesAsync(
            final DeviceInstallationInstruction deviceInstallationInstruction,
            final DeviceInstallationData deviceInstallationData, final CancellationToken ct) {
        final CancellationToken finalCt = ct;
        final DeviceInstallationInstruction finalDevice = deviceInstallationInstruction;
        // One VapixDevice is built up front and reused for the fetch and for every add.
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        return this.getStreamProfileParametersAsync(vapixDevice, ct)
                .onSuccess(new Continuation<Map<String, String>, List<InstallationStreamProfile>>() {
                    @Override
                    public List<InstallationStreamProfile> then(Task<Map<String, String>> task)
                            throws StreamProfileInstallationException {
                        return StreamProfileInstallation.this.getMissingStreamProfiles(
                                finalDevice, deviceInstallationData.getMultiPortMultiViewStatus(), task.getResult());
                    }
                })
                .onSuccessTask(new Continuation<List<InstallationStreamProfile>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<List<InstallationStreamProfile>> task) {
                        return StreamProfileInstallation.this.createStreamProfilesAsync(
                                vapixDevice, task.getResult(), finalCt);
                    }
                })
                .continueWith(new TranslateErrorContinuation<StreamProfileInstallationException>(
                        StreamProfileInstallationException.class) {
                    @Override
                    protected StreamProfileInstallationException createException(Exception rootCause) {
                        return new StreamProfileInstallationException("Failed to add stream profiles", rootCause);
                    }
                });
    }

    /**
     * Requests only the keys from getParametersToFetch; the resulting map is, with the
     * instruction, the only input the missing-profile check reads.
     */
    private Task<Map<String, String>> getStreamProfileParametersAsync(VapixDevice device, CancellationToken ct) {
        return this.paramClient.getParametersAsync(device, ct, getParametersToFetch());
    }

    /**
     * Returns the stream profiles that are missing in the parameters and needed for the installation:
     * a Low and a High profile for each video source.
     *
     * @throws StreamProfileInstallationException if no usable resolution is found for a profile
     */
    private List<InstallationStreamProfile> getMissingStreamProfiles(
            DeviceInstallationInstruction deviceInstallationInstruction,
            MultiPortMultiViewStatus multiPortMultiViewStatus, Map<String, String> parameters)
            throws StreamProfileInstallationException {
        List<InstallationStreamProfile> profilesToCreate = new ArrayList<>();
        // Low then high are checked for each source, so the returned list holds them in pairs, in
        // the order the video source map yields its values.
        for (InstallationVideoSource videoSource : deviceInstallationInstruction.getVideoSources().values()) {
            // Keys are the parsed resolutions for this source index and values are the device's
            // own names for them; the names are needed later because profiles are written with the
            // name rather than the Resolution.
            Map<Resolution, String> resolutionNames = ResolutionParser.parseResolutions(
                    parameters, videoSource.getIndex());

            // Only this filtered set is offered to the low and high resolution choosers.
            Set<Resolution> usableResolutions = ResolutionFilter.filterUsableResolutions(
                    resolutionNames.keySet());

            // Source-specific aspect ratio that the chosen resolutions are matched against.
            AspectRatio targetAspectRatio = AspectRatioParser.parseAspectRatio(parameters, videoSource.getIndex());

            addLowStreamProfileIfNotExist(
                    deviceInstallationInstruction, multiPortMultiViewStatus, parameters, profilesToCreate, videoSource,
                    resolutionNames, usableResolutions, targetAspectRatio);

            addHighStreamProfileIfNotExist(
                    deviceInstallationInstruction, multiPortMultiViewStatus, parameters, profilesToCreate, videoSource,
                    resolutionNames, usableResolutions, targetAspectRatio);
        }

        return profilesToCreate;
    }

    /**
     * Skips with a log line when a profile with the default low name for this source already
     * exists. Otherwise it picks a resolution for the target aspect ratio from the usable set and
     * appends a profile built around that resolution's device name. A null choice throws, which
     * aborts the whole list, including profiles already collected for earlier sources.
     */
    private void addLowStreamProfileIfNotExist(
            DeviceInstallationInstruction deviceInstallationInstruction,
            MultiPortMultiViewStatus multiPortMultiViewStatus, Map<String, String> parameters,
            List<InstallationStreamProfile> profilesToCreate, InstallationVideoSource videoSource,
            Map<Resolution, String> resolutionNames, Set<Resolution> usableResolutions, AspectRatio targetAspectRatio)
            throws StreamProfileInstallationException {
        String lowStreamProfileName = DefaultStreamProfiles.getLowStreamProfileName(
                multiPortMultiViewStatus, videoSource.getIndex());

        if (this.streamProfileExists(lowStreamProfileName, parameters)) {
            AxisLog.i("Not creating low quality video stream profile for "
                    + deviceInstallationInstruction + ", video source " + videoSource
                    + " - it already exists.");
            return;
        }

        Resolution lowProfileResolution =
                DefaultStreamProfiles.getLowStreamProfileResolution(
                        targetAspectRatio, usableResolutions);

        if (lowProfileResolution == null) {
            throw new StreamProfileInstallationException("Low stream profile could not be created " +
                    "for device " + deviceInstallationInstruction);
        }

        // Profiles name their resolution by the device's own string, so the chosen Resolution is
        // mapped back through resolutionNames.
        String lowProfileResolutionName = resolutionNames.get(lowProfileResolution);

        InstallationStreamProfile lowStreamProfile =
                DefaultStreamProfiles.getLowStreamProfile(
                        multiPortMultiViewStatus, videoSource.getIndex(), lowProfileResolutionName);

        profilesToCreate.add(lowStreamProfile);
    }

    /**
     * Follows the same steps as the low case, using the high profile name, resolution chooser and
     * builder. The two checks are independent, so a source may get only its missing high profile.
     */
    private void addHighStreamProfileIfNotExist(
            DeviceInstallationInstruction deviceInstallationInstruction,
            MultiPortMultiViewStatus multiPortMultiViewStatus, Map<String, String> parameters,
            List<InstallationStreamProfile> profilesToCreate, InstallationVideoSource videoSource,
            Map<Resolution, String> resolutionNames, Set<Resolution> usableResolutions, AspectRatio targetAspectRatio)
            throws StreamProfileInstallationException {
        String highStreamProfileName = DefaultStreamProfiles.getHighStreamProfileName(
                multiPortMultiViewStatus, videoSource.getIndex());

        if (this.streamProfileExists(highStreamProfileName, parameters)) {
            AxisLog.i("Not creating high quality video stream profile for "
                    + deviceInstallationInstruction + ", video source " + videoSource
                    + " - it already exists.");
            return;
        }

        Resolution highProfileResolution =
                DefaultStreamProfiles.getHighStreamProfileResolution(
                        targetAspectRatio, usableResolutions);

        if (highProfileResolution == null) {
            throw new StreamProfileInstallationException("High stream profile could not be created " +
                    "for device " + deviceInstallationInstruction);
        }

        String highProfileResolutionName = resolutionNames.get(highProfileResolution);

        InstallationStreamProfile highStreamProfile =
                DefaultStreamProfiles.getHighStreamProfile(
                        multiPortMultiViewStatus, videoSource.getIndex(), highProfileResolutionName);

        profilesToCreate.add(highStreamProfile);
    }

    /**
     * A profile counts as existing only when its exact name appears in one of the scanned slots.
     */
    private boolean streamProfileExists(String streamProfileName, Map<String, String> parameters) {
        return this.getStreamProfileId(streamProfileName, parameters) != -1;
    }

    /**
     * Walks StreamProfile.S0.Name, S1.Name and so on until a slot is absent, returning the index
     * of the first exact match or -1. With S0.Name "A" and S1.Name "B", searching "B" returns 1;
     * searching "C" reads slot 2 as null, ends the loop and returns -1. A slot after a gap is
     * never read, and the searched name must be non-null since equals is called on it.
     */
    private int getStreamProfileId(String streamProfileName, Map<String, String> parameters) {
        int index = 0;
        boolean moreParameters = true;
        do {
            String currentName = parameters.get(String.format(
                    Locale.US, StreamProfileParamApi.PARAM_STREAM_PROFILE_SD_NAME, index));
            if (streamProfileName.equals(currentName)) {
                return index;
            }

            // The absent slot is still compared first, so the loop ends only after one null read.
            moreParameters = (currentName != null);

            index++;
        } while (moreParameters);

        return -1;
    }

    /**
     * Starts from an already completed task and appends one onSuccessTask per profile. Each add
     * therefore starts only after the previous one succeeded, and the first failure skips all
     * later adds. An empty list returns the completed task and changes nothing on the device.
     */
    private Task<Void> createStreamProfilesAsync(final VapixDevice device, List<InstallationStreamProfile> streamProfiles,
            final CancellationToken ct) {
        Task<Void> result = Task.forResult(null);

        final VapixDevice finalDevice = device;
        final CancellationToken finalCt = ct;
        for (final InstallationStreamProfile streamProfile : streamProfiles) {
            result = result.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return StreamProfileInstallation.this.createStreamProfileAsync(
                            finalDevice, streamProfile, finalCt);
                }
            });
        }

        return result;
    }

    /**
     * Sends one add request that pairs the lower-case template with the StreamProfile group and
     * the name, description and parameter string. The returned string is logged as the new
     * profile's ID and then dropped.
     */
    private Task<Void> createStreamProfileAsync(VapixDevice device, InstallationStreamProfile streamProfile,
            CancellationToken ct) {
        AxisLog.i("Creating stream profile for " + device + ": " + streamProfile);

        Map<String, String> parameters = this.createCreateStreamProfileParams(streamProfile);

        return this.paramClient.addParametersAsync(device, ct,
                StreamProfileParamApi.PARAM_VALUE_TEMPLATE_STREAM_PROFILE,
                StreamProfileParamApi.PARAM_VALUE_STREAM_PROFILE, parameters)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws Exception {
                        AxisLog.d("Stream profile created with ID " + task.getResult());
                        return null;
                    }
                });
    }

    /**
     * Uses the unindexed ".S." keys for the new entry, unlike the "%d" name key used when scanning
     * existing profiles. The profile's parameter collection is flattened to one string by
     * StreamProfileParametersParser.
     */
    private Map<String, String> createCreateStreamProfileParams(InstallationStreamProfile streamProfile) {
        Map<String, String> result = new HashMap<>();
        result.put(StreamProfileParamApi.PARAM_STREAM_PROFILE_S_NAME,
                streamProfile.getName());
        result.put(StreamProfileParamApi.PARAM_STREAM_PROFILE_S_DESCRIPTION,
                streamProfile.getDescription());
        result.put(StreamProfileParamApi.PARAM_STREAM_PROFILE_S_PARAMETERS,
                StreamProfileParametersParser.buildStreamProfileParameters(
                        streamProfile.getParameters()));
        return result;
    }

    /**
     * Fetches the whole StreamProfile group for the name scan, plus the aspect ratio and
     * resolution keys the parsers read; the set drops any key listed twice.
     */
    private static Set<String> getParametersToFetch() {
        Set<String> parametersToFetch = new HashSet<>();
        parametersToFetch.add(StreamProfileParamApi.PARAM_STREAM_PROFILE);
        parametersToFetch.addAll(AspectRatioParser.ASPECT_RATIO_PARAMETERS);
        parametersToFetch.addAll(ResolutionParser.RESOLUTION_PARAMETERS);
        return parametersToFetch;
    }
}
