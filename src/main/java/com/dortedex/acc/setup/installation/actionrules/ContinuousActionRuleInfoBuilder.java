/*
 * Describes the continuous recording rule: its name comes from ActionRuleNaming, and it has no
 * trigger condition of its own.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

class ContinuousActionRuleInfoBuilder implements ActionRuleInfoBuilder {
    @Override
    public String buildActionRuleName(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
        return ActionRuleNaming.buildContinuousRecordingActionRuleName(videoSourceIndex, multiPortMultiViewStatus);
    }

    @Override
    public VapixEventDescription buildCondition(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
        // A null condition makes RecordingActionRuleFactory add only the storage conditions to the
        // rule.
        return null;
    }
}
