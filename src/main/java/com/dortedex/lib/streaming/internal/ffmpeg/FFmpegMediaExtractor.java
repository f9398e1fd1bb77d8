/*
 * Wraps NativeRtspClient for one stream and connects a producer thread to a consumer.
 * openDataSource opens the stream, retrying on failure, then loads the codec name, codec
 * configuration and time bases, and can start the producer thread. The producer reads native
 * frames into a bounded queue, and readNextFrame polls that queue for the consumer. The volatile
 * isCancelled flag is shared by these threads: cancel and closeStream set it, which aborts an open
 * or a retry still in progress and ends the producer loop. The codec and time information getters
 * return null until an open has succeeded.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper;
import com.dortedex.lib.streaming.http.HttpStreamConverter;
import com.dortedex.lib.streaming.http.HttpStreamHelper;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.mobileapps.rtspclient.lib.RtspStreamTimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for communicating with the native library,
 * through {@link NativeRtspClient}.
 * The client asks for media data and the read data is queued in a
 * {@link java.util.concurrent.BlockingQueue}.
 */
public class FFmpegMediaExtractor {
    private final static String TAG = FFmpegMediaExtractor.class.getSimpleName();
    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Retry budget: each failed attempt sleeps 500 ms, and another retry is allowed while the
     * accumulated total plus 500 stays within 4000. That gives up to nine attempts with eight
     * sleeps, totalling 4000 ms.
     */
    private static final int MAX_RETRY_TIME_IN_MILLIS = 4000;
    private static final int RETRY_TIME_IN_MILLIS = 500;
    /**
     * Accumulates across every openDataSource call on this instance, including separate calls from
     * callers.
     */
    private int totalRetryTimeInMillis = 0;

    /**
     * Queue capacity. When the queue is full, put blocks the producer until the consumer polls.
     */
    private static final int FRAME_BUFFER_SIZE = 300;
    public static final int EMPTY_FRAME = 0;
    public static final int NO_TIMESTAMP = -1;

    private static final int POLL_TIMEOUT_IN_MILLIS = 40;

    private int[] resolution;
    private boolean isOpened = false;
    private String videoCodecName;
    private byte[] videoCodecConfigurationParameters;
    private byte[] extraAudioConfigData;
    private Runnable frameProducer;
    private int readCount;

    /**
     * Filled by the producer thread and drained by readNextFrame. release clears it.
     */
    private BlockingQueue<MediaFrame> frameBuffer = new ArrayBlockingQueue<MediaFrame>(FRAME_BUFFER_SIZE);
    private NativeRtspClient rtspClient = new NativeRtspClient();

    private RtspStreamTimeInfo videoStreamTimeInfo;
    private RtspStreamTimeInfo audioStreamTimeInfo;
    /**
     * Volatile because it is written by cancel and closeStream on other threads and read by the
     * producer loop and by openDataSource.
     */
    private volatile boolean isCancelled;
    private final MediaExtractorErrorListener errorListener;

    FFmpegMediaExtractor(MediaExtractorErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public NativeRtspClient getRtspClient() {
        return rtspClient;
    }

    /**
     * Recursive on failure: each retry calls this method again with shouldRetry recomputed from
     * the shared retry total. It returns true only if the open succeeded, the codec name, video
     * configuration and video time info are all present, and no cancellation was seen.
     */
    public boolean openDataSource(StreamRequest request, boolean readFramesImmediately, boolean shouldRetry) {
        String url = request.getUrl();
        // Integer division truncates the start offset, so 12999 ms is requested as 12 seconds.
        long timeInSeconds = request.getTargetTimeInMillis() / 1000;
        StreamAuthenticationHelper helper = new StreamAuthenticationHelper(request.getStreamingMethod(), request.getStreamAuthenticationMethod());
        boolean onlyRtspAuth = helper.shouldOnlyUseRtspAuthentication();

        boolean success = rtspClient.openStream(url,
                request.getStreamingMethod().toString(),
                request.getAdditionalHeaders(),
                timeInSeconds,
                onlyRtspAuth,
                request.getCertFilepath(),
                request.getKeyFilepath(),
                request.getCaFilepath(),
                request.verifyTLS());

        // Cancellation is checked both before and after the sleep, so a cancel during the wait
        // does not start another attempt.
        if (!success) {
            // Note: bail out if we have been cancelled (to make sure we don't
            // hang on a cancellation).
            if (isCancelled) {
                return false;
            }

            if (!shouldRetry) {
                return false; // No retry.
            }

            AxisLog.d(TAG, "Retrying");

            // Wait before the next attempt.
            try {
                Thread.sleep(RETRY_TIME_IN_MILLIS);
            } catch (InterruptedException e) {
                AxisLog.d(TAG, "Thread sleep was interrupted.");
            }
            totalRetryTimeInMillis += RETRY_TIME_IN_MILLIS;

            if (isCancelled) {
                return false;
            }

            // Example: after the seventh sleep the total is 3500, and 3500 + 500 ≤ 4000 allows one
            // more retry. After the eighth sleep the total is 4000, so the ninth attempt is the
            // last one.
            shouldRetry = (totalRetryTimeInMillis + RETRY_TIME_IN_MILLIS) <= MAX_RETRY_TIME_IN_MILLIS ? true : false;
            return openDataSource(request, readFramesImmediately, shouldRetry);

        } else {
            // Set before the checks below, so it stays true even if a later check makes the method
            // return false.
            isOpened = true;

            // Cancellation may have happened while blocked in open.
            if (isCancelled) {
                return false;
            }

            // video codec type
            videoCodecName = rtspClient.getVideoCodecName();
            if (videoCodecName == null) {
                AxisLog.d(TAG, "No codec information was found in rtsp stream.");
                return false;
            }

            AxisLog.d(TAG, "Native call - Getting extra config data.");
            // Needs videoCodecName, loaded above, to decide whether the HTTP conversion applies.
            loadVideoCodecConfigurationData();

            if (videoCodecConfigurationParameters == null || videoCodecConfigurationParameters.length == 0) {
                AxisLog.d(TAG, "Failed to get video configuration data from stream.");
                return false;
            }

            // Audio data is optional: a stream without audio leaves extraAudioConfigData null and
            // does not fail the open.
            loadAudioCodecConfigurationData();

            // check we haven't been cancelled
            if (isCancelled) {
                return false;
            }

            AxisLog.d(TAG, "Native call - Getting stream time info.");
            videoStreamTimeInfo = rtspClient.getVideoTimeBaseInfo();
            audioStreamTimeInfo = rtspClient.getAudioTimeBaseInfo();

            if (videoStreamTimeInfo == null) {
                AxisLog.d(TAG, "Failed to get time info data from stream.");
                return false;
            }

            if (isCancelled) {
                return false;
            }

            // Only start reading frames here if requested; otherwise it is started later.
            if ( readFramesImmediately )
                startReadingFramesFromStream();
        }

        return isOpened;
    }

    public byte[] getVideoCodecConfigurationParameters() {
        return videoCodecConfigurationParameters;
    }

    public byte[] getExtraAudioConfigurationParameters() {
        return extraAudioConfigData;
    }

    /**
     * Converts a timestamp to microseconds using the audio time base for audio frames and the
     * video time base for all other frames. Example: a timebase of 1/90000 with timestamp 180000
     * gives 180000 / 90000 = 2 s, so the result is 2000000. A null frame returns 0.
     */
    public long getSampleTimeInMicroseconds(MediaFrame mediaFrame) {
        if (mediaFrame == null)
            return 0;

        long timestamp = mediaFrame.getTimeStamp();

        // Use correct streamTimeInfo depending on frame type
        RtspStreamTimeInfo streamTimeInfo;
        if(mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO) {
            streamTimeInfo = audioStreamTimeInfo;
        } else {
            streamTimeInfo = videoStreamTimeInfo;
        }

        // NOTE: We want to return the time for Timebase 1/1.000.000
        double fractionValue = streamTimeInfo.getTimebaseNumerator() * (long)timestamp;
        double deviationValue = (double)streamTimeInfo.getTimebaseDenominator();
        long timeInMicroSeconds = (long)(fractionValue / deviationValue * 1000.0 * 1000.0);
        return timeInMicroSeconds;
    }

    /* Wait POLL_TIMEOUT_IN_MILLIS ms before timing out waiting for a frame,
       this is to avoid busy waiting. We want to read next frame as soon as
       it arrives, to be able to play the stream as soon as possible. */
    public MediaFrame readNextFrame() {
        try {
            MediaFrame frame = frameBuffer.poll(POLL_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS);
            if (frame != null) {
                AxisLog.v(TAG, "READ_FRAME_FROM_QUEUE:" + (readCount) + ", TS:" + getSampleTimeInMicroseconds(frame) +
                        ", TYPE:" + (frame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO ? "AUDIO" : "VIDEO"));
                readCount++;
            }
            return frame;
        } catch (InterruptedException e) {
            AxisLog.logStackTrace();
            AxisLog.e(TAG, "No new frames for one second");
        }
        return null;
    }

    /**
     * Synchronized on the same lock as readFrameFromStream, so closing waits for a native read
     * that is in progress. It also sets isCancelled, which ends the producer loop.
     */
    public synchronized void closeStream() {
        AxisLog.d(TAG, "Closing stream.");
        isCancelled = true;
        isOpened = false;
        rtspClient.closeStream();
        AxisLog.d(TAG, "Closed stream.");
    }

    /**
     * Not synchronized, so it can run while a native read or open is blocked and make that call
     * return.
     */
    public void cancel() {
        AxisLog.d(TAG, "Cancelling.");
        isCancelled = true;
        rtspClient.cancel();
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public RtspStreamTimeInfo getStreamTimeInfo() {
        return videoStreamTimeInfo;
    }

    /**
     * Returns true while the producer should keep reading. A null native frame returns true and
     * nothing is queued. EOF and error frames are queued before returning false, so the consumer
     * still receives the EOF frame.
     */
    public boolean readFrameFromStreamIntoFrameBuffer() {
        MediaFrame frame = readFrameFromStream();
        if (frame == null) {
            // Try to read mode frames even if not a video frame
            AxisLog.v(TAG, "Non-video frame when read from stream. Ignoring.");
            return true;
        }
        try {
            frameBuffer.put(frame);
        } catch (InterruptedException e) {
            AxisLog.e(TAG, "Failed to add frame to frame buffer. Dropping it.");
        }
        if (frame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF) {
            AxisLog.d(TAG, "EOF reached.");
            return false;
        } else if (frame.getMediaStatus() == MediaFrame.MEDIASTATUS_UNKNOWN_ERROR) {
            AxisLog.e(TAG, "Unknown error occurred while streaming.");
            // The error is not reported once the extractor is cancelled, because failures during
            // shutdown are expected.
            if(errorListener != null && !isCancelled) {
                errorListener.onMediaExtractionError();
            }
            return false;
        }
        return true;
    }

    /**
     * Only drops queued frames. The native client and the producer thread are left as they are.
     */
    public void release() {
        frameBuffer.clear();
    }

    public void enableNativeDebug() {
        NativeRtspClient.nativeEnableDebug();
    }

    public void disableNativeDebug() {
        NativeRtspClient.nativeDisableDebug();
    }

    /**
     * Queried from the native client on the first call and cached after that.
     */
    public int[] getStreamResolution() {
        if(resolution == null) {
            resolution = rtspClient.getVideoResolution();
            AxisLog.d(TAG, "Stream resolution:" + resolution[0] + "," + resolution[1]);
        }
        return resolution;
    }

    public int getFramebufferSize() {
        return frameBuffer.size();
    }

    public String getVideoCodecName() {
        return videoCodecName;
    }

    /**
     * Parses the video stream's creation time in UTC into epoch milliseconds. The regex keeps the
     * first three of six fractional digits, so ".123456Z" becomes ".123Z" and is read as 123 ms
     * rather than 123456 ms. It returns -1 if the value is missing or cannot be parsed.
     */
    public long getCreationTime() {
        String creationTime = videoStreamTimeInfo.getCreationTime();
        if (creationTime != null) {
            final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);
            parser.setTimeZone(new SimpleTimeZone(0, "UTC"));
            try {
                Date date = parser.parse(creationTime.replaceFirst("(\\.\\d{3})\\d{3}Z$", "$1Z"));
                return date.getTime();
            } catch (ParseException e) {
                AxisLog.d("Could not parse creation time: " + creationTime, e);
            }
        }
        return -1;
    }

    /**
     * Synchronized with closeStream so that the native client is not closed during a read.
     * HTTP-style frame data is rewritten in place.
     */
    private synchronized MediaFrame readFrameFromStream() {
        MediaFrame frame = rtspClient.readFrame();
        byte[] frameData = frame != null ? frame.getFrameData() : null;
        if (frameData != null && HttpStreamHelper.isHttpStreamingFrame(frameData)) {
            // Convert the HTTP style NAL unit header to the RTSP form.
            HttpStreamHelper.convertHttpNaluToRtspNalu(frameData);
        }
        return frame;
    }

    private void loadVideoCodecConfigurationData() {
        // The raw bytes are replaced by the converted result on the next line, so the field only
        // ever holds the converted form.
        videoCodecConfigurationParameters = rtspClient.getVideoConfigurationData();

        // Attempt to convert the extra config data, if the codec is of HTTP type.
        videoCodecConfigurationParameters = HttpStreamConverter.attemptConvertVideoExtraData(videoCodecName, videoCodecConfigurationParameters);
    }

    private void loadAudioCodecConfigurationData() {
        // If the stream has no audio, extraAudioConfigData keeps its previous value.
        if(rtspClient.streamHasAudio()) {
            AxisLog.d(TAG, "stream has audio");
            extraAudioConfigData = rtspClient.getAudioConfigurationData();
        } else {
            AxisLog.d(TAG, "stream has no audio");
        }
    }

    /**
     * Each call creates and starts a new producer thread. The thread reads until EOF, an error or
     * cancellation, and then closes the stream itself.
     */
    void startReadingFramesFromStream() {
        frameProducer = new Runnable() {
            @Override public void run() {
                int frameCount = 0;
                AxisLog.d(TAG, "PLAY started");
                boolean haveMoreFrames = true;
                while (haveMoreFrames && !isCancelled) {
                    haveMoreFrames = readFrameFromStreamIntoFrameBuffer();
                    AxisLog.v(TAG, "FRAME_QUEUED_FFMPEG: " + (frameCount));
                    frameCount++;

                    // Give other threads, such as a cancel() call, a chance to run.
                    Thread.yield();
                }
                // Close the stream once reading has stopped.
                closeStream();
                AxisLog.d(TAG, "Read " + frameCount  + " frames");
            }
        };
        Thread frameProducerThread = new Thread(frameProducer);
        frameProducerThread.setName("FrameProducer");
        frameProducerThread.start();
    }


    /**
     * Implemented by the owner, which is notified when the stream reports an unknown error and the
     * extractor is not cancelled.
     */
    protected interface MediaExtractorErrorListener
    {
        void onMediaExtractionError();
    }

}
