package com.dortedex.mobileapps.rtspclient.lib;

/**
 * One frame produced by the native reader. getFrameData returns the stored array itself, so
 * changes made through it are visible to every holder of this frame.
 */
public class MediaFrame {

    //Audio video status codes, zero means no error.
    public static int MEDIASTATUS_STREAM_EOF = -3;
    /**
     * Negative statuses are failures. MEDIASTATUS_SYNC_FRAME is positive, so test status < 0 for
     * errors rather than status != 0.
     */
    public static int MEDIASTATUS_IO_ERROR = -2;
    public static int MEDIASTATUS_UNKNOWN_ERROR = -1;

    public static int MEDIASTATUS_MEDIASTATE_OK = 0;
    public static int MEDIASTATUS_SYNC_FRAME = 1;

    /**
     * Values returned by getMediaType.
     */
    public static int MEDIATYPE_UNKNOWN = -1;
    public static int MEDIATYPE_AUDIO = 0;
    public static int MEDIATYPE_VIDEO = 1;
    public static int MEDIATYPE_DATA = 2;

    private final long timeStamp;
    private final int mediaStatus;
    private final byte[] frameData;
    private int mediaType;

    public MediaFrame(long timeStamp, int mediaStatus, byte[] frameData, int mediaType) {
        this.timeStamp = timeStamp;
        this.mediaStatus = mediaStatus;
        this.frameData = frameData;
        this.mediaType = mediaType;
    }

    /**
     * @return pts of the frame.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * @return the media status of the frame.
     */
    public int getMediaStatus() {
        return mediaStatus;
    }

    /**
     * @return the actual frame-data as byte-array.
     */
    public byte[] getFrameData() {
        return frameData;
    }

    /**
     * @return the media type of the frame, i.e. audio,video or data.
     */
    public int getMediaType() {
        return mediaType;
    }

}
