/*
 * Supplies the subtitle text and enabled state for the video quality entry. It formats resolution
 * and frame-rate subtitles from the stream profile row delivered by loader id 4, and it
 * re-evaluates every binding whenever the scheduler notifies. cleanup detaches it from the
 * scheduler.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.content.Context;
import android.database.Cursor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableField;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;

import java.util.Observable;
import java.util.Observer;

public class VideoQualityItemViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {

    /**
     * String resources used as format templates, each filled with a single argument.
     */
    private final static
    int RESOLUTION_SUBTITLE_TEMPLATE = R.string.camera_configuration_video_quality_subtitle_resolution;
    private final static
    int FPS_SUBTITLE_TEMPLATE = R.string.camera_configuration_video_quality_subtitle_fps;

    private final Context context;
    private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;

    /**
     * Public so the layout can bind to them; they stay empty until a usable cursor arrives.
     */
    public ObservableField<String> currentResolutionSubtitle = new ObservableField<>();
    public ObservableField<String> currentFpsSubtitle = new ObservableField<>();

    public VideoQualityItemViewModel(Context context,
                                     CameraConfigurationRequestScheduler configurationRequestScheduler) {
        this.context = context;
        this.cameraConfigurationRequestScheduler = configurationRequestScheduler;

        // The scheduler keeps a reference to this observer until cleanup removes it.
        configurationRequestScheduler.addObserver(modelObserver);
    }

    public void cleanup() {
        cameraConfigurationRequestScheduler.deleteObserver(modelObserver);
    }

    @Bindable
    public boolean isViewEnabled() {
        // The entry stays disabled while the scheduler reports any update in progress.
        return !cameraConfigurationRequestScheduler.isUpdating();
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {

        // Loader id 4 delivers the stream profile
        if (id != 4 ||
                cursor == null ||
                cursor.isClosed() ||
                !cursor.moveToFirst()) {

            // Other loader ids and closed or empty cursors leave the subtitles as they were.
            return;
        }

        StreamProfileDatabaseReader streamProfileDatabaseReader = new StreamProfileDatabaseReader();
        StreamProfileDb streamProfileDb = streamProfileDatabaseReader.cursorToStreamProfileDb(cursor);

        // Only the first row is read.
        updateSubtitles(streamProfileDb.getResolutionString(), streamProfileDb.getFps());
    }

    private void updateSubtitles(String resolution, int fps) {

        int maximizedFps = context.getResources().getInteger(R.integer.no_limit_fps);
        String maximizedFpsString = context.getString(R.string.camera_configuration_fps_maximized);
        // A frame rate equal to the no-limit resource value is shown as the "maximized" text
        // rather than as a number.
        String fpsString = fps == maximizedFps ? maximizedFpsString : String.valueOf(fps);

        String resolutionSubTitle = context.getString(RESOLUTION_SUBTITLE_TEMPLATE, resolution);
        currentResolutionSubtitle.set(resolutionSubTitle);
        String fpsSubTitle = context.getString(FPS_SUBTITLE_TEMPLATE, fpsString);
        currentFpsSubtitle.set(fpsSubTitle);
    }

    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // notifyChange makes data binding re-query every bindable getter, including
            // isViewEnabled.
            notifyChange();
        }
    };

}
