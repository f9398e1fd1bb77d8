/*
 * Local-storage recording configuration whose template token is always the fixed constant below,
 * so callers choose only the name, stream options, storage, and pre and post durations.
 */
package com.dortedex.lib.vapix3.action;

public class RecordToLocalStorageFixedVapixActionConfiguration extends RecordToLocalStorageVapixActionConfiguration {

    public static final String TEMPLATE_TOKEN_RECORD_TO_LOCAL_STORAGE_FIXED = "com.dortedex.action.fixed.recording.storage";

    public RecordToLocalStorageFixedVapixActionConfiguration(String name, String streamOptions, String storageId, int preDurationSeconds, int postDurationSeconds) {
        super(name, TEMPLATE_TOKEN_RECORD_TO_LOCAL_STORAGE_FIXED, streamOptions, storageId, preDurationSeconds, postDurationSeconds);
    }
}
