package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.lib.vapix3.event.MessageContent;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

/**
 * Used to create event descriptions for storage events.
 */
class StorageEventDescriptionFactory {

    /**
     * Key and values used inside the message filter, not in the topic path.
     */
    private static final String CONDITION_KEY_DISK_ID = "disk_id";
    private static final String CONDITION_VALUE_ACTIVE = "1";
    private static final String CONDITION_VALUE_INACTIVE = "0";

    /**
     * Shared with StorageTopicConditionMatcher so the topics built here and the topics checked
     * there use the same names. These must stay declared above the topic fields, because those
     * fields read them during class initialisation.
     */
    static String CONDITION_KEY_STORAGE = "Storage";
    static String CONDITION_KEY_STATUS = "Status";
    static String CONDITION_VALUE_AVAILABLE = "Available";
    static String CONDITION_VALUE_FULL = "Full";
    static String CONDITION_VALUE_LOCKED = "Locked";
    static String CONDITION_VALUE_DISRUPTION = "Disruption";

    /**
     * Path Storage (ONVIF) / Status (Axis) / Available. The matcher checks the same three levels
     * in the same order.
     */
    private static final String StorageAvailableTopic = TopicFilter.combine(
            TopicFilter.createOnvif(CONDITION_KEY_STORAGE),
            TopicFilter.createAxis(CONDITION_KEY_STATUS),
            TopicFilter.create(CONDITION_VALUE_AVAILABLE));

    private static final String StorageLockedTopic = TopicFilter.combine(
            TopicFilter.createOnvif(CONDITION_KEY_STORAGE),
            TopicFilter.createAxis(CONDITION_KEY_STATUS),
            TopicFilter.create(CONDITION_VALUE_LOCKED));

    private static final String StorageFullTopic = TopicFilter.combine(
            TopicFilter.createOnvif(CONDITION_KEY_STORAGE),
            TopicFilter.createAxis(CONDITION_KEY_STATUS),
            TopicFilter.create(CONDITION_VALUE_FULL));

    /**
     * Unlike the other storage topics, this one has only two levels. Storage sits in the Axis
     * namespace and there is no Status level.
     */
    private static final String StorageDisruptionTopic = TopicFilter.combine(
            TopicFilter.createAxis(CONDITION_KEY_STORAGE),
            TopicFilter.create(CONDITION_VALUE_DISRUPTION));

    private StorageEventDescriptionFactory() {
    }

    /**
     * Creates a storage availability changed event description.
     *
     * @param name Disk id as reported by the device.
     * @param available If the storage is available.
     * @return The event.
     */
    static VapixEventDescription createStorageAvailableEventDescription(String name, boolean available) {
        // Matches only events for this disk whose state equals the flag. For example, available =
        // true gives disk_id = name AND available = "1".
        String message = MessageContent.combine(
                MessageContent.create(CONDITION_KEY_DISK_ID, name),
                MessageContent.MessageContentOperator.AND,
                MessageContent.create("available", booleanToMessageFilterState(available)));

        return new VapixEventDescription(StorageAvailableTopic, message);
    }

    /**
     * Creates a storage lock changed event description.
     *
     * @param name Disk id as reported by the device.
     * @param locked If the storage is locked.
     * @return The event.
     */
    static VapixEventDescription createStorageLockedEventDescription(String name, boolean locked) {
        String message = MessageContent.combine(
                MessageContent.create(CONDITION_KEY_DISK_ID, name),
                MessageContent.MessageContentOperator.AND,
                MessageContent.create("locked", booleanToMessageFilterState(locked)));

        return new VapixEventDescription(StorageLockedTopic, message);
    }

    /**
     * Creates a storage disruption event description.
     *
     * @param name Disk id as reported by the device.
     * @param disruption If there is a storage disruption.
     * @return The event.
     */
    static VapixEventDescription createStorageDisruptionEvent(String name, boolean disruption) {
        String message = MessageContent.combine(
                MessageContent.create(CONDITION_KEY_DISK_ID, name),
                MessageContent.MessageContentOperator.AND,
                MessageContent.create("disruption", booleanToMessageFilterState(disruption)));

        return new VapixEventDescription(StorageDisruptionTopic, message);
    }

    /**
     * Creates a storage full event description.
     *
     * @param name Disk id as reported by the device.
     * @param full If the storage is full.
     * @return The event.
     */
    static VapixEventDescription createStorageFullEvent(String name, boolean full) {
        String message = MessageContent.combine(
                MessageContent.create(CONDITION_KEY_DISK_ID, name),
                MessageContent.MessageContentOperator.AND,
                MessageContent.create("full", booleanToMessageFilterState(full)));

        return new VapixEventDescription(StorageFullTopic, message);
    }

    /**
     * The message filter uses "1" for true and "0" for false.
     */
    private static String booleanToMessageFilterState(boolean val) {
        return val
                ? CONDITION_VALUE_ACTIVE
                : CONDITION_VALUE_INACTIVE;
    }
}
