/*
 * Feeds compressed video frames into an Android MediaCodec decoder. Producers call addMediaFrame
 * to put frames into a bounded queue. clientPlay polls that queue and passes each frame to
 * decodeVideo, which obtains a decoder input buffer, copies the frame into it and submits it
 * through decodeFrame. clientSetup must run before clientPlay: it starts the VideoRenderingClient
 * and fetches the input buffer array that decodeVideo indexes. The state in eof, isConfigDataSet,
 * useNextInputBuffer and inputBufferIndex carries over from one decodeVideo call to the next.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.MediaCodecConfigurator;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.data.FrameStepInfoType;
import com.dortedex.lib.streaming.data.MediaFrameInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaFormatFactory;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Class for queuing frames for video decoding.
 */
public class VideoSubmitterClient extends AbstractStreamClient {

    /**
     * Bounds both the poll in clientPlay and the offer in addMediaFrame, so neither blocks longer
     * than 40 ms before its loop or caller can react.
     */
    private static final int TIMEOUT_QUEUE_MILLIS = 40;

    private static final String TAG = VideoSubmitterClient.class.getSimpleName();

    private static final int VIDEO_SUBMIT_QUEUE_SIZE = 400;
    /**
     * Half the capacity, 200 frames. Once the queue holds more than this, addMediaFrame stops
     * video from waiting for audio, so that the queue drains instead of filling up.
     */
    private static final int VIDEO_QUEUE_SIZE_MARGIN = VIDEO_SUBMIT_QUEUE_SIZE / 2;

    private VideoDecoder videoDecoder;

    /**
     * Holds the result of dequeueInputBuffer, where -1 means no buffer came free in time. It is
     * kept across decodeVideo calls, so a buffer that was dequeued but left unfilled is reused.
     */
    private int inputBufferIndex = -1;
    private ByteBuffer[] inputBuffers;
    /**
     * False after a frame was skipped without submitting its buffer, so the next pass fills the
     * same inputBufferIndex instead of dequeuing another.
     */
    private boolean useNextInputBuffer = true;
    private boolean eof = false;
    private VideoRenderingClient videoRenderingClient;
    private boolean isConfigDataSet = false;
    private FFmpegMediaExtractor mediaExtractor;
    private boolean firstFrameSubmitted;

    /**
     * Byte length of the last frame that had data; a frame without data reuses this value.
     */
    private int sampleSize = -1;
    private BlockingQueue<MediaFrame> mediaFrameQueue = new ArrayBlockingQueue<>(VIDEO_SUBMIT_QUEUE_SIZE);

    /**
     * Kept here so that a rendering client created later by clientSetup starts at the current
     * speed.
     */
    private float playbackSpeed = 1.0f;

    public VideoSubmitterClient(VideoController videoController, VideoDecoder videoDecoder, StreamRequest request, FFmpegMediaExtractor mediaExtractor) {
        super(videoController, request, VideoController.ThreadClient.VIDEO_SUBMITTER_CLIENT);
        this.mediaExtractor = mediaExtractor;
        this.videoDecoder = videoDecoder;
    }

    @Override
    protected void clientSetup() {
        // When already stopping, the extractor is cancelled and no rendering client is created.
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        this.videoRenderingClient =
                new VideoRenderingClient(videoController, videoDecoder, request, mediaExtractor.getCreationTime());
        videoRenderingClient.setPlaybackSpeed(playbackSpeed);
        AxisLog.d(TAG, "Starting rendering thread!");
        videoRenderingClient.start();

        // The input buffer array is fetched once. If the codec is in the wrong state, an error is
        // reported, the extractor is cancelled and inputBuffers stays unset.
        try {
            inputBuffers = videoDecoder.getDecoder().getInputBuffers();
        } catch (IllegalStateException e) {
            AxisLog.d(TAG, "Failed to get input buffers . " + e.getMessage());
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            mediaExtractor.cancel();
        }
    }

    @Override
    protected void clientPlay() {
        decodingTimeoutTask.start();
        // Runs until an EOF frame has been submitted or the controller stops.
        while (!eof && !videoController.isStopping()) {
            // While video waits for audio, this spins without blocking. addMediaFrame clears the
            // wait once more than 200 frames are queued.
            if (AudioSyncHelper.isWaitingForAudio()) {
                AxisLog.v(TAG, "Video is waiting for audio!");
                continue;
            }

            MediaFrame mMediaFrame;
            try {

                // take stalls, and we might still need to check if video is playing..

                AxisLog.v(TAG, "Before poll() video submitter queue size: " + mediaFrameQueue.size());

                // The timed poll makes sure the stop state is checked again at least every 40 ms;
                // null means no frame arrived in time.
                mMediaFrame = mediaFrameQueue.poll(TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
                if (mMediaFrame == null) {
                    continue;
                }
            } catch (InterruptedException e) {
                continue;
            }

            AxisLog.v(TAG, "Decoding video frame.");

            decodeVideo(mMediaFrame);
            resetDecodingTimeoutTask();
        }
        stopDecodingTimeoutTask();
        AxisLog.d(TAG, "Submitted " + videoDecoder.getDecodedFrameCount() + " video frames.");
    }

    @Override
    protected void clientStop() {
        AxisLog.d(TAG, "Waiting for VideoRenderingClient to finish.");
        // Called before joining the renderer, so that clientStop waits for rendering to end before
        // the decoder is released.
        continueExecution(false);
        if (videoRenderingClient != null) {
            try {
                videoRenderingClient.join();
            } catch (InterruptedException e) {
                AxisLog.e("Unable to wait for VideoRenderingClient.");
            }
        }

        // The decoder is released only after the renderer has finished. It is then nulled, so
        // frameStepWithInfo ignores later steps.
        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }
    }

    @Override public void clientReset() {
        // Resetting firstFrameSubmitted makes the next frame with a nonzero timestamp report a
        // first video frame to AudioSyncHelper again.
        mediaFrameQueue.clear();
        firstFrameSubmitted = false;
        continueExecution(false);
    }

    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        if (videoRenderingClient != null) {
            videoRenderingClient.setPlaybackSpeed(playbackSpeed);
        }
    }

    @Override
    public void pauseStream() {
        isStreamPaused = true;

        if (videoRenderingClient != null) {
            videoRenderingClient.pauseStream();
        }
        // The timeout task is dropped here; resumeStream starts it again through
        // startDecodingTimeoutTask.
        stopDecodingTimeoutTask();
        decodingTimeoutTask = null;
    }

    @Override
    public void resumeStream() {
        continueExecution(true);

        if (videoRenderingClient != null) {
            videoRenderingClient.resumeStream();
        }
        startDecodingTimeoutTask();
    }

    @Override
    public void frameStepWithInfo(FrameStepInfo info) {
        if (videoDecoder == null) {
            AxisLog.w("Video decoder is null, ignoring frame step");
            return;
        }
        // Steps are ignored until the decoder has rendered the previous step's target frame.
        if (!videoDecoder.hasFrameRenderTargetBeenRendered()) {
            AxisLog.d("Ignore frame step because the target frame has not yet been rendered");
            return;
        }
        // For a backward step, the decoder first tries to step back through its history. If no
        // frame is found, the controller gets the timestamp spacing between history frames so that
        // it can request a new stream.
        if (info.getType() == FrameStepInfoType.Backward
                && !videoDecoder.stepBackward()) {
            AxisLog.d("No frame was found for backward step, requesting new stream");
            videoController.notifyNoFrameFoundForBackStep(videoDecoder.getTimestampDiffBetweenHistoryFrames());
            return;
        }

        if (videoRenderingClient != null) {
            videoRenderingClient.frameStepWithInfo(info);
        }
    }

    /**
     * Loops until the incoming frame is handled and the decoder has finished replaying its
     * history. When a pass gets no input buffer, newBufferAvailableInLastPass turns false, so the
     * next pass keeps the same frame and retries instead of moving on. For example, a dequeue
     * timeout during a replay means the popped history frame is retried on the next pass rather
     * than lost.
     */
    private void decodeVideo(MediaFrame frame) {

        boolean frameProcessed = false;
        boolean newBufferAvailableInLastPass = true;
        MediaFrame originalFrame = frame;
        MediaFrame currentFrame = frame;
        boolean frameIsFromInput = true;

        while (!frameProcessed || videoDecoder.isDecodingHistory()) {
            // While the decoder is replaying its history, frames come from there instead of the input
            if (videoDecoder.isDecodingHistory()) {
                frameIsFromInput = false;

                // A flush makes the next pass take a fresh frame from the history.
                if (videoDecoder.flushIfNeeded()) {
                    newBufferAvailableInLastPass = true;
                }

                if (newBufferAvailableInLastPass) {
                    currentFrame = videoDecoder.popNextInHistory();

                    // An empty pop restarts the loop, which then checks again whether the history
                    // replay is still running.
                    if (currentFrame == null) {
                        continue;
                    }
                }
            } else if (newBufferAvailableInLastPass) {
                frameIsFromInput = true;
                currentFrame = originalFrame;
            }

            if (useNextInputBuffer) {
                try {
                    inputBufferIndex = videoDecoder.getDecoder().dequeueInputBuffer(50000);
                    // timeout 50 ms..
                } catch (IllegalStateException e) {
                    videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                    AxisLog.d(TAG, "Video decoder crashed. Illegal state.");
                    return;

                }
            }

            if (inputBufferIndex != -1) {
                newBufferAvailableInLastPass = true;
                // Fill inputBuffers[inputBufferIndex] with valid data
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                inputBuffer.clear();

                if (videoController.isStopping()) {
                    mediaExtractor.cancel();
                    break;
                }
                // The media status doubles as the codec flags. An EOF status sets eof and still
                // submits the frame, while a status below OK ends decoding with a stream error.
                int flags = currentFrame.getMediaStatus();
                if (flags == MediaFrame.MEDIASTATUS_STREAM_EOF) {
                    AxisLog.d(TAG, "EOF reached.");
                    inputBuffer.clear();
                    eof = true;
                } else if (flags < MediaFrame.MEDIASTATUS_MEDIASTATE_OK) {
                    videoController.error(VideoController.Error.READING_STREAM);
                    AxisLog.d(TAG, "Error in stream:" + flags);
                    return;
                }

                if (currentFrame.getMediaType() == MediaFrame.MEDIATYPE_VIDEO) {
                    AxisLog.v(TAG, "VIDEO_FRAME:ts: " + currentFrame.getTimeStamp());
                }

                byte[] frameData = currentFrame.getFrameData();
                long sampleTime = mediaExtractor.getSampleTimeInMicroseconds(currentFrame);

                if (frameData != null) {

                    // Until the first key frame, frames are dropped. The dequeued buffer is kept
                    // for the next frame, and frameProcessed ends the loop for this input.
                    if (!isConfigDataSet) {
                        if (flags != MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                            videoController.sendWarning(VideoController.Warning.FIRST_I_FRAME_LOST);
                            // Frames before the first I-frame are skipped
                            AxisLog.d(TAG, "P-FRAME BEFORE I-FRAME, FLAG: " + flags);
                            useNextInputBuffer = false;
                            frameProcessed = true;
                            resetDecodingTimeoutTask();
                            continue;
                        }
                        AxisLog.d(TAG, "FIRST I-FRAME.");

                        // H.264 parameters are added to the first key frame only; later frames are
                        // submitted unchanged.
                        if (FFmpegMediaFormatFactory.H264_DECODER_NAME.equals(mediaExtractor.getVideoCodecName())) {
                            frameData = new MediaCodecConfigurator().addH264ParametersToFrameData(frameData,
                                                                                mediaExtractor.getVideoCodecConfigurationParameters());
                        }
                        isConfigDataSet = true;
                    }
                    try {
                        // The frame is copied from position 0, because the buffer was cleared
                        // above. A frame larger than the buffer's capacity overflows and is
                        // reported as a codec configuration error.
                        inputBuffer.put(frameData);
                    } catch (BufferOverflowException e) {
                        AxisLog.d(TAG, "Too large buffer read:" + frameData.length);
                        videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                        return;
                    }

                    sampleSize = frameData.length;
                }
                AxisLog.v(TAG, "Decoding, flags:" + flags);
                // On EOF, -1 is passed as the size, which decodeFrame treats as the end-of-stream
                // marker.
                decodeFrame(inputBufferIndex, eof ? -1 : sampleSize, flags, sampleTime);
                useNextInputBuffer = true;
                // Only frames from the input end the loop, are counted, and are added to the
                // history. Replayed history frames are submitted but not recorded again.
                if (frameIsFromInput) {
                    frameProcessed = true;

                    videoDecoder.increaseDecodedFrameCount();

                    if (videoDecoder.isKeepingDecodedHistory()) {
                        // Each history entry stores the frame, its decoded-frame count and whether
                        // it was a key frame.
                        videoDecoder.addMediaFrameToHistory(new MediaFrameInfo(currentFrame,
                                videoDecoder.getDecodedFrameCount(),
                                flags == MediaCodec.BUFFER_FLAG_KEY_FRAME));
                    }
                }

            } else {
                if (videoController.isStopping()) {
                    mediaExtractor.cancel();
                    break;
                }
                // With no buffer, the next pass retries the same frame.
                newBufferAvailableInLastPass = false;
                if (!isStreamPaused) {
                    AxisLog.v(TAG, "Failed to dequeue input buffer");
                }
            }
        }
    }

    /**
     * Returns whether the frame was queued within 40 ms. It returns false on a timeout or an
     * interrupt.
     */
    public boolean addMediaFrame(MediaFrame mediaFrame) {
        boolean queueSuccess;

        try {
            long timeStamp = mediaExtractor.getSampleTimeInMicroseconds(mediaFrame);

            // The first frame with a nonzero timestamp is reported to the audio sync listener
            // once, until clientReset clears the flag.
            if (!firstFrameSubmitted && timeStamp != 0) {
                AudioSyncHelper.getFirstFrameListener().onGotFirstVideoFrame(timeStamp);
                firstFrameSubmitted = true;
            }

            if (isStreamPaused) {
                queueSuccess = mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
            } else {
                AxisLog.v(TAG, "Before offer() video submitter queue size: " + mediaFrameQueue.size());
                queueSuccess = mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);

                // Checked after the offer. For example, at 201 queued frames the wait for audio is
                // switched off.
                if (mediaFrameQueue.size() > VIDEO_QUEUE_SIZE_MARGIN) {
                    AxisLog.v(TAG, "Video frame queue is nearly full, size: " + mediaFrameQueue.size());
                    AxisLog.v(TAG, "Video should no longer wait for Audio.");
                    AudioSyncHelper.setWaitForAudio(false);
                }
            }

        } catch (InterruptedException e) {
            queueSuccess = false;
        }
        return queueSuccess;
    }


    /**
     * For a sampleSize of -1, queueInputBuffer receives size 0, timestamp 0 and
     * BUFFER_FLAG_END_OF_STREAM. Otherwise it receives the real size, timestamp and flags.
     */
    private void decodeFrame(int inputBufferIndex, int sampleSize, int flags, long timeStamp) {
        // A sample size of -1 marks the EOF frame
        boolean eof = sampleSize == -1;

        if (eof) {
            AxisLog.d("Got the EOF frame.");
        }

        // While stopping, the buffer is not queued to the codec.
        if (!videoController.isStopping()) {
            try {
                videoDecoder.getDecoder().queueInputBuffer(inputBufferIndex, 0,
                                                           eof ? 0 : sampleSize, eof ? 0 : timeStamp,
                                                           eof ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : flags);
            }
            catch (IllegalStateException e) {
                // An IllegalStateException here means the codec was closed, so the controller is
                // stopped.
                AxisLog.e(TAG, "Mediacodec was closed in render thread.");
                videoController.stop();
            }
            AxisLog.v(TAG, "FRAME_INSERT_INTO_MEDIACODEC TS :" + timeStamp);
        } else {
            AxisLog.e(TAG, "Not in play state.");
        }
    }
}
