/*
 * Builds an action configuration for recording to local storage by packing typed arguments into
 * the string parameter map that the base class holds, and reads them back through typed getters.
 * The map built in the constructor is the only store, so each getter depends on its key constant
 * matching the key createActionParameters wrote.
 */
package com.dortedex.lib.vapix3.action;

import java.util.HashMap;
import java.util.Map;

public class RecordToLocalStorageVapixActionConfiguration extends VapixActionConfiguration {

	private static final String ACTION_CONFIGURATION_KEY_STREAM_OPTIONS = "stream_options";
	private static final String ACTION_CONFIGURATION_KEY_PRE_DURATION = "pre_duration";
	private static final String ACTION_CONFIGURATION_KEY_POST_DURATION = "post_duration";
	private static final String ACTION_CONFIGURATION_KEY_STORAGE_ID = "storage_id";

	public RecordToLocalStorageVapixActionConfiguration(final String name,
			final String templateToken,
			final String streamOptions,
			final String storageId,
			final int preBuffer,
			final int postBuffer) {
		super(
				name,
				templateToken,
				createActionParameters(streamOptions, storageId, preBuffer, postBuffer)
		);
	}

	public String getStreamOptions() {
		return getActionParameters().get(ACTION_CONFIGURATION_KEY_STREAM_OPTIONS);
	}

	public String getStorageId() {
		return this.getActionParameters().get(ACTION_CONFIGURATION_KEY_STORAGE_ID);
	}

	/**
	 * Parses the decimal string written by the constructor, so a preBuffer of 5000 stored as
	 * "5000" reads back as 5000; a missing or non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getPreBuffer() {
		return Integer.parseInt(getActionParameters().get(ACTION_CONFIGURATION_KEY_PRE_DURATION));
	}

	public int getPostBuffer() {
		return Integer.parseInt(getActionParameters().get(ACTION_CONFIGURATION_KEY_POST_DURATION));
	}

	private static Map<String, String> createActionParameters(String streamOptions, String storageId, int preBuffer, int postBuffer) {
		Map<String, String> actionParameters = new HashMap<>();
		actionParameters.put(ACTION_CONFIGURATION_KEY_STREAM_OPTIONS, streamOptions);
		actionParameters.put(ACTION_CONFIGURATION_KEY_PRE_DURATION, "" + preBuffer);
		actionParameters.put(ACTION_CONFIGURATION_KEY_POST_DURATION, "" + postBuffer);
		actionParameters.put(ACTION_CONFIGURATION_KEY_STORAGE_ID, storageId);
		return actionParameters;
	}
}
