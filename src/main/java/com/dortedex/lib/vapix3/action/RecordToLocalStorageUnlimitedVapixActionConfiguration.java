/*
 * Fixes the template token of a local-storage recording configuration to one constant, so callers
 * pass only the name, stream options, storage ID and buffer lengths, and all parameter handling is
 * inherited.
 */
package com.dortedex.lib.vapix3.action;

public class RecordToLocalStorageUnlimitedVapixActionConfiguration extends RecordToLocalStorageVapixActionConfiguration {

	public static final String TEMPLATE_TOKEN_RECORD_TO_LOCAL_STORAGE_UNLIMITED = "com.dortedex.action.unlimited.recording.storage";

	public RecordToLocalStorageUnlimitedVapixActionConfiguration(final String name,
																	   final String streamOptions,
																	   final String storageId,
																	   final int preBuffer,
																	   final int postBuffer) {
		super(name,
			TEMPLATE_TOKEN_RECORD_TO_LOCAL_STORAGE_UNLIMITED,
			streamOptions,
			storageId,
			preBuffer,
			postBuffer
		);
	}
}
