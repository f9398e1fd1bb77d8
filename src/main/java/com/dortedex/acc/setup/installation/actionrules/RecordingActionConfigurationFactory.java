/*
 * Builds the action configuration that records a stream to a disk. It gathers the tokens of the
 * templates the device offers and accepts the device only if the unlimited local storage recording
 * template is among them. The stream options name the profile and, for multi-port devices, the
 * camera.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.action.RecordToLocalStorageUnlimitedVapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionTemplate;

import java.util.ArrayList;
import java.util.Collection;

class RecordingActionConfigurationFactory {

    private static final String STREAM_PROFILE_NAME = "streamprofile=";

    private static final String STREAM_PROFILE_OPTIONS_CAMERA = "&camera=";

    private RecordingActionConfigurationFactory() {
    }

    static VapixActionConfiguration createRecordingActionConfiguration(DeviceInstallationInstruction deviceInstallationInstruction,
                                                                       MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                                       String actionConfigurationName,
                                                                       Collection<VapixActionTemplate> supportedActionTemplates,
                                                                       String streamProfileName,
                                                                       String diskId,
                                                                       int videoSourceIndex,
                                                                       int preBuffer,
                                                                       int postBuffer) throws ActionRulesInstallationException {
        final Collection<String> templateTokens = getTemplateTokens(supportedActionTemplates);
        final String streamOptions = getStreamOptions(deviceInstallationInstruction, multiPortMultiViewStatus, streamProfileName, videoSourceIndex);

        // This is the only template accepted; any other set of templates, including an empty one,
        // ends the installation with an exception.
        if (templateTokens.contains("com.dortedex.action.unlimited.recording.storage")) {
            return new RecordToLocalStorageUnlimitedVapixActionConfiguration(
                    actionConfigurationName,
                    streamOptions,
                    diskId, preBuffer, postBuffer);
        } else {
            throw new ActionRulesInstallationException("Device does not support any record actions that the installation supports!");
        }
    }

    private static String getStreamOptions(DeviceInstallationInstruction device,
                                           MultiPortMultiViewStatus multiPortMultiViewStatus,
                                           String streamProfileName, int videoSourceIndex) {
        // Example: profile P on a multi-port device for source index 0 gives
        // "streamprofile=P&camera=1"; without multi-port it is just "streamprofile=P".
        String streamOptions = STREAM_PROFILE_NAME + streamProfileName;
        if (multiPortMultiViewStatus.isMultiplePort()) {
            // Camera numbers are one-based, so video source index n becomes camera n+1.
            streamOptions += STREAM_PROFILE_OPTIONS_CAMERA + (videoSourceIndex + 1);
        }
        return streamOptions;
    }

    /**
     * Tokens are copied in template order, with duplicates kept; only the contains check above
     * reads them.
     */
    private static Collection<String> getTemplateTokens(Collection<VapixActionTemplate> actionTemplates) {
        final Collection<String> templateTokens = new ArrayList<String>();
        for (VapixActionTemplate actionTemplate : actionTemplates) {
            templateTokens.add(actionTemplate.getTemplateToken());
        }
        return templateTokens;
    }
}
