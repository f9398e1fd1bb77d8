/*
 * Supplies the action rule name and trigger condition for motion recording driven by video motion
 * detection 3. The rule name comes from ActionRuleNaming using the stored quality flag. The
 * condition is a fixed topic template with the channel number filled in, plus a message filter for
 * the active state.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.event.MessageContent;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.util.Locale;

class Vmd3ActionRuleInfoBuilder implements ActionRuleInfoBuilder {
    /**
     * The "%d" placeholder is left in the combined filter and filled later with a one-based
     * channel number.
     */
    private final static String VIDEO_MOTION_DETECTION_3_TOPIC = TopicFilter.combine(
            TopicFilter.createOnvif("RuleEngine"),
            TopicFilter.createAxis("VMD3/vmd3_video_%d"));
    private final boolean isHighQuality;

    Vmd3ActionRuleInfoBuilder(boolean isHighQuality) {
        this.isHighQuality = isHighQuality;
    }

    @Override
    public String buildActionRuleName(MultiPortMultiViewStatus multiPortMultiViewStatus, int eventIndex) {
        return ActionRuleNaming.buildMotionRecordingActionRuleName(isHighQuality, eventIndex, multiPortMultiViewStatus);
    }

    @Override
    public VapixEventDescription buildCondition(MultiPortMultiViewStatus multiPortMultiViewStatus, int eventIndex) {
        int index;
        // Only a multi-port device that is not multi-view uses the event index as its channel. For
        // example, event index 2 gives vmd3_video_3, while every other layout always gives
        // vmd3_video_1.
        if (multiPortMultiViewStatus.isMultiplePort() && !multiPortMultiViewStatus.isMultipleView()) {
            index = eventIndex;
        } else {
            index = 0;
        }

        // Locale.US keeps the channel digits ASCII whatever the default locale is.
        return new VapixEventDescription(
                String.format(Locale.US,
                        VIDEO_MOTION_DETECTION_3_TOPIC,
                        index + 1),
                MessageContent.create("active", "1")
        );
    }
}
