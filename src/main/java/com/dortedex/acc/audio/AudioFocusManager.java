package com.dortedex.acc.audio;

import android.media.AudioManager;

import com.dortedex.lib.log.AxisLog;

/**
 * Simple class for requesting and abandoning audio focus.
 */
public class AudioFocusManager {
    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    public AudioFocusManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    /**
     * Tries to acquire audio focus. Should at any time be followed by a call to {@link AudioFocusManager#abandonFocus()}.
     */
    public boolean requestFocus() {
        // A new listener replaces any earlier one on each call. abandonFocus must pass this same
        // instance, because the platform matches an abandon to its request by listener.
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus changes are only logged.
                AxisLog.v("Audio focus change: " + focusChange);
            }
        };

        // Request transient focus
        int grantFocusResponse = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success; any other result returns false.
        final boolean gainedFocus = grantFocusResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (gainedFocus) {
            AxisLog.i("Obtained audio focus");
        } else {
            AxisLog.w("Failed to obtain audio focus");
        }

        return gainedFocus;
    }

    /**
     * Abandons audio focus. Do not call before previously calling {@link AudioFocusManager#requestFocus()} to obtain the audio focus.
     */
    public void abandonFocus() {
        if (audioFocusChangeListener == null) {
            AxisLog.d("No audio focus changed listener to report a change to.");
            return;
        }

        int abandonFocusResponse = audioManager.abandonAudioFocus(audioFocusChangeListener);
        final boolean abandonedFocus = abandonFocusResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (abandonedFocus) {
            AxisLog.i("Audio focus abandoned");
        } else {
            AxisLog.w("Failed to abandon audio focus");
        }

        // Clearing the listener makes a repeated abandonFocus call a logged no-op.
        audioFocusChangeListener = null;
    }
}
