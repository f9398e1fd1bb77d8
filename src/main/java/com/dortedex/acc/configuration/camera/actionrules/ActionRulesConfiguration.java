/*
 * Enables, disables and rewrites the camera's recording action rules through an ActionClient,
 * returning Bolts tasks. Every public call first fetches the device's rule list, then picks rules
 * by name through ActionRuleNaming for the given video source, multi-port status and serial
 * number. A rule's enabled flag is changed by removing the rule and adding a copy that differs
 * only in that flag. After a high-motion or continuous rule changes, the low-motion rule is
 * switched on or off to suit the new combination. Steps are chained with onSuccessTask, so a
 * failed or cancelled step skips the remaining ones and the returned task ends with that outcome.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.actionrules.ActionRuleNaming;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for changing action rules related to recording.
 */
public class ActionRulesConfiguration {

    /**
     * The three recording rule kinds, each recognised only by its name.
     */
    private enum ActionRuleType {
        MOTION_LOW_RECORDING,
        MOTION_HIGH_RECORDING,
        CONTINUOUS_RECORDING
    }

    /**
     * Result of getActionRuleStates, read by handleMotionLowRule to decide what to do with the
     * low-motion rule.
     */
    private enum ActionRuleStates {
        /* The rule is interpreted as not altered somehow or there is no need to add/alter/remove a rule */
        UNKNOWN,
        /* Continuous rule turned on */
        CONTINUOUS_TURNED_ON,
        /* Continuous rule turned off while motion rule is enabled */
        CONTINUOUS_TURNED_OFF_WHILE_MOTION_ON,
        /* Motion rule turned on while continuous rule is enabled */
        MOTION_TURNED_ON_WHILE_CONTINUOUS_ON,
        /* Motion rule turned on while continuous rule is disabled */
        MOTION_TURNED_ON_WHILE_CONTINUOUS_OFF,
        /* Motion rule turned off */
        MOTION_TURNED_OFF,
    }

    private final ActionClient actionClient;

    public ActionRulesConfiguration() {
        this(new ActionClient());
    }

    /**
     * Lets a different ActionClient be supplied; the public constructor creates a default one.
     */
    ActionRulesConfiguration(ActionClient actionClient) {
        this.actionClient = actionClient;
    }

    /**
     * Enabling or disabling the action rule connected to motion recording on the camera.
     */
    public Task<Void> configureMotionRecordingActionRuleAsync(VapixDevice device,
                                                              int videoSource,
                                                              MultiPortMultiViewStatus status,
                                                              boolean enabled,
                                                              CancellationToken ct) {
        // The motion switch targets the high-motion rule; the low-motion rule is adjusted
        // afterwards by handleMotionLowRule.
        return configureActionRuleAsync(device, videoSource, status, enabled, ActionRuleType.MOTION_HIGH_RECORDING, ct);
    }

    /**
     * Enabling or disabling the action rule connected to continuous recording on the camera.
     */
    public Task<Void> configureContinuousRecordingActionRuleAsync(VapixDevice device,
                                                                  int videoSource,
                                                                  MultiPortMultiViewStatus status,
                                                                  boolean enabled,
                                                                  CancellationToken ct) {
        return configureActionRuleAsync(device, videoSource, status, enabled, ActionRuleType.CONTINUOUS_RECORDING, ct);
    }

    /**
     * Updates all existing action rules that are related to recording with the current name on the camera.
     */
    public Task<Void> updateExistingActionRulesAsync(final VapixDevice device,
                                                     final int videoSource,
                                                     final MultiPortMultiViewStatus status,
                                                     final CancellationToken ct) {
        // Each matching recording rule is removed and then added back exactly as it was fetched,
        // one rule at a time.
        return actionClient.getActionRulesAsync(device, ct).onSuccessTask(new Continuation<List<VapixActionRule>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<VapixActionRule>> task) {
                List<VapixActionRule> actionRules = task.getResult();
                // A null or empty list completes successfully without sending any further
                // requests.
                if (actionRules == null || actionRules.size() == 0) {
                    AxisLog.d("No action rules found.");
                    return Task.forResult(null);
                }

                // Only rules whose names match the recording names for this video source, status
                // and serial number are rewritten; all others are left alone.
                List<VapixActionRule> recordingActionRules = filterRecordingActionRules(actionRules, videoSource, status, device.getSerialNumber());
                return removeAndAddActionRulesAsync(device, recordingActionRules, ct);
            }
        });
    }

    private Task<Void> configureActionRuleAsync(final VapixDevice device,
                                                final int videoSourceIndex,
                                                final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                final boolean isUpdatedRuleEnabled,
                                                final ActionRuleType actionRuleType,
                                                final CancellationToken ct) {
        return actionClient.getActionRulesAsync(device, ct).onSuccessTask(new Continuation<List<VapixActionRule>, Task<Void>>() {
            /**
             * If the rule to be updated exists, try to update it and handle the other rule if necessary.
             */
            @Override
            public Task<Void> then(Task<List<VapixActionRule>> task) {
                List<VapixActionRule> actionRules = task.getResult();

                // Picks the first rule in the fetched list whose name matches the requested type.
                VapixActionRule actionRuleToUpdate = getActionRule(actionRuleType, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());
                // When the target rule does not exist, nothing is changed, including the
                // low-motion rule.
                if (actionRuleToUpdate != null) {
                    return updateActionRuleAsync(actionRuleToUpdate, isUpdatedRuleEnabled, device, ct).onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            // Runs only after the target rule was updated, and uses the list
                            // fetched before that update, so the other rule's enabled flag is its
                            // current state while the changed rule's new state comes from
                            // isUpdatedRuleEnabled.
                            return handleMotionLowRule(device, videoSourceIndex, multiPortMultiViewStatus, isUpdatedRuleEnabled, actionRuleType, actionRules, ct);
                        }
                    });
                } else {
                    return Task.forResult(null);
                }
            }
        });
    }

    private Task<Void> updateActionRuleAsync(final VapixActionRule actionRuleToUpdate,
                                             final boolean isUpdatedRuleEnabled,
                                             final VapixDevice device,
                                             final CancellationToken ct) {
        // No request is sent when the rule already has the requested state, and the task completes
        // at once.
        if (actionRuleToUpdate.isEnabled() == isUpdatedRuleEnabled) {
            AxisLog.d("Will not update the action rule " + actionRuleToUpdate.getName() + " for device: " + device + " because enabled is already set to: " + isUpdatedRuleEnabled);
            return Task.forResult(null);
        } else {
            AxisLog.d("Configuring action rule: " + actionRuleToUpdate.getName() + " for device: " + device);
            // The copy keeps the same id, name, actions, start event and conditions; only the
            // enabled flag differs.
            final VapixActionRule updatedActionRule = new VapixActionRule(actionRuleToUpdate.getId(),
                    actionRuleToUpdate.getName(), isUpdatedRuleEnabled, actionRuleToUpdate.getPrimaryAction(),
                    actionRuleToUpdate.getFailoverAction(),
                    actionRuleToUpdate.getStartEvent(), actionRuleToUpdate.getConditions());

            // The add runs only if the removal succeeded.
            return actionClient.removeActionRuleAsync(actionRuleToUpdate.getId(), device, ct).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    // makeVoid drops the add call's result so the chain stays Task<Void>.
                    return actionClient.addActionRuleAsync(device, updatedActionRule, ct).makeVoid();
                }
            });
        }
    }

    /**
     * Enables or disables the low motion rule depending on the updated rule and the state of the
     * high motion and continuous rules.
     */
    private Task<Void> handleMotionLowRule(VapixDevice device,
                                           int videoSourceIndex,
                                           MultiPortMultiViewStatus multiPortMultiViewStatus,
                                           boolean isUpdatedRuleEnabled,
                                           ActionRuleType actionRuleToUpdate,
                                           List<VapixActionRule> actionRules,
                                           CancellationToken ct) {
        VapixActionRule lowMotionActionRule = getActionRule(ActionRuleType.MOTION_LOW_RECORDING, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());
        VapixActionRule highMotionActionRule = getActionRule(ActionRuleType.MOTION_HIGH_RECORDING, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());
        VapixActionRule continuousActionRule = getActionRule(ActionRuleType.CONTINUOUS_RECORDING, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());

        // Without a low-motion rule there is nothing further to adjust.
        if (lowMotionActionRule == null) {
            AxisLog.d("Action rule ACC_Low didn't exist for: " + device);
            return Task.forResult(null);
        }

        // Can't handle any changes to the ACC_Low rule if any of the other two is missing. Consequently we just update it to fit the updated rule.
        if (continuousActionRule == null || highMotionActionRule == null) {
            AxisLog.d("Either ACC_Motion or ACC_Continuous is missing, continue with updating ACC_Low.");
            // For example, turning continuous recording off when no high-motion rule exists
            // disables the low-motion rule as well.
            return updateActionRuleAsync(lowMotionActionRule, isUpdatedRuleEnabled, device, ct);
        }

        ActionRuleStates actionRuleStates = getActionRuleStates(actionRuleToUpdate, isUpdatedRuleEnabled, highMotionActionRule, continuousActionRule);

        // Low-motion recording ends up enabled only when motion is on and continuous is off after
        // the change; UNKNOWN, such as turning continuous off while motion is already off, leaves
        // it unchanged.
        switch (actionRuleStates) {
            case CONTINUOUS_TURNED_OFF_WHILE_MOTION_ON:
            case MOTION_TURNED_ON_WHILE_CONTINUOUS_OFF:
                return enableMotionLowAsync(device, ct, lowMotionActionRule);
            case CONTINUOUS_TURNED_ON:
            case MOTION_TURNED_ON_WHILE_CONTINUOUS_ON:
            case MOTION_TURNED_OFF:
                return disableMotionLowAsync(device, ct, lowMotionActionRule);
            default:
                break;
        }

        return Task.forResult(null);
    }

    private ActionRuleStates getActionRuleStates(ActionRuleType actionRuleToUpdate,
                                                 boolean isUpdatedRuleEnabled,
                                                 VapixActionRule highMotionActionRule,
                                                 VapixActionRule continuousActionRule) {
        // Checks run in order and the first match wins; the changed rule's state comes from
        // isUpdatedRuleEnabled and the other rule's state from the list fetched before the update.
        if (actionRuleToUpdate == ActionRuleType.CONTINUOUS_RECORDING && isUpdatedRuleEnabled) {
            return ActionRuleStates.CONTINUOUS_TURNED_ON;
        } else if (actionRuleToUpdate == ActionRuleType.CONTINUOUS_RECORDING && !isUpdatedRuleEnabled && highMotionActionRule.isEnabled()){
            return ActionRuleStates.CONTINUOUS_TURNED_OFF_WHILE_MOTION_ON;
        } else if (actionRuleToUpdate == ActionRuleType.MOTION_HIGH_RECORDING && isUpdatedRuleEnabled && continuousActionRule.isEnabled()) {
            return ActionRuleStates.MOTION_TURNED_ON_WHILE_CONTINUOUS_ON;
        } else if (actionRuleToUpdate == ActionRuleType.MOTION_HIGH_RECORDING  && isUpdatedRuleEnabled && !continuousActionRule.isEnabled()) {
            return ActionRuleStates.MOTION_TURNED_ON_WHILE_CONTINUOUS_OFF;
        } else if (actionRuleToUpdate == ActionRuleType.MOTION_HIGH_RECORDING && !isUpdatedRuleEnabled) {
            return ActionRuleStates.MOTION_TURNED_OFF;
        } else {
            return ActionRuleStates.UNKNOWN;
        }
    }

    private Task<Void> enableMotionLowAsync(VapixDevice device, CancellationToken ct, VapixActionRule lowMotionActionRule) {
        return updateActionRuleAsync(lowMotionActionRule, true, device, ct);
    }

    private Task<Void> disableMotionLowAsync(VapixDevice device, CancellationToken ct, VapixActionRule lowMotionActionRule) {
        return updateActionRuleAsync(lowMotionActionRule, false, device, ct);
    }

    private VapixActionRule getActionRule(ActionRuleType actionRuleType,
                                          List<VapixActionRule> actionRules,
                                          int videoSourceIndex,
                                          MultiPortMultiViewStatus multiPortMultiViewStatus,
                                          String serialNumber) {
        // A null or empty list yields null, which callers treat as a missing rule.
        if (actionRules == null || actionRules.isEmpty()) {
            return null;
        }
        // Returns the first name match, so later rules with a matching name are never returned.
        for (VapixActionRule actionRule : actionRules) {
            if (actionRuleType == ActionRuleType.CONTINUOUS_RECORDING &&
                    ActionRuleNaming.isContinuousRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                return actionRule;
            } else if (actionRuleType == ActionRuleType.MOTION_HIGH_RECORDING &&
                    ActionRuleNaming.isHighMotionRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                return actionRule;
            } else if (actionRuleType == ActionRuleType.MOTION_LOW_RECORDING &&
                    ActionRuleNaming.isLowMotionRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                return actionRule;
            }
        }

        return null;
    }

    private Task<Void> removeAndAddActionRulesAsync(final VapixDevice device,
                                                    List<VapixActionRule> oldActionRules,
                                                    final CancellationToken ct) {
        // Starts from a completed task and chains one continuation per rule, so rules are handled
        // one after another in list order; an empty list returns this completed task.
        Task<Void> previousTask = Task.forResult(null);
        for (final VapixActionRule actionRule : oldActionRules) {
            previousTask = previousTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    return removeAndAddActionRuleAsync(device, actionRule, ct);
                }
            });
        }
        return previousTask;
    }

    private Task<Void> removeAndAddActionRuleAsync(final VapixDevice device,
                                                   final VapixActionRule oldActionRule,
                                                   final CancellationToken ct) {
        // Re-adds the same rule object that was fetched, unchanged.
        return actionClient.removeActionRuleAsync(oldActionRule.getId(), device, ct).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return actionClient.addActionRuleAsync(device, oldActionRule, ct).makeVoid();
            }
        });
    }

    private List<VapixActionRule> filterRecordingActionRules(List<VapixActionRule> actionRules, int index, MultiPortMultiViewStatus status, String serialNumber) {
        // Keeps the fetched order, which sets the order in which rules are rewritten.
        List<VapixActionRule> recordingActionRules = new ArrayList<>();

        for (VapixActionRule actionRule : actionRules) {
            if (ActionRuleNaming.isRecordingActionRuleName(
                    actionRule.getName(), index, status, serialNumber)) {
                recordingActionRules.add(actionRule);
            }
        }

        return recordingActionRules;
    }
}
