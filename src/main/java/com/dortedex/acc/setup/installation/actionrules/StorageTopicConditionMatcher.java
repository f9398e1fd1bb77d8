/*
 * Checks whether a device's advertised event topic tree offers each of four storage conditions.
 * Each method hands TopicConditionMatcher a root-to-leaf path of namespace and name steps, built
 * from the same key and value strings StorageEventDescriptionFactory uses for its topic filters.
 * Available, full and locked share the three-step path ONVIF "Storage", then Axis "Status", then
 * an Axis value node. Disruption uses a two-step path that starts at an Axis "Storage" root. The
 * methods keep no state, and the collection passed in is only read.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.lib.vapix3.event.Namespace;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.Collection;

class StorageTopicConditionMatcher {
    private StorageTopicConditionMatcher() {
    }

    /**
     * True only when an ONVIF Storage root has an Axis Status child, and that child has an Axis
     * Available child. The steps must match in this order.
     */
    static boolean isStorageAvailableEventSupported(Collection<VapixTopic> availableConditions) {
        return TopicConditionMatcher.isEventSupported(availableConditions,
                new TopicConditionMatcher.TopicData(Namespace.ONVIF, StorageEventDescriptionFactory.CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_KEY_STATUS),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_VALUE_AVAILABLE));
    }

    /**
     * Same walk as the availability check, except the leaf step is the Axis "Full" value.
     */
    static boolean isStorageFullEventSupported(Collection<VapixTopic> availableConditions) {
        return TopicConditionMatcher.isEventSupported(availableConditions,
                new TopicConditionMatcher.TopicData(Namespace.ONVIF, StorageEventDescriptionFactory.CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_KEY_STATUS),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_VALUE_FULL));
    }

    /**
     * Same walk as the availability check, except the leaf step is the Axis "Locked" value.
     */
    static boolean isStorageLockedEventSupported(Collection<VapixTopic> availableConditions) {
        return TopicConditionMatcher.isEventSupported(availableConditions,
                new TopicConditionMatcher.TopicData(Namespace.ONVIF, StorageEventDescriptionFactory.CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_KEY_STATUS),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_VALUE_LOCKED));
    }

    /**
     * Only two levels deep, and the root is looked up in the Axis namespace rather than ONVIF. A
     * device that offers only the ONVIF Storage root therefore reports no disruption support.
     */
    static boolean isStorageDisruptionEventSupported(Collection<VapixTopic> availableConditions) {
        return TopicConditionMatcher.isEventSupported(availableConditions,
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, StorageEventDescriptionFactory.CONDITION_VALUE_DISRUPTION));
    }
}
