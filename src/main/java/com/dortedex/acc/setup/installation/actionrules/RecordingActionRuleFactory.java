/*
 * Builds the action rule that ties a recording configuration to its trigger. It first collects
 * storage conditions for the disk, then puts the builder's own condition, if any, in front of
 * them. The builder also supplies the rule name, and primaryAction carries the identifier returned
 * when the configuration was added.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.event.VapixEventDescription;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class RecordingActionRuleFactory {

    private RecordingActionRuleFactory() {
    }

    static VapixActionRule createRecordingActionRule(MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                     Collection<VapixTopic> availableConditions,
                                                     ActionRuleInfoBuilder actionRuleInfoBuilder,
                                                     String diskId,
                                                     boolean isEnabled,
                                                     int videoSourceIndex,
                                                     int primaryAction) throws ActionRulesInstallationException {
        // This call throws when the device offers none of the storage topics, so no rule is built
        // without a storage condition.
        final List<VapixEventDescription> conditionDescriptions = createStorageConditions(diskId, availableConditions);

        final VapixEventDescription condition = actionRuleInfoBuilder.buildCondition(multiPortMultiViewStatus, videoSourceIndex);
        if (condition != null) {
            // Placed at index 0, the builder's condition comes before every storage condition; the
            // continuous builder returns null, leaving only storage conditions.
            conditionDescriptions.add(0, condition);
        }

        // Only the name, enabled flag, primary action and condition list are filled here; the
        // three other arguments are passed as null.
        return new VapixActionRule(
                null,
                actionRuleInfoBuilder.buildActionRuleName(multiPortMultiViewStatus, videoSourceIndex),
                isEnabled,
                primaryAction,
                null,
                null,
                conditionDescriptions);
    }

    private static List<VapixEventDescription> createStorageConditions(String diskId, Collection<VapixTopic> availableConditions)
            throws ActionRulesInstallationException {
        final List<VapixEventDescription> storageEvents = new ArrayList<VapixEventDescription>();
        // The storage-disruption topic takes precedence: if it is supported, it is the only
        // storage condition, and the other three topics are not checked.
        if (StorageTopicConditionMatcher.isStorageDisruptionEventSupported(availableConditions)) {
            //StorageDisrupted
            storageEvents.add(StorageEventDescriptionFactory.createStorageDisruptionEvent(diskId, false));
        } else {
            //StorageAvailable
            if (StorageTopicConditionMatcher.isStorageAvailableEventSupported(availableConditions)) {
                // Without disruption support, each of the available, locked and full topics is
                // added if supported; for example, a device offering only available and full gets
                // two conditions.
                storageEvents.add(StorageEventDescriptionFactory.createStorageAvailableEventDescription(diskId, true));
            }
            // StorageLock
            if (StorageTopicConditionMatcher.isStorageLockedEventSupported(availableConditions)) {
                storageEvents.add(StorageEventDescriptionFactory.createStorageLockedEventDescription(diskId, false));
            }
            // StorageFull
            if (StorageTopicConditionMatcher.isStorageFullEventSupported(availableConditions)) {
                storageEvents.add(StorageEventDescriptionFactory.createStorageFullEvent(diskId, false));
            }
        }
        // Reached with an empty list only when the device supports none of the four storage
        // topics.
        if (storageEvents.isEmpty()) {
            throw new ActionRulesInstallationException("No appropriate storage events to trigger on.");
        }
        return storageEvents;
    }
}
