/*
 * Shows the camera's name from loader 1's cursor and enables the view only while the configuration
 * scheduler is not updating. It observes the scheduler and calls notifyChange on each
 * notification, so every bindable getter, including isViewEnabled, is read again. cleanup must be
 * called to detach it.
 */
package com.dortedex.acc.configuration.camera.name;

import android.database.Cursor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableField;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;

import java.util.Observable;
import java.util.Observer;

public class CameraNameViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {

    public final ObservableField<String> cameraNameText = new ObservableField<>();

    private final CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;

    private final Observer modelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            notifyChange();
        }
    };

    public CameraNameViewModel(CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        this.cameraConfigurationRequestScheduler = cameraConfigurationRequestScheduler;
        cameraConfigurationRequestScheduler.addObserver(modelObserver);
    }

    /**
     * Detaches the observer; without this call the scheduler keeps a reference to this view model.
     */
    public void cleanup() {
        cameraConfigurationRequestScheduler.deleteObserver(modelObserver);
    }

    @Bindable
    public boolean isViewEnabled() {
        return !cameraConfigurationRequestScheduler.isUpdating();
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {
        switch (id) {
            case 1:
                updateCameraData(cursor);
                break;
            default:
                break;
        }
    }

    private void updateCameraData(Cursor cursor) {
        // Reads the name column of the first row; a null or empty cursor leaves the shown name as
        // it was.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            cameraNameText.set(name);
        }
    }
}
