/*
 * Handles the log-out confirmation dialog for the current site. On the positive button it removes
 * the site's stored password. If that works, it deletes the site's runtime camera rows on a
 * background Bolts task, opens the sites screen and finishes the activity. If it fails, it logs
 * the error and shows an error dialog.
 */
package com.dortedex.acc.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import bolts.Task;

import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.concurrent.Callable;

public class LogOutHandler implements DialogInterface.OnClickListener {
    private Activity activity;

    public LogOutHandler(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthPrefsHelper authPrefsHelper = new AuthPrefsHelper(activity);

        // Don't continue if current site is invalid
        String currentSiteId = authPrefsHelper.getCurrentSiteId();
        // Checked before the button type, so with no current site no button does anything.
        if (authPrefsHelper.isEmpty(currentSiteId)) {
            return;
        }

        // Only the positive button acts; any other button leaves the stored state untouched.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            boolean removedSuccessfully = authPrefsHelper.removeSitePassword(currentSiteId);

            if (removedSuccessfully) {
                // Delete runtime camera entries in the background
                deleteRuntimeCameraEntriesForSiteAsync(currentSiteId);

                // Go to sites
                new IntentHelper().startSitesActivity(activity);
                // Finishing removes this activity from the back stack after the sites screen has
                // been started.
                activity.finish();
            } else {
                AxisLog.e("Failed to delete password for site: " + currentSiteId);
                showErrorDialog();
            }
        }
    }

    /**
     * Runs the camera lookup off the UI thread and passes each camera's local database id to
     * deleteAsync. An empty list deletes nothing.
     */
    private void deleteRuntimeCameraEntriesForSiteAsync(final String siteId) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                List<MyAxisCamera> myAxisCameraList = MyAxisCamera.getAll(siteId);
                RuntimeCameraDatabaseWriter databaseWriter = new
                        RuntimeCameraDatabaseWriter(activity.getContentResolver());
                for(MyAxisCamera camera : myAxisCameraList) {
                    databaseWriter.deleteAsync(camera.getLocalDatabaseId());
                }
                return null;
            }
        });
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.camera_overview_d_log_out_error_message)
            .setPositiveButton(R.string.app_ok, null)
            .show();
    }
}
