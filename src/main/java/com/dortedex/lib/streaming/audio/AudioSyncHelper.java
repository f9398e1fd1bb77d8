/*
 * Keeps process-wide static state for lining up audio with video. The listener returned by
 * getFirstFrameListener stores the first audio and first video timestamps. Whichever of the two
 * arrives second triggers a comparison, and the registered AudioSyncListener is notified when
 * audio starts too late. resetFrameInfo clears the stored frames between streams so stale values
 * are not compared. The waiting-for-audio and has-audio-stream flags are plain setters and
 * getters, and startBufferingTimeout clears the waiting flag through a timed task.
 */
package com.dortedex.lib.streaming.audio;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.TimeoutTask;

public class AudioSyncHelper {
    /**
     * Threshold compared directly against the difference of the two raw first-frame timestamps; no
     * unit conversion is applied to either side.
     */
    private static final long AUDIO_OUT_OF_SYNC_TS = 250L * 1000 * 1000 * 1000;
    private static final int BUFFERING_TIMEOUT_MILLIS = 5000;

    private static volatile long firstAudioFrame;
    private static volatile long firstVideoFrame;
    private static volatile boolean hasFirstAudioFrame;
    private static volatile boolean hasFirstVideoFrame;
    private static boolean hasAudioStream;
    private static volatile boolean isWaitingForAudio;

    private static AudioSyncListener audioSyncListener;

    /**
     * Both callbacks store their value and then run the same check, so nothing is reported until
     * both timestamps are present. A repeat call without resetFrameInfo overwrites the stored
     * timestamp and checks again.
     */
    private static FirstFrameListener firstFrameListener = new FirstFrameListener() {
        @Override
        public void onGotFirstAudioFrame(long frameTs) {
            firstAudioFrame = frameTs;
            hasFirstAudioFrame = true;
            if (isAudioOutOfSync()) {
                if (audioSyncListener != null) {
                    audioSyncListener.onAudioIsOutOfSync();
                } else {
                    AxisLog.d("AudioSyncListener is null. No one will never know that audio is out of sync now...");
                }
            }
        }

        @Override
        public void onGotFirstVideoFrame(long frameTs) {
            firstVideoFrame = frameTs;
            hasFirstVideoFrame = true;
            if (isAudioOutOfSync()) {
                if (audioSyncListener != null) {
                    audioSyncListener.onAudioIsOutOfSync();
                } else {
                    AxisLog.d("AudioSyncListener is null. No one will never know that audio is out of sync now...");
                }
            }
        }
    };

    public interface AudioSyncListener {
        void onAudioIsOutOfSync();
    }

    public interface FirstFrameListener {
        void onGotFirstAudioFrame(long frameTs);
        void onGotFirstVideoFrame(long frameTs);
    }

    public static void setAudioSyncListener(AudioSyncListener audioSyncListener) {
        AudioSyncHelper.audioSyncListener = audioSyncListener;
    }

    public static boolean isWaitingForAudio() {
        return isWaitingForAudio;
    }

    public static void setWaitForAudio(boolean wait) {
        AudioSyncHelper.isWaitingForAudio = wait;
    }

    public static void setHasAudioStream(boolean audio) {
        AudioSyncHelper.hasAudioStream = audio;
    }

    public static boolean hasAudioStream() {
        return hasAudioStream;
    }

    /**
     * Each call hands TimeoutTask a new task that sets isWaitingForAudio back to false with
     * BUFFERING_TIMEOUT_MILLIS. Nothing here cancels an earlier task, so several calls give
     * several independent tasks.
     */
    public static void startBufferingTimeout() {
        new TimeoutTask("AudioSyncTimeoutTask", new Runnable() {
            @Override
            public void run() {
                AudioSyncHelper.setWaitForAudio(false);
            }
        }, BUFFERING_TIMEOUT_MILLIS).start();
    }

    public static FirstFrameListener getFirstFrameListener() {
        return firstFrameListener;
    }

    /**
     * With both flags cleared, isAudioOutOfSync returns false until a new first audio frame and a
     * new first video frame have both been recorded.
     */
    public static void resetFrameInfo() {
        firstVideoFrame = 0;
        hasFirstVideoFrame = false;
        firstAudioFrame = 0;
        hasFirstAudioFrame = false;
    }

    private static boolean isAudioOutOfSync() {
        if (hasFirstVideoFrame && hasFirstAudioFrame) {
            long diff = firstAudioFrame - firstVideoFrame;
            AxisLog.d("Audio-video diff: " + diff);
            AxisLog.d("Audio-video video: " + firstVideoFrame);
            AxisLog.d("Audio-video audio: " + firstAudioFrame);
            // Only a positive difference counts, meaning audio starts later than video by more
            // than the threshold. For example, video at 1000 and audio at 900 give a diff of -100,
            // which returns false however large the gap.
            if (firstAudioFrame - firstVideoFrame > AUDIO_OUT_OF_SYNC_TS) {
                AxisLog.w("Audio is to much out of sync. Do something!!");
                return true;
            }
        }
        return false;
    }

}
