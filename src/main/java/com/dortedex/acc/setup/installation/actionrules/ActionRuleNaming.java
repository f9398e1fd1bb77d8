/*
 * Builds and recognises the names of recording action rules for one video source index. Each check
 * builds the expected default name from a base, the index and the multi-port/multi-view status,
 * then compares it with the actual name. The comparison is exact for devices absent from
 * TunnelCamerasCache, and a prefix plus serial-number suffix match for devices present in it.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.tunnel.TunnelCamerasCache;

public class ActionRuleNaming {

	private static final String MOTION_HIGH_QUALITY_ACTION_RULE_NAME_BASE = "ACC_Motion";
	private static final String MOTION_LOW_QUALITY_ACTION_RULE_NAME_BASE = "ACC_Low";
	private static final String CONTINUOUS_ACTION_RULE_NAME_BASE = "ACC_Continuous";

	private ActionRuleNaming() {
	}

	static String buildContinuousRecordingActionRuleName(int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus) {
		return buildActionRuleName(CONTINUOUS_ACTION_RULE_NAME_BASE, videoSourceIndex, multiPortMultiViewStatus);
	}

	static String buildMotionRecordingActionRuleName(boolean isHighQuality, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus) {
		String nameBase = isHighQuality ? MOTION_HIGH_QUALITY_ACTION_RULE_NAME_BASE : MOTION_LOW_QUALITY_ACTION_RULE_NAME_BASE;
		return buildActionRuleName(nameBase, videoSourceIndex, multiPortMultiViewStatus);
	}

	public static boolean isContinuousRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialumber) {
		String defaultContinuousRecordingActionRuleName = buildContinuousRecordingActionRuleName(videoSourceIndex, multiPortMultiViewStatus);
		return isActionRuleNameValid(actionRuleName, serialumber, defaultContinuousRecordingActionRuleName);
	}

	/**
	 * The low-quality name is tried first; either match returns true.
	 */
	public static boolean isMotionRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialumber) {
		return isLowMotionRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialumber)
				|| isHighMotionRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialumber);
	}

	public static boolean isHighMotionRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialnumber) {
		String defaultHighMotionRecordingActionRuleName = buildMotionRecordingActionRuleName(true, videoSourceIndex, multiPortMultiViewStatus);
		return isActionRuleNameValid(actionRuleName, serialnumber, defaultHighMotionRecordingActionRuleName);
	}

	public static boolean isLowMotionRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialnumber) {
		String defaultLowMotionRecordingActionRuleName = buildMotionRecordingActionRuleName(false, videoSourceIndex, multiPortMultiViewStatus);
		return isActionRuleNameValid(actionRuleName, serialnumber, defaultLowMotionRecordingActionRuleName);
	}

	public static boolean isRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialnumber) {
		return isContinuousRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialnumber)
				|| isMotionRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialnumber);
	}

	/**
	 * Multiple-view takes precedence over multiple-port. With base "ACC_Motion": multi-view index
	 * 0 gives "ACC_Motion", multi-view index 2 gives "ACC_Motion3", multi-port index 0 gives
	 * "ACC_Motion1", and neither flag gives "ACC_Motion" for every index.
	 */
	private static String buildActionRuleName(String nameBase, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus) {
		String nameWithSourceSuffix = nameBase + (videoSourceIndex + 1);

		if (multiPortMultiViewStatus.isMultipleView()) {
			return videoSourceIndex == 0 ? nameBase : nameWithSourceSuffix;
		} else if (multiPortMultiViewStatus.isMultiplePort()) {
			return nameWithSourceSuffix;
		} else {
			return nameBase;
		}
	}

	/**
	 * The cache lookup by serial number chooses the match. With no entry, "ACC_Low2" matches only
	 * "ACC_Low2". With an entry for serial "S1", any name that starts with "ACC_Low2" and ends
	 * with "S1" matches, for example "ACC_Low2_S1". A null actionRuleName throws.
	 */
	private static boolean isActionRuleNameValid(String actionRuleName, String serialnumber, String defaultRuleName) {
		return TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialnumber) == null
				? actionRuleName.equals(defaultRuleName)
				: actionRuleName.startsWith(defaultRuleName) && actionRuleName.endsWith(serialnumber);
	}
}
