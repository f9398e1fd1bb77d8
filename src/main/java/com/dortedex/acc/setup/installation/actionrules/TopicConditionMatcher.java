/*
 * Decides whether a nested topic tree holds a given path of namespace and name steps. The check
 * walks one level per step, and each level searches the subtopics of the node matched at the level
 * before.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.lib.vapix3.event.Namespace;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class TopicConditionMatcher {

    private TopicConditionMatcher() {
    }

    static boolean isEventSupported(Collection<VapixTopic> availableConditions, TopicConditionMatcher.TopicData... desiredConditionTopics) {
        // The varargs are copied into an ArrayList because the recursive overload removes the
        // first element at each level. A fixed-size Arrays.asList list would throw
        // UnsupportedOperationException on that removal.
        return isEventSupported(availableConditions, new ArrayList<>(Arrays.asList(desiredConditionTopics)));
    }

    /**
     * Scans the current level in iteration order and returns the first topic whose name and
     * namespace both match. Returns null when nothing matches.
     */
    private static VapixTopic findTopic(Collection<VapixTopic> availableConditions, TopicConditionMatcher.TopicData desiredTopic) {

        for (VapixTopic topic : availableConditions) {
            if (isTopicMatch(topic, desiredTopic)) {
                return topic;
            }
        }
        return null;
    }

    private static boolean isEventSupported(Collection<VapixTopic> availableConditions, List<TopicConditionMatcher.TopicData> desiredConditionTopics) {
        // Reaching an empty list means every step was matched. A call with no steps at all is
        // therefore true even for an empty collection.
        if (desiredConditionTopics.isEmpty()) {
            return true;
        }

        TopicConditionMatcher.TopicData desiredTopic = desiredConditionTopics.remove(0);
        VapixTopic match = findTopic(availableConditions, desiredTopic);
        if (match == null) {
            return false;
        }

        // Only the first matching sibling is explored. If an earlier sibling with the same name
        // and namespace lacks the deeper steps, a later sibling is never tried.
        return isEventSupported(match.getSubTopics(), desiredConditionTopics);
    }

    private static boolean isTopicMatch(VapixTopic t1, TopicConditionMatcher.TopicData t2) {
        return t1.getName().equals(t2.name) && t1.getNamespace().equals(t2.nameSpace);
    }

    static class TopicData {
        Namespace nameSpace;
        String name;

        TopicData(Namespace topicNamespace, String topicName) {
            nameSpace = topicNamespace;
            name = topicName;
        }
    }
}
