/*
 * Removes a device's recording action rules, together with their action configurations. It first
 * fetches every rule, keeps those whose names ActionRuleNaming recognises for any of the
 * instruction's video source indices, then removes them one at a time in a single sequential task
 * chain. A fault or cancellation at any point stops the remaining removals and is reported on the
 * returned task.
 */
package com.dortedex.acc.setup.installation.actionrules;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

class ActionRulesCleanup {
	private final ActionClient actionClient;

	ActionRulesCleanup() {
		this(new ActionClient());
	}

	ActionRulesCleanup(ActionClient actionClient) {
		this.actionClient = actionClient;
	}

	public Task<Void> cleanupRecordingActionRulesAsync(
			DeviceInstallationInstruction deviceInstallationInstruction,
			DeviceInstallationData deviceInstallationData,
			CancellationToken ct) {
		final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
		// The video source indices are the keys of the instruction's video source map.
		final Set<Integer> videoSourceIndices = deviceInstallationInstruction.getVideoSources().keySet();
		final MultiPortMultiViewStatus multiPortMultiViewStatus = deviceInstallationData.getMultiPortMultiViewStatus();

		return actionClient.getActionRulesAsync(vapixDevice, ct)
				.onSuccessTask(new Continuation<List<VapixActionRule>, Task<Void>>() {
					@Override
					public Task<Void> then(Task<List<VapixActionRule>> task) {
						List<VapixActionRule> rulesToRemove = filterRecordingActionRules(task.getResult(),
								videoSourceIndices, multiPortMultiViewStatus, vapixDevice.getSerialNumber());
						return removeActionRulesAndActionConfigurationsAsync(vapixDevice,
								rulesToRemove, ct);
					}
				});
	}

	/**
	 * A rule is added once, at the first index it matches. A name that is the same for several
	 * indices is therefore still added only once.
	 */
	private List<VapixActionRule> filterRecordingActionRules(List<VapixActionRule> actionRules,
			Collection<Integer> videoSourceIndices,
			MultiPortMultiViewStatus multiPortMultiViewStatus, String serialnumber) {
		List<VapixActionRule> filteredRules = new ArrayList<>();
		for (VapixActionRule rule : actionRules) {
			for (Integer videoSourceIndex : videoSourceIndices) {
				// The naming checks unbox the index into int parameters, so a null key would
				// throw; null keys are skipped instead.
				if (videoSourceIndex != null
						&& ActionRuleNaming.isRecordingActionRuleName(rule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialnumber)) {
					filteredRules.add(rule);
					break;
				}
			}
		}
		return filteredRules;
	}

	private Task<Void> removeActionRulesAndActionConfigurationsAsync(final VapixDevice device,
			List<VapixActionRule> actionRules, final CancellationToken ct) {
		final VapixDevice finalDevice = device;
		final CancellationToken finalCt = ct;
		// Starting from a completed task means an empty list returns at once with success.
		Task<Void> task = Task.forResult(null);

		for (final VapixActionRule rule : actionRules) {
			// Each rule is chained with onSuccessTask, so removals run one after another in list
			// order, and the first failure skips the rest.
			task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
				@Override
				public Task<Void> then(Task<Void> task) {
					return removeActionRuleAndActionConfigurationsAsync(finalDevice, rule, finalCt);
				}
			});
		}

		return task;
	}

	private Task<Void> removeActionRuleAndActionConfigurationsAsync(final VapixDevice device,
			final VapixActionRule actionRule, final CancellationToken ct) {
		// The rule is removed before its action configurations, and the primary configuration
		// before the failover.
		return actionClient.removeActionRuleAsync(actionRule.getId(), device, ct)
				.onSuccessTask(new Continuation<Void, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Void> task) {
						return actionClient.removeActionConfigurationAsync(actionRule.getPrimaryAction(), device, ct);
					}
				})
				.onSuccessTask(new Continuation<Void, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Void> task) {
						// A rule with no failover action (null) needs only its primary
						// configuration removed.
						Integer failoverAction = actionRule.getFailoverAction();
						if (failoverAction != null) {
							return actionClient.removeActionConfigurationAsync(failoverAction, device, ct);
						} else {
							return Task.forResult(null);
						}
					}
				});
	}
}
