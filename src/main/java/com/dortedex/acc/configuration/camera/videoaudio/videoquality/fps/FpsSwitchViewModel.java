/*
 * Switch that maximizes the frame rate by writing the no-limit resource value as the frame rate.
 * Turning it on remembers the current effective frame rate. Turning it off restores the remembered
 * value, or 15 when none was remembered. The switch position comes from the stream profile row
 * delivered by loader id 4, and each toggle becomes a frame-rate edit on the shared sender.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.databinding.Bindable;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationSender;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.lib.log.AxisLog;

public class FpsSwitchViewModel extends SwitchViewModel implements CursorLoaderListener.CursorListener {

    private final VideoQualityConfigurationSender videoQualityConfigurationSender;

    private final int NO_LIMIT_FPS;

    private final StreamProfileDatabaseReader streamProfileDatabaseReader;
    private long streamProfileDatabaseId;

    /**
     * Frame rate in effect before maximizing, restored when the switch is turned off.
     */
    private int oldFpsValue = VideoQualityConfigurationSender.FPS_UNDEFINED;

    public FpsSwitchViewModel(Context context, VideoQualityConfigurationSender configurationSender) {
        // The base class gets the same scheduler the sender uses.
        super(configurationSender.getScheduler());

        videoQualityConfigurationSender = configurationSender;

        title.set(context.getString(R.string.camera_configuration_fps_maximize_title));
        switchEnabled.set(true);

        streamProfileDatabaseReader = new StreamProfileDatabaseReader();

        NO_LIMIT_FPS = context.getResources().getInteger(R.integer.no_limit_fps);
    }

    @Override
    public void switchToggledByUser(boolean switchChecked) {
        AxisLog.d("Switching frame rate maximization to: " + (switchChecked ? "on" : "off"));
        // The argument is ignored; saveFpsValue reads switchOn instead.
        saveFpsValue();
    }

    @Override
    public void iconTapped() {
        // iconTapped not supported
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {

        switch (id) {

            // Loader id 4 delivers the stream profile
            case 4: {

                if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
                    break;
                }

                cursor.moveToFirst();
                // Kept so later edits target this stream profile row; it stays 0 until a usable
                // cursor arrives.
                streamProfileDatabaseId = cursor.getLong(cursor.getColumnIndex("_id"));

                StreamProfileDb streamProfileDb = streamProfileDatabaseReader.getStreamProfileDb(cursor);

                // The switch shows on exactly when the stored frame rate equals the no-limit
                // value.
                boolean maximizeSwitchOn = streamProfileDb.getFps() == NO_LIMIT_FPS;
                switchOn.set(maximizeSwitchOn);
                switchVisible.set(true);

                break;
            }
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        // Always false, so this switch never shows a loading indicator.
        return false;
    }

    private void saveFpsValue() {

        int fps;

        if (switchOn.get()) {
            // Remembers the current frame rate before it is replaced: with 20 fps, turning on
            // stores 20 and turning off restores 20.
            setOldFpsValue();
        }

        if (switchOn.get()) {
            fps = NO_LIMIT_FPS;
        } else {
            // If the screen opened with maximize already on, nothing was remembered and this gives
            // 15.
            fps = getOldFpsValue();
        }

        ContentValues cv = new ContentValues();
        cv.put("fps", fps);

        videoQualityConfigurationSender.setFps(fps, cv, streamProfileDatabaseId);
    }

    private void setOldFpsValue() {
        oldFpsValue = videoQualityConfigurationSender.getFps();
    }

    private int getOldFpsValue() {

        // The 15 fallback is stored, so later restores keep returning it until a new value is
        // remembered.
        if (oldFpsValue == VideoQualityConfigurationSender.FPS_UNDEFINED) {
            oldFpsValue = 15;
        }
        return oldFpsValue;
    }

}
