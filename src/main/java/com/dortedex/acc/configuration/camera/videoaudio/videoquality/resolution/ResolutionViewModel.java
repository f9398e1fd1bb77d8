/*
 * Lets the user pick a video resolution for one video source from a spinner and passes each pick
 * to the video quality sender. Two loader results feed it: the stream profile cursor gives the
 * currently stored resolution and profile id, and the camera parameter cursor gives the
 * resolutions offered, which are filtered, sorted largest first and shown by display name.
 * updateSpinner runs after either loader and only acts once both have arrived. The selection is
 * applied with no listener attached and the listener is attached afterwards, so only real user
 * choices reach the sender. cleanup must be called to detach the observer registered on the sender
 * in the constructor.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableField;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationSender;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.resolution.ResolutionFilter;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileDb;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ResolutionViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {
    private long streamProfileBaseId;

    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableField<ArrayAdapter> spinnerAdapter = new ObservableField<>();
    private final SpinnerListener spinnerListener = new SpinnerListener();

    private final DeviceParamDatabaseReader paramDatabaseReader;
    private final VideoQualityConfigurationSender videoQualityConfigurationSender;

    private final int videoSourceIndex;
    private final AppCompatSpinner spinner;

    private StreamProfileDb streamProfile;

    /**
     * Maps a display name back to its resolution, so a spinner position can be turned into width
     * and height; rebuilt on every parameter load.
     */
    private Map<String, Resolution> displayNamesToResolutions;

    /**
     * Holds the display names in the same order as the adapter, so a spinner position is also an
     * index into this list; the field is replaced on each parameter load while the adapter is
     * refilled from it.
     */
    List<String> resolutionNames = new ArrayList<>();

    public ResolutionViewModel(Context context, VideoQualityConfigurationSender videoQualityConfigurationSender,
                               int videoSourceIndex, AppCompatSpinner spinner) {
        this.paramDatabaseReader = new DeviceParamDatabaseReader(context.getContentResolver());
        this.videoQualityConfigurationSender = videoQualityConfigurationSender;
        // Each change on the sender re-evaluates the bindable enabled state through modelObserver.
        this.videoQualityConfigurationSender.addObserver(modelObserver);
        this.videoSourceIndex = videoSourceIndex;
        title.set(context.getString(R.string.camera_configuration_resolution_title));
        spinnerAdapter.set(new ArrayAdapter<>(context, R.layout.spinner_row, R.id.row_text, resolutionNames));
        this.spinner = spinner;
    }

    /**
     * Removes the observer added in the constructor; without it the sender keeps notifying this
     * view model after its view is gone.
     */
    public void cleanup() {
        videoQualityConfigurationSender.deleteObserver(modelObserver);
    }

    @Override
    public void updateCursor(int loaderId, Cursor cursor) {
        switch (loaderId) {
            case 4: // streaming profile loader
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    AxisLog.d("STREAMING_PROFILE_LOADER");
                    cursor.moveToFirst();
                    // The row id is kept so a later user selection is written back to this same
                    // stream profile.
                    streamProfileBaseId = cursor.getLong(cursor.getColumnIndex("_id"));
                    streamProfile = new StreamProfileDatabaseReader().cursorToStreamProfileDb(cursor);
                    updateSpinner();
                }
                break;
            case 5: // camera parameter loader
                if (cursor != null && !cursor.isClosed()) {
                    AxisLog.d("CAMERA_PARAMETER_LOADER");
                    Map<String, String> params = paramDatabaseReader.paramCursorToMap(cursor);
                    Map<Resolution, String> resolutionsToDisplayNames =
                            ResolutionParser.parseResolutions(params, videoSourceIndex);
                    // Built from the unfiltered map, so every parsed name can be looked up,
                    // including ones the filter drops.
                    displayNamesToResolutions = reverseMap(resolutionsToDisplayNames);
                    Set<Resolution> filteredResolutions =
                            ResolutionFilter.filterHighResolutions(resolutionsToDisplayNames.keySet());
                    List<Resolution> sortedResolutions = sortResolutions(filteredResolutions);
                    resolutionNames = getResolutionDisplayNames(resolutionsToDisplayNames, sortedResolutions);
                    // The adapter is cleared and refilled instead of replaced, so the instance
                    // bound through spinnerAdapter stays the same.
                    spinnerAdapter.get().clear();
                    spinnerAdapter.get().addAll(resolutionNames);
                    spinnerAdapter.get().notifyDataSetChanged();
                    // Whichever of the two loaders finishes second gets the selection applied,
                    // since updateSpinner waits for both.
                    updateSpinner();
                }
                break;
            default:
                AxisLog.d("Ignoring loaderId: " + loaderId);
                break;
        }
    }

    private List<Resolution> sortResolutions(Set<Resolution> filteredResolutions) {
        List<Resolution> resolutions = new ArrayList<>(filteredResolutions);
        // Reversing the area comparator puts the largest frame first: 1920x1080 (2073600 pixels)
        // sorts ahead of 1280x720 (921600 pixels); equal areas keep no defined order between them.
        Collections.sort(resolutions, Collections.reverseOrder(new Comparator<Resolution>() {
            @Override
            public int compare(Resolution lhs, Resolution rhs) {
                return (lhs.getHeight() * lhs.getWidth()) - (rhs.getHeight() * rhs.getWidth());
            }
        }));
        return resolutions;
    }

    private List<String> getResolutionDisplayNames(Map<Resolution, String> resolutionsToDisplayNames,
                                                   List<Resolution> resolutions) {
        List<String> sortedDisplayNames = new ArrayList<>();
        for (Resolution resolution : resolutions) {
            sortedDisplayNames.add(resolutionsToDisplayNames.get(resolution));
        }
        return sortedDisplayNames;
    }

    private void updateSpinner() {
        // Does nothing until a stream profile has loaded and at least one resolution name is
        // known.
        if (streamProfile != null && !resolutionNames.isEmpty()) {
            String resolutionString = streamProfile.getResolutionString();
            // The stored resolution is reported to the sender as the starting value on every call,
            // whether or not the spinner moves.
            videoQualityConfigurationSender.setInitialResolution(resolutionString);
            final int position = getPositionForResolution(resolutionString);
            // A result of -1 means the stored resolution is not among the listed names, for
            // example after filtering, and the spinner is left where it is.
            if (position != spinner.getSelectedItemPosition() && position != -1) {
                AxisLog.v("Need to update selection from " + spinner.getSelectedItemPosition()
                        + " to " + position);
                // Need to post the events to the spinner to make sure we are doing things in the
                // correct order.
                spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        AxisLog.v("setSelection: " + position);
                        spinner.setOnItemSelectedListener(null);
                        spinner.setSelection(position, true);
                    }
                });
            }
            // Runs after any selection runnable in the same queue. The stored selection is
            // therefore applied with no listener attached and is not sent back as a user
            // change. Posted also when the selection already matches (the parameter loader
            // finished first), or the user's choices would never be reported.
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    AxisLog.v("Setting spinner listener");
                    spinner.setOnItemSelectedListener(spinnerListener);
                }
            });
        }
    }

    @Bindable
    public boolean isViewEnabled() {
        // The resolution control is disabled while the sender reports an update in progress.
        return !videoQualityConfigurationSender.isUpdating();
    }

    private int getPositionForResolution(String resolution) {
        // Matches the stored resolution string against the display names exactly; returns -1 when
        // it is absent.
        return resolutionNames.indexOf(resolution);
    }

    private class SpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the name at the clicked position, then its resolution, and sends the name,
            // height and width together with the profile id of the loaded stream profile.
            String resolutionName = resolutionNames.get(position);
            Resolution resolution = displayNamesToResolutions.get(resolutionName);
            // Values describing the selected resolution
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("resolution_string", resolutionName);
            contentValues.put("resolution_height", resolution.getHeight());
            contentValues.put("resolution_width", resolution.getWidth());
            videoQualityConfigurationSender.setResolution(resolutionName, contentValues, streamProfileBaseId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            notifyPropertyChanged(44);
        }
    };

    /**
     * Swaps keys and values; if two keys share one value, only the pair visited last survives in
     * the result.
     */
    private static <S, T> Map<T, S> reverseMap(Map<S, T> mapToReverse) {
        Map<T, S> reversedMap = new HashMap<>(mapToReverse.size());
        for (final Map.Entry<S, T> currentEntry : mapToReverse.entrySet()) {
            reversedMap.put(currentEntry.getValue(), currentEntry.getKey());
        }
        return reversedMap;
    }
}
