/*
 * Drives a group header for video settings. When the camera row from loader 1 reports audio
 * support, it shows the audio row and the combined video-and-audio title; otherwise it hides the
 * row and uses the video-only title. The constructor starts in the unsupported state, and each
 * usable camera row recomputes both bound fields through updateFields.
 */
package com.dortedex.acc.configuration.camera.videoaudio;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.device.audio.AudioStatus;

public class VideoAudioGroupViewModel implements CursorLoaderListener.CursorListener {

    private static final int VIDEO_TITLE = R.string.camera_configuration_group_video;
    private static final int VIDEO_AUDIO_TITLE = R.string.camera_configuration_group_video_and_audio;

    /**
     * Bound visibility of the audio row; it stays GONE until a camera row shows support.
     */
    public ObservableInt audioVisibility = new ObservableInt(View.GONE);
    public ObservableField<String> title = new ObservableField<>();
    private final Context context;

    public VideoAudioGroupViewModel(Context context) {
        this.context = context;
        updateFields(false);
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {
        // Loader 1 delivers the camera row
        if (id == 1) {
            // A null, closed or empty cursor leaves both fields unchanged, so the last known state
            // stays on screen.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                int audioStatusColumnIndex = cursor.getColumnIndex("audio_status");
                AudioStatus audioStatus = AudioStatus.valueOf(cursor.getInt(audioStatusColumnIndex));

                // UNKNOWN and UNSUPPORTED both count as no audio; any other status, such as
                // ENABLED or DISABLED, shows the audio row.
                boolean isAudioSupported = audioStatus != AudioStatus.UNKNOWN &&
                        audioStatus != AudioStatus.UNSUPPORTED;

                updateFields(isAudioSupported);
            }
        }
    }

    /**
     * Sets visibility and title in one place so the two can never disagree.
     */
    private void updateFields(boolean isAudioSupported) {
        audioVisibility.set(isAudioSupported ? View.VISIBLE : View.GONE);
        int titleResId = isAudioSupported ? VIDEO_AUDIO_TITLE : VIDEO_TITLE;
        title.set(context.getString(titleResId));
    }
}
