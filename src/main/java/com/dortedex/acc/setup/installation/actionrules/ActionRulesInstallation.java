/*
 * Installs recording action rules on a device in three phases: earlier recording rules are cleaned
 * up, the device's action templates and event topics are fetched, then rules are added for each
 * video source that has storage. Each phase and each per-source step is a Bolts Task chained with
 * onSuccessTask, so a request starts only after the previous one succeeded, and the first failure
 * skips everything after it. For every rule, an action configuration is added first, and the
 * integer the device returns for it becomes the rule's primary action. Any failure in the chain
 * reaches a TranslateErrorContinuation that builds an ActionRulesInstallationException carrying
 * the root cause.
 */
package com.dortedex.acc.setup.installation.actionrules;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.streamprofile.DefaultStreamProfilesHelper;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.InstallationVideoSource;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.action.VapixActionTemplate;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.Collection;
import java.util.List;

public class ActionRulesInstallation {
    /**
     * Pre- and post-buffer values are applied only when a rule is built with usePreAndPostBuffers
     * set, which is the case for the two motion rules; the continuous rule passes 0 for both.
     */
    private static final int DEFAULT_MOTION_SETTING_PRE_BUFFER = 5000;
    private static final int DEFAULT_MOTION_SETTING_POST_BUFFER = 30000;
    /**
     * Each rule kind gets its own configuration name: high-stream motion, continuous, and
     * low-stream motion.
     */
    private static final String DEFAULT_HIGH_MOTION_ACTION_CONFIGURATION_NAME = "ACC_MotionAction";
    private static final String DEFAULT_CONTINUOUS_ACTION_CONFIGURATION_NAME = "ACC_ContinuousAction";
    private static final String DEFAULT_LOW_MOTION_ACTION_CONFIGURATION_NAME = "ACC_LowAction";
    private final ActionClient actionClient;
    private final ActionRulesCleanup actionRulesCleanup;
    private final ActionRulesPreparation actionRulesPreparation;

    /**
     * Creates its own client, cleanup and preparation collaborators; the second constructor lets
     * callers supply them instead.
     */
    public ActionRulesInstallation() {
        this(new ActionClient(), new ActionRulesCleanup(), new ActionRulesPreparation());
    }

    public ActionRulesInstallation(ActionClient actionClient,
                                   ActionRulesCleanup actionRulesCleanup,
                                   ActionRulesPreparation actionRulesPreparation) {
        this.actionClient = actionClient;
        this.actionRulesCleanup = actionRulesCleanup;
        this.actionRulesPreparation = actionRulesPreparation;
    }

    /**
     * Cleans up all previous actions associated with recording on the specified device.
     * Then installs actions for recording to all relevant video sources on the device.
     *
     * @param deviceInstallationInstruction The information about the device to be installed on.
     * @param deviceInstallationData        The installation data of the device to be installed on.
     * @return A task representing the installation progress.
     */
    public Task<Void> installActionRulesAsync(
            final DeviceInstallationInstruction deviceInstallationInstruction,
            final DeviceInstallationData deviceInstallationData,
            final CancellationToken ct) {
        // Built once here and captured by the template-fetching continuation below.
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();

        // Cleanup runs first, so earlier recording rules are gone before new ones are added; if it
        // fails, both later onSuccessTask steps are skipped.
        return actionRulesCleanup.cleanupRecordingActionRulesAsync(
                deviceInstallationInstruction, deviceInstallationData, ct)
                .onSuccessTask(
                        new Continuation<Void, Task<Pair<List<VapixActionTemplate>,
                                List<VapixTopic>>>>() {
                            @Override
                            public Task<Pair<List<VapixActionTemplate>, List<VapixTopic>>> then(
                                    Task<Void> task) {
                                return actionRulesPreparation.getTemplatesAndConditionsAsync(
                                        vapixDevice, ct);
                            }
                        })
                .onSuccessTask(
                        new Continuation<Pair<List<VapixActionTemplate>, List<VapixTopic>>, Task<Void>>() {
                            @Override
                            public Task<Void> then(
                                    Task<Pair<List<VapixActionTemplate>, List<VapixTopic>>> task) {
                                // The preparation step's Pair holds the templates in first and the
                                // device's event topics in second.
                                List<VapixActionTemplate> templates = task.getResult().first;
                                List<VapixTopic> availableConditions = task.getResult().second;

                                return installActionRulesForRecordingAsync(
                                        deviceInstallationInstruction, deviceInstallationData,
                                        templates, availableConditions, ct);
                            }
                        })
                .continueWith(
                        new TranslateErrorContinuation<ActionRulesInstallationException>(
                                ActionRulesInstallationException.class) {
                            // continueWith runs whether the chain succeeded or failed; on failure,
                            // createException supplies the exception type and message, with the
                            // original error kept as its cause.
                            @Override
                            protected ActionRulesInstallationException createException(
                                    Exception rootCause) {
                                return new ActionRulesInstallationException(
                                        "Failed to install action rules", rootCause);
                            }
                        });
    }

    private Task<Void> installActionRulesForRecordingAsync(
            final DeviceInstallationInstruction deviceInstallationInstruction,
            final DeviceInstallationData installationData,
            final List<VapixActionTemplate> templates,
            final Collection<VapixTopic> availableConditions,
            final CancellationToken ct) {

        // An already completed task seeds the chain; if no video source qualifies, this task is
        // returned unchanged and finishes with a null result.
        Task<Void> task = Task.forResult(null);

        // Sources are visited in the iteration order of the map's values, and the chain below
        // follows that order.
        for (final InstallationVideoSource videoSource : deviceInstallationInstruction.getVideoSources().values()) {
            final int videoSourceIndex = videoSource.getIndex();
            InstallationStorageInfo storageInfo = videoSource.getStorageInfo();

            // NVR storage is replaced by the installation's network share storage; if that is
            // null, the source is skipped like one with no storage at all.
            if (storageInfo != null && storageInfo.getStorageType() == StorageType.NVR) {
                storageInfo = installationData.getNetworkShareStorageInfo();
            }

            // A source without usable storage gets no rules and only a log entry, and the loop
            // moves on.
            if (storageInfo == null) {
                AxisLog.i(deviceInstallationInstruction.getAddress() + ":" +
                        deviceInstallationInstruction.getPort() + ", " + videoSource +
                        " doesn't have any valid storage. Skip action rules " +
                        "installation for that video source.");
                continue;
            } else {
                AxisLog.i("Create action rules for video source: " +
                        deviceInstallationInstruction.getAddress() + ":" +
                        deviceInstallationInstruction.getPort() + ", " + videoSource);
            }

            // The disk id is the storage reference that both the action configuration and the
            // storage conditions of each rule point at.
            final String finalStorageId = storageInfo.getDiskId();

            // In multi-view mode both motion rules are added disabled; the continuous rule is
            // always added disabled regardless of this flag.
            final boolean enableMotionDetectionRules =
                    !installationData.getMultiPortMultiViewStatus().isMultipleView();

            // Three steps are appended per source, so with two sources the chain runs motion,
            // continuous and low rule for the first, then the same for the second; the locals are
            // final because the anonymous continuations capture them.
            task = task
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws ActionRulesInstallationException {
                            return configureAndAddMotionActionRuleAsync(deviceInstallationInstruction,
                                    installationData.getMultiPortMultiViewStatus(),
                                    templates, availableConditions,
                                    videoSourceIndex, finalStorageId,
                                    enableMotionDetectionRules, ct);
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return configureAndAddContinuousActionRuleAsync(
                                    deviceInstallationInstruction,
                                    installationData.getMultiPortMultiViewStatus(),
                                    templates, availableConditions,
                                    videoSourceIndex, finalStorageId, ct);
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return configureAndAddLowActionRuleIfRequiredAsync(
                                    deviceInstallationInstruction,
                                    installationData.getMultiPortMultiViewStatus(),
                                    templates, availableConditions,
                                    videoSourceIndex, finalStorageId,
                                    enableMotionDetectionRules, ct);
                        }
                    });
        }

        return task;
    }

    /**
     * Motion rule: high stream profile, a Vmd3ActionRuleInfoBuilder created with true, the
     * caller's enabled flag, and the pre- and post-buffers.
     */
    private Task<Void> configureAndAddMotionActionRuleAsync(
            DeviceInstallationInstruction device,
            MultiPortMultiViewStatus multiPortMultiViewStatus,
            List<VapixActionTemplate> templates,
            Collection<VapixTopic> availableConditions,
            int videoSourceIndex,
            String storageId,
            boolean isEnabled,
            CancellationToken ct) throws ActionRulesInstallationException {

        return configureAndAddActionRuleAsync(device,
                multiPortMultiViewStatus,
                DEFAULT_HIGH_MOTION_ACTION_CONFIGURATION_NAME,
                templates,
                availableConditions,
                DefaultStreamProfilesHelper.getHighStreamProfileName(
                        multiPortMultiViewStatus.isMultipleView(),
                        multiPortMultiViewStatus.isMultiplePort(),
                        videoSourceIndex),
                videoSourceIndex,
                storageId,
                new Vmd3ActionRuleInfoBuilder(true),
                isEnabled,
                true,
                ct);
    }

    /**
     * Continuous rule: low stream profile, a builder that adds no trigger condition, always
     * disabled, and no buffers.
     */
    private Task<Void> configureAndAddContinuousActionRuleAsync(
            DeviceInstallationInstruction device,
            MultiPortMultiViewStatus multiPortMultiViewStatus,
            List<VapixActionTemplate> templates,
            Collection<VapixTopic> availableConditions,
            int videoSourceIndex,
            String storageId,
            CancellationToken ct) throws ActionRulesInstallationException {
        return configureAndAddActionRuleAsync(device,
                multiPortMultiViewStatus,
                DEFAULT_CONTINUOUS_ACTION_CONFIGURATION_NAME,
                templates,
                availableConditions,
                DefaultStreamProfilesHelper.getLowStreamProfileName(
                        multiPortMultiViewStatus.isMultipleView(),
                        multiPortMultiViewStatus.isMultiplePort(),
                        videoSourceIndex),
                videoSourceIndex,
                storageId,
                new ContinuousActionRuleInfoBuilder(),
                false,
                false,
                ct);
    }

    /**
     * The low motion rule is added only where isMultiStreamSupported holds; otherwise a completed
     * task lets the chain continue with nothing added.
     */
    private Task<Void> configureAndAddLowActionRuleIfRequiredAsync(
            DeviceInstallationInstruction device,
            MultiPortMultiViewStatus multiPortMultiViewStatus,
            List<VapixActionTemplate> templates,
            Collection<VapixTopic> availableConditions,
            int videoSourceIndex,
            String storageId,
            boolean isEnabled,
            CancellationToken ct) throws ActionRulesInstallationException {
        if (!isMultiStreamSupported(multiPortMultiViewStatus, videoSourceIndex)) {
            return Task.forResult(null);
        }

        return configureAndAddActionRuleAsync(device,
                multiPortMultiViewStatus,
                DEFAULT_LOW_MOTION_ACTION_CONFIGURATION_NAME,
                templates,
                availableConditions,
                DefaultStreamProfilesHelper.getLowStreamProfileName(
                        multiPortMultiViewStatus.isMultipleView(),
                        multiPortMultiViewStatus.isMultiplePort(),
                        videoSourceIndex),
                videoSourceIndex,
                storageId,
                new Vmd3ActionRuleInfoBuilder(false),
                isEnabled,
                true,
                ct);
    }

    /**
     * The configuration is built synchronously before any request is sent, so an unsupported
     * device throws here; because this runs inside a continuation, the throw faults the chain. The
     * buffer values are chosen from the flag: true gives 5000 and 30000, false gives 0 and 0.
     */
    private Task<Void> configureAndAddActionRuleAsync(
            final DeviceInstallationInstruction device,
            final MultiPortMultiViewStatus multiPortMultiViewStatus,
            final String configurationName,
            final List<VapixActionTemplate> templates,
            final Collection<VapixTopic> availableConditions,
            final String streamProfileNamePrefix,
            final int videoSourceIndex,
            final String storageId,
            final ActionRuleInfoBuilder actionRuleInfoBuilder,
            final boolean isEnabled,
            final boolean usePreAndPostBuffers,
            final CancellationToken ct) throws ActionRulesInstallationException {

        VapixActionConfiguration vapixActionConfiguration =
                RecordingActionConfigurationFactory.createRecordingActionConfiguration(
                        device,
                        multiPortMultiViewStatus,
                        configurationName,
                        templates,
                        streamProfileNamePrefix,
                        storageId,
                        videoSourceIndex,
                        usePreAndPostBuffers ? DEFAULT_MOTION_SETTING_PRE_BUFFER : 0,
                        usePreAndPostBuffers ? DEFAULT_MOTION_SETTING_POST_BUFFER : 0);

        // The rule can only be built after the configuration request succeeds, because its primary
        // action is the integer result of that request.
        return addActionConfigurationAsync(device, vapixActionConfiguration, ct).onSuccessTask(new Continuation<Integer, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Integer> task) throws Exception {
                VapixActionRule actionRule = RecordingActionRuleFactory.createRecordingActionRule(multiPortMultiViewStatus,
                        availableConditions,
                        actionRuleInfoBuilder,
                        storageId,
                        isEnabled,
                        videoSourceIndex,
                        task.getResult());

                return addActionRuleAsync(device, actionRule, ct);
            }
        });
    }

    /**
     * The returned task's result is the value the client gives back for the added configuration,
     * later used as the rule's primary action.
     */
    private Task<Integer> addActionConfigurationAsync(
            DeviceInstallationInstruction device,
            VapixActionConfiguration configuration,
            CancellationToken ct) {
        VapixDevice vapixDevice = device.toVapixDevice();

        return actionClient.addActionConfigurationAsync(vapixDevice, configuration, ct);
    }

    private Task<Void> addActionRuleAsync(DeviceInstallationInstruction device,
                                          VapixActionRule actionRule,
                                          CancellationToken ct) {
        final VapixDevice vapixDevice = device.toVapixDevice();

        // makeVoid drops the client's result so the step fits the Task<Void> chain.
        return actionClient.addActionRuleAsync(vapixDevice, actionRule, ct).makeVoid();
    }

    /**
     * True for source 0 or whenever multi-view is off; for example, with multi-view on, source 1
     * gives false and gets no low rule, while source 0 gives true.
     */
    private static boolean isMultiStreamSupported(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
        return videoSourceIndex == 0 || !multiPortMultiViewStatus.isMultipleView();
    }
}
