/*
 * Binds a seek bar for setting the frame rate by hand, mapping progress p to p + 1 fps. The row
 * from loader id 4 supplies the initial frame rate to the shared sender. Releasing the bar sends
 * the chosen frame rate to the sender as an edit. Each sender notification re-syncs the bar from
 * the effective frame rate. When that value equals the no-limit resource value, the bar is
 * disabled and parked at the maximum.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.SeekBar;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationSender;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;

import java.util.Observable;
import java.util.Observer;

public class FpsSliderViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {

    public ObservableField<String> title = new ObservableField<>("");
    public final ObservableInt seekbarProgress = new ObservableInt();
    public final ObservableInt seekbarSteps = new ObservableInt();
    public final ObservableBoolean seekbarEnabled = new ObservableBoolean();
    public final ObservableField<String> seekbarValueLabel = new ObservableField<>();

    private final VideoQualityConfigurationSender videoQualityConfigurationSender;
    /**
     * Resource values read once in the constructor.
     */
    private final int NO_LIMIT_FPS;
    private final int MAX_FPS;

    private final StreamProfileDatabaseReader streamProfileDatabaseReader;
    /**
     * Row id of the stream profile, taken from the loader and passed with each edit; it stays 0
     * until a usable cursor arrives.
     */
    private long streamProfileBaseId;

    public FpsSliderViewModel(Context context, VideoQualityConfigurationSender configurationSender) {
        this.videoQualityConfigurationSender = configurationSender;

        configurationSender.addObserver(modelObserver);

        title.set(context.getString(R.string.camera_configuration_fps_manual_title));
        // Example: with max_fps 30 the progress runs 0..29, which maps to 1..30 fps.
        seekbarSteps.set(context.getResources().getInteger(R.integer.max_fps) - 1);

        streamProfileDatabaseReader = new StreamProfileDatabaseReader();

        NO_LIMIT_FPS = context.getResources().getInteger(R.integer.no_limit_fps);
        MAX_FPS = context.getResources().getInteger(R.integer.max_fps);
    }

    public void cleanup() {
        videoQualityConfigurationSender.deleteObserver(modelObserver);
    }

    // Seek bar callbacks
    public void onValueChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only the label follows the drag; nothing reaches the sender until the touch stops.
        int fpsForSeekbarProgress = getFpsForSeekBarProgress(progress);
        seekbarValueLabel.set(String.valueOf(fpsForSeekbarProgress));
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        // Committing only on release sends one edit per drag instead of one per step.
        saveFpsValue();
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {

        switch (id) {

            // Loader id 4 delivers the stream profile
            case 4: {

                // A closed or empty cursor leaves the bar untouched.
                if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
                    break;
                }

                cursor.moveToFirst();
                streamProfileBaseId = cursor.getLong(cursor.getColumnIndex("_id"));

                StreamProfileDb streamProfileDb = streamProfileDatabaseReader.getStreamProfileDb(cursor);
                int fps = streamProfileDb.getFps();
                // setInitialFps notifies observers, so modelObserver also re-syncs the bar from
                // the effective frame rate, which is this value unless an edit is pending.
                videoQualityConfigurationSender.setInitialFps(fps);
                updateSeekbar(fps);

                break;
            }
        }
    }

    @Bindable
    public boolean isViewEnabled() {
        return !videoQualityConfigurationSender.isUpdating();
    }

    private void updateSeekbar(int fps) {

        // A no-limit frame rate clears the label and disables the bar, so the user can't move it
        // off the maximum.
        if (fps == NO_LIMIT_FPS) {
            seekbarValueLabel.set("");
            seekbarEnabled.set(false);
            seekbarProgress.set(getSeekBarProgressForFps(MAX_FPS));
        } else {
            seekbarEnabled.set(true);
            seekbarProgress.set(getSeekBarProgressForFps(fps));
            seekbarValueLabel.set(String.valueOf(fps));
        }
    }

    private void saveFpsValue() {

        ContentValues cv = new ContentValues(1);

        // Takes the frame rate from the bound progress field: progress 14 gives 15 fps.
        int fps = getFpsForSeekBarProgress(seekbarProgress.get());

        cv.put("fps", fps);

        // setFps notifies the sender's observers, including this one, which redraws the bar from
        // the new value.
        videoQualityConfigurationSender.setFps(fps, cv, streamProfileBaseId);
    }

    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Uses the effective value, which falls back to the initial frame rate when no edit is
            // set.
            int fps = videoQualityConfigurationSender.getFps();
            updateSeekbar(fps);

            notifyChange();
        }
    };

    // Convert seekbar progress value to fps value.
    private int getFpsForSeekBarProgress(int progress) {
        return progress + 1;
    }

    // Convert fps value to seekbar progress value.
    private int getSeekBarProgressForFps(int fps) {
        return fps - 1;
    }

}
