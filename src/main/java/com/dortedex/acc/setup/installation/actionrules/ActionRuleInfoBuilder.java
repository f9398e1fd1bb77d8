/*
 * Builds an action rule's name and its trigger condition for one video source, given the device's
 * multi-port and multi-view status.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

interface ActionRuleInfoBuilder {
	String buildActionRuleName(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex);
	VapixEventDescription buildCondition(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex);
}
