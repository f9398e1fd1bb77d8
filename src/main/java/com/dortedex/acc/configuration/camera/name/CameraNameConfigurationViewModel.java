/*
 * Backs the camera name editor. It validates each edit and enables Save only for a name that has
 * changed, is not empty and has no invalid characters. On save it writes the trimmed name to the
 * camera row. Loader 1 supplies the camera row id, and loader 2 supplies the site row id and sync
 * status. The camera id must arrive before saving, or no database write happens. Saving also marks
 * an in-sync site as modified and starts a remote site sync.
 */
package com.dortedex.acc.configuration.camera.name;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.NameValidator;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.MyAxisCameraDatabaseWriter;
import com.dortedex.acc.database.SiteDatabaseWriter;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.EditTextErrorHandler;

import java.util.Collections;

public class CameraNameConfigurationViewModel extends BaseObservable implements CursorLoaderListener.CursorListener {

    /**
     * Marks the ids and the sync status as not yet loaded from a cursor; saving checks the camera
     * id against this value.
     */
    private static final int UNINITIALIZED_VALUE = -1;

    private String name;
    private long cameraBaseColumnId = UNINITIALIZED_VALUE;
    private long siteBaseColumnId = UNINITIALIZED_VALUE;
    private int siteSyncStatus = UNINITIALIZED_VALUE;

    private String emptyCameraNameString;
    private String invalidCharactersCameraNameString;

    private NameValidator cameraNameValidator;

    private final TwoBottomButtonsViewModel twoBottomButtonsViewModel;
    private final MyAxisCameraDatabaseWriter myAxisCameraDatabaseWriter;
    private final SiteDatabaseWriter siteDatabaseWriter;
    private final RemoteSitesManager remoteSitesManager;
    private EditTextErrorHandler editTextErrorHandler;

    /**
     * Takes its writers and sync manager from outside; the public constructor creates them from
     * the context.
     */
    CameraNameConfigurationViewModel(Context context,
                                     TwoBottomButtonsViewModel twoBottomButtonsViewModel,
                                     MyAxisCameraDatabaseWriter myAxisCameraDatabaseWriter,
                                     SiteDatabaseWriter siteDatabaseWriter,
                                     RemoteSitesManager remoteSitesManager,
                                     String name) {
        this.twoBottomButtonsViewModel = twoBottomButtonsViewModel;
        twoBottomButtonsViewModel.positiveButtonText.set(context.getString(R.string.app_save));
        twoBottomButtonsViewModel.negativeButtonText.set(context.getString(R.string.app_cancel));

        this.myAxisCameraDatabaseWriter = myAxisCameraDatabaseWriter;
        this.siteDatabaseWriter = siteDatabaseWriter;
        this.remoteSitesManager = remoteSitesManager;
        this.name = name;

        emptyCameraNameString = context.getString(R.string.camera_configuration_error_camera_name_empty);
        invalidCharactersCameraNameString = context.getString(R.string.camera_configuration_error_camera_name_invalid_characters);
        // The validator keeps the starting name, and isSameAsOriginal compares against it to
        // decide whether anything changed.
        cameraNameValidator = new NameValidator(name, Collections.emptyList());

        // No error handler is attached yet, so this only sets the Save button, which starts
        // disabled because the name is unchanged.
        updateUiComponents(name);
    }

    public CameraNameConfigurationViewModel(Context context,
                                            TwoBottomButtonsViewModel twoBottomButtonsViewModel,
                                            String name) {
        this(context, twoBottomButtonsViewModel, new MyAxisCameraDatabaseWriter(context.getContentResolver()),
                new SiteDatabaseWriter(context.getContentResolver()), new RemoteSitesManager(null, new TaskCancellation()), name);
    }

    @Override
    public void updateCursor(int id, Cursor cursor) {
        switch (id) {
            case 1:
                updateCameraData(cursor);
                break;
            case 2:
                updateSiteData(cursor);
                break;
            default:
                break;
        }
    }

    /**
     * Called on each text edit; validation runs on the new text before it becomes the stored name.
     */
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        String cameraName = text.toString();

        updateUiComponents(cameraName);

        setName(cameraName);
    }

    @Bindable
    public String getName() {
        return name;
    }

    void setEditTextErrorHandler(EditTextErrorHandler editTextErrorHandler) {
        this.editTextErrorHandler = editTextErrorHandler;
    }

    void saveConfigurationChangesAsync() {
        // Validation sees the untrimmed text, but surrounding spaces are dropped before writing,
        // so "  Lobby " is saved as "Lobby".
        String finalName = name.trim();
        saveConfigurationChangesToDbAsync(finalName);
        remoteSitesManager.syncSitesAsync();
    }

    private void setName(String name) {
        this.name = name;
        // data binding id of the "name" property
        notifyPropertyChanged(15);
    }

    private void saveConfigurationChangesToDbAsync(String finalName) {
        // Without a loaded camera row nothing is written to the database, though the caller still
        // starts the remote sync.
        if (cameraBaseColumnId != UNINITIALIZED_VALUE) {
            myAxisCameraDatabaseWriter.updateMyAxisCameraInDatabaseAsync(cameraBaseColumnId, "name", finalName);

            // An IN_SYNC site is switched to MODIFIED; sites in any other status keep their value.
            if (siteSyncStatus == Site.SyncStatus.IN_SYNC.getValue()) {
                siteDatabaseWriter.updateSiteInDatabaseAsync(
                        siteBaseColumnId, "sync_status", Site.SyncStatus.MODIFIED.getValue());
            }
        }
    }

    private void updateCameraData(Cursor myAxisCameraCursor) {
        // Takes the _ID of the first row; a null or empty cursor leaves the id unset.
        if (myAxisCameraCursor != null && myAxisCameraCursor.getCount() > 0) {
            myAxisCameraCursor.moveToFirst();
            cameraBaseColumnId = myAxisCameraCursor.getLong(myAxisCameraCursor.getColumnIndex(BaseColumns._ID));
        }
    }

    private void updateSiteData(Cursor siteCursor) {
        if (siteCursor != null && !siteCursor.isClosed()) {
            // moveToFirst returns false on an empty cursor, which leaves the site fields as they
            // were.
            if (siteCursor.moveToFirst()) {
                siteBaseColumnId = siteCursor.getLong(siteCursor.getColumnIndex(BaseColumns._ID));
                siteSyncStatus = siteCursor.getInt(siteCursor.getColumnIndex("sync_status"));
            }
        }
    }

    private void updateUiComponents(String cameraName) {
        // Example with starting name "Lobby": typing "Lobby" keeps Save disabled as unchanged, and
        // "" disables it and shows the empty-name error. "Lobby 2" enables Save if the validator
        // finds no invalid characters.
        boolean isEmpty = cameraNameValidator.isEmpty(cameraName);
        boolean hasInvalidCharacters = cameraNameValidator.containsInvalidCharacters(cameraName);
        boolean hasChanged = !cameraNameValidator.isSameAsOriginal(cameraName);

        // change buttons state
        boolean enableButtons = !isEmpty && !hasInvalidCharacters && hasChanged;
        twoBottomButtonsViewModel.positiveButtonEnabled.set(enableButtons);

        // show error
        if (editTextErrorHandler == null) {
            return;
        }

        // The empty-name error takes priority over the invalid-characters error, and a valid name
        // hides any error already shown.
        if (isEmpty) {
            editTextErrorHandler.showErrorTextAfterDelay(emptyCameraNameString);
        } else if (hasInvalidCharacters) {
            editTextErrorHandler.showErrorTextAfterDelay(invalidCharactersCameraNameString);
        } else {
            editTextErrorHandler.hideErrorText();
        }
    }
}
