package com.dortedex.acc.video.saveclips;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.timeline.EventDb;

import java.util.List;

/**
 * An abstract class that abstracts the saving of clips of recorded events to some medium. The
 * abstraction of the way the clips are saved allows for different implementations of this class
 * to be used.
 */
abstract class ClipSaver {
    /**
     * Null is a valid value meaning no feedback is wanted, and it is the starting state.
     * Subclasses must null-check getSaveProgressListener() before every callback.
     */
    private SaveProgressListener saveProgressListener;

    /**
     * Saves clips/segments of recordings asynchronously. Feedback on the progress, any errors,
     * and the successful completion of the operation is given through the set
     * {@linkplain SaveProgressListener}.
     * @param camera The camera the recording belongs to.
     * @param recordingId The id of the camera recording to work on.
     * @param startTime The start time of the clips.
     * @param endTime The end time of the clips.
     * @param clips A list of EventDbs defining recording segments to save.
     */
    abstract void saveClips(Camera camera,
                            String recordingId,
                            long startTime,
                            long endTime,
                            List<EventDb> clips);

    /**
     * Cancels any ongoing saving of clips after the inFlight saveClips operation has finished.
     * The operation will report cancelled through the SaveProgressListener.
     */
    abstract void cancel();

    /**
     * Aborts any ongoing saveClips operation directly.
     */
    abstract void abort();

    /**
     * Sets a listener to provide feedback about the clip saver status. Can also be used to prevent
     * the provision of feedback by providing null as listener.
     * @param listener The listener to register with this ClipSaver.
     */
    void setSaveProgressListener(SaveProgressListener listener) {
        // The field is neither volatile nor synchronized. A listener set on one thread may not be
        // seen at once by a subclass reporting from another thread.
        saveProgressListener = listener;
    }

    /**
     * Gets the set save progress listener if any.
     * @return Returns the set listener, if any, and null otherwise
     */
    protected SaveProgressListener getSaveProgressListener() {
        // Read this once into a local before calling back. The listener can be replaced with null
        // between a check and the call.
        return saveProgressListener;
    }

    /**
     * Error codes for save progress.
     */
    enum ErrorCode {
        /**
         * The listener receives these through onError, together with the completed and total clip
         * counts.
         */
        UNKNOWN,
        CANCELLED,
        GENERIC_WRITE_FAILURE,
        NOT_AUTHORIZED_TO_WRITE,
    }

    /**
     * SaveProgressListener provides feedback about the progress of the clip saver. Used to enable
     * UI feedback about the ongoing operation.
     */
    interface SaveProgressListener {
        /**
         * Called to provide information about the save progress. When this callback is called
         * with complete == savedClips at least one of:
         * {@linkplain #onError(int, int, com.dortedex.acc.video.saveclips.ClipSaver.ErrorCode)} or
         * {@linkplain #onSuccess(int)} will have been called.
         * @param complete The number of clips completed, both successful and not successful.
         * @param total    The total number of clips to save.
         * @param progress The progress of the current clip.
         */
        void onProgress(int complete, int total, double progress);

        /**
         * Called on successfully saved clips. The number of successfully saved clips may not be
         * the same as the number of requested clips to be saved, as some or part of clips might
         * be unavailable.
         * @param savedClips The number of successfully saved clips.
         */
        void onSuccess(int savedClips);

        /**
         * Called on error of a segment of a clip. Contains the end cause of the error. It must
         * be understood that a onError() might be called after onProgress(x, y, 1.0) has been
         * called as this indicates that the clip was processed but was unable to be saved. It
         * should also be understood that a clip may contain multiple segments which are loaded
         * and saved asynchronously which means that a save of a clip might indicate that a
         * certain percentage has been loaded and saved but if one of those segments has an error,
         * a contradiction to a prior percentage notice will occur.
         * @param completed The number of clips completed at the time of error.
         * @param total  The total number of clips to save.
         * @param code   The error that occurred during save.
         */
        void onError(int completed, int total, ErrorCode code);
    }
}
