/*
 * Owns the MediaCodec that decodes video onto a Surface and keeps the bookkeeping for stepping
 * playback backwards. startAndWaitForDecoder blocks until setSurface supplies a surface, then
 * builds the format with FFmpegMediaFormatFactory and starts a new codec. When history is kept,
 * submitted frames go into a newest-first list of at most 100 entries. A back step runs in order:
 * stepBackward sets a flush flag and a target, flushIfNeeded flushes and picks a starting I-frame,
 * and popNextInHistory then feeds frames back while the render counters track the target. Locks
 * guard only the surface and the history list.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.data.MediaFrameInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaFormatFactory;
import com.dortedex.lib.streaming.internal.ffmpeg.InvalidCodecException;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.io.IOException;
import java.util.ArrayList;

public class VideoDecoder {
    private static final int NO_FRAME_INDEX = -1;
    private static final int VIDEO_SUBMIT_HISTORY_QUEUE_SIZE = 100;

    private int decodedFrameCount;
    /**
     * Frame index of the last rendered frame; a back step sets it to NO_FRAME_INDEX, and the
     * history search sets it to one below the chosen I-frame's index so the next increment lands
     * on that I-frame.
     */
    private int currentRenderingIndex;
    private int targetRenderFrameIndex;
    private boolean flushIsNeeded;
    private boolean isDecodingHistory;
    /**
     * Position in mediaFrameHistoryQueue of the next frame popNextInHistory returns; it counts
     * down toward 0, the newest entry.
     */
    private int currentHistoryIndex = NO_FRAME_INDEX;

    private Resolution resolution;
    private Surface surface;

    private boolean keepDecodedHistory;

    private MediaCodec mediaCodec;
    private final Object surfaceLock = new Object();
    private final Object mediaFrameHistoryQueueLock = new Object();

    private ArrayList<MediaFrameInfo> mediaFrameHistoryQueue =
            new ArrayList<>(VIDEO_SUBMIT_HISTORY_QUEUE_SIZE);


    public VideoDecoder(Resolution resolution, Surface surface) {
        this.resolution = resolution;
        this.surface = surface;
    }

    public VideoDecoder(Resolution resolution) {
        this(resolution, null);
    }

    public MediaCodec getDecoder() {
        return this.mediaCodec;
    }

    public void release() {
        AxisLog.d("Releasing video decoder.");

        if (mediaCodec != null) {
            AxisLog.d("Releasing media codec.");
            mediaCodec.release();
        }
    }

    /**
     * Uses the surface at once when present and clears any pending callback; otherwise registers a
     * callback that sets the surface later, waking a thread blocked in startAndWaitForDecoder.
     */
    public void setSurfaceProvider(final SurfaceProvider surfaceProvider) {
        if (surfaceProvider.getSurface() != null) {
            AxisLog.v("Surface was not null, setting it to the video decoder.");
            setSurface(surfaceProvider.getSurface());
            surfaceProvider.setSurfaceAvailableRunnable(null);
        } else {
            AxisLog.v("Surface was null, setting it after its ready.");
            surfaceProvider.setSurfaceAvailableRunnable(new Runnable() {
                @Override
                public void run() {
                    AxisLog.v("Surface is ready, setting it to the video decoder.");
                    setSurface(surfaceProvider.getSurface());
                }
            });
        }
    }

    public void startAndWaitForDecoder(FFmpegMediaExtractor mediaExtractor) throws InvalidCodecException, IllegalArgumentException, IllegalStateException, InterruptedException, IOException {
        synchronized (surfaceLock) {
            // A single wait: one notify from setSurface ends it, and the next check turns a
            // still-null surface into IllegalStateException.
            if (surface == null) {
                surfaceLock.wait();
            }
            if (surface == null) {
                AxisLog.e("The long awaited surface was null. Cancelling the stream");
                throw new IllegalStateException();
            }
        }

        // An earlier codec is released before a new decoder is created.
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }

        AxisLog.d("Creating decoder for " + mediaExtractor.getVideoCodecName());
        MediaFormat mediaFormat = new FFmpegMediaFormatFactory().createMediaFormat(mediaExtractor, resolution);
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        AxisLog.d("Create decoder for " + mime);
        // The codec stays in a local until configure succeeds, so a failed configure releases it
        // and leaves mediaCodec null.
        MediaCodec tempMediaCodec = MediaCodec.createDecoderByType(mime);
        try {
            tempMediaCodec.configure(mediaFormat, surface, null, 0);
        } catch (RuntimeException e) {
            tempMediaCodec.release();
            throw e;
        }

        AxisLog.d("Using decoder: " + tempMediaCodec.getCodecInfo().getName());

        AxisLog.d("Which supports types: ");
        String[] types = tempMediaCodec.getCodecInfo().getSupportedTypes();
        for (String type : types) {
            AxisLog.d(type);
        }

        mediaCodec = tempMediaCodec;
        mediaCodec.start();
    }

    public void setKeepDecodedHistory(boolean keep) {
        keepDecodedHistory = keep;
    }

    boolean isKeepingDecodedHistory() {
        return keepDecodedHistory;
    }

    /**
     * Request to reverse playback. If I-frame is found in the decoded history it will be
     * the next frame to render.
     *
     * @return true if back request was accepted otherwise false
     */
    boolean stepBackward() {
        int lastRenderedFrameIndex = currentRenderingIndex;

        // Index 0 or 1 leaves no earlier target. Example: after rendering index 5 the target
        // becomes 4, and the rendering index stays NO_FRAME_INDEX until flushIfNeeded finds an
        // I-frame.
        if (lastRenderedFrameIndex <= 1) {
            AxisLog.d("No more frames to back to, ignoring back step.");
            return false;
        }

        flushIsNeeded = true;
        isDecodingHistory = true;
        targetRenderFrameIndex = lastRenderedFrameIndex - 1;
        currentRenderingIndex = NO_FRAME_INDEX;

        return true;
    }

    /**
     * Returns the frame at currentHistoryIndex and steps toward newer frames. Example: with the
     * I-frame at position 3 it returns positions 3, 2, 1 and 0, the last call clearing
     * isDecodingHistory; a further call returns null.
     */
    MediaFrame popNextInHistory() {
        synchronized (mediaFrameHistoryQueueLock) {
            if (currentHistoryIndex != NO_FRAME_INDEX) {
                MediaFrameInfo mediaFrameInfo = mediaFrameHistoryQueue.get(currentHistoryIndex);
                currentHistoryIndex--;

                if (currentHistoryIndex <= NO_FRAME_INDEX) {
                    isDecodingHistory = false;
                }

                return mediaFrameInfo.getMediaFrame();
            }

            // no more history to decode
            isDecodingHistory = false;
            return null;
        }
    }

    boolean isFlushNeeded() {
        return flushIsNeeded;
    }

    /**
     * The flush discards frames queued before the back step, and only then is the start frame
     * searched; clearing the flag afterwards makes this return true once per back step.
     */
    boolean flushIfNeeded() {
        if (flushIsNeeded) {
            mediaCodec.flush();
            findHistoryTargetFrameIndex();
            flushIsNeeded = false;
            return true;
        }

        return false;
    }

    boolean isDecodingHistory() {
        return isDecodingHistory;
    }

    void increaseDecodedFrameCount() {
        decodedFrameCount++;
    }

    int getDecodedFrameCount() {
        return decodedFrameCount;
    }

    void increaseRenderedFrameCount() {
        currentRenderingIndex++;
    }

    /**
     * True when the next rendered frame is the target: with target 4 this holds from rendering
     * index 3, while hasFrameRenderTargetBeenRendered needs 4.
     */
    boolean isFrameRenderTargetReached() {
        return currentRenderingIndex + 1 >= targetRenderFrameIndex;
    }

    boolean hasFrameRenderTargetBeenRendered() {
        return currentRenderingIndex >= targetRenderFrameIndex;
    }

    void addMediaFrameToHistory(MediaFrameInfo mediaFrameInfo) {
        if (!keepDecodedHistory) {
            return;
        }

        synchronized (mediaFrameHistoryQueueLock) {
            // Insertion at 0 keeps the newest first, so removing the last entry drops the oldest.
            mediaFrameHistoryQueue.add(0, mediaFrameInfo);
            if (mediaFrameHistoryQueue.size() > VIDEO_SUBMIT_HISTORY_QUEUE_SIZE) {
                mediaFrameHistoryQueue.remove(mediaFrameHistoryQueue.size() - 1);
            }
        }
    }

    /**
     * Timestamp of the second-newest frame minus that of the newest; 0 with fewer than two frames.
     */
    long getTimestampDiffBetweenHistoryFrames() {
        synchronized (mediaFrameHistoryQueueLock) {
            if (mediaFrameHistoryQueue.size() >= 2) {
                return mediaFrameHistoryQueue.get(1).getMediaFrame().getTimeStamp() -
                        mediaFrameHistoryQueue.get(0).getMediaFrame().getTimeStamp();
            }
            return 0;
        }
    }

    private void setSurface(Surface surface) {
        synchronized (surfaceLock) {
            this.surface = surface;
            surfaceLock.notify();
        }
    }

    /**
     * Scans newest to oldest, so the first I-frame at or below the target is the newest usable
     * one. Example: target 4, frames 6 down to 0 at positions 0 to 6, I-frame at index 2: history
     * position 4, rendering index 1. With no match both become NO_FRAME_INDEX and the rendering
     * index -2.
     */
    private void findHistoryTargetFrameIndex() {
        synchronized (mediaFrameHistoryQueueLock) {

            int newHistoryIndex = NO_FRAME_INDEX;
            int newRenderingIndex = NO_FRAME_INDEX;

            for (int i = 0; i < mediaFrameHistoryQueue.size(); i++) {
                MediaFrameInfo info = mediaFrameHistoryQueue.get(i);
                if (info != null && info.getFrameIndex() <= targetRenderFrameIndex) {
                    if (info.isIFrame()) {
                        newHistoryIndex = i;
                        newRenderingIndex = info.getFrameIndex();
                        AxisLog.d("Found first I-frame for back step on index: " +
                                info.getFrameIndex() + " for target index: " + targetRenderFrameIndex);
                        break;
                    }
                }
            }

            currentHistoryIndex = newHistoryIndex;
            currentRenderingIndex = newRenderingIndex - 1;
        }
    }

}
