/*
 * Runs the device-selection step of a setup wizard. It hosts a visible selection fragment and a
 * view-less discovery fragment, and passes discovery results, snapshot events and internet checks
 * from them to the selection fragment. The refresh menu item restarts discovery with a new
 * selection fragment. When the user continues, the chosen configurations are kept and a loader
 * runs disk requests for them. Once those finish, the activity either shows the tilt-orientation
 * step or returns the selection to its caller with RESULT_OK. The selected configurations survive
 * recreation through the saved instance state.
 */
package com.dortedex.acc.setup.wizard;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.acc.helpers.MenuItemLoadingAnimator;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.fragments.DiscoveryFragment;
import com.dortedex.acc.setup.wizard.fragments.SelectDevicesFragment;
import com.dortedex.acc.setup.wizard.fragments.SetTiltOrientationFragment;
import com.dortedex.acc.setup.wizard.fragments.SnapshotsFragment;
import com.dortedex.acc.setup.wizard.loaders.SdDiskInfoLoader;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.CellSizeChangeHandler;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SetupDevicesActivity extends BaseActivity implements SelectDevicesFragment.SelectDevicesListener,
        SnapshotsFragment.SnapshotsFragmentListener, DiscoveryFragment.SetupDiscoveryListener,
        SetTiltOrientationFragment.SetTiltOrientationListener {
    /**
     * Bundle key for selectedDeviceConfigs, written in onSaveInstanceState and read back in
     * onCreate after recreation.
     */
    private static final String SAVE_SELECTED_DEVICE_CONFIGURATIONS = "selectedDeviceConfigs";
    private static final String ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT";
    /**
     * One id used by initLoader, restartLoader and destroyLoader, so all three act on the same
     * disk loader.
     */
    private static final int DISK_LOADER_ID = 1;

    /**
     * Set in onCreate, either found again by tag after recreation or newly created; used for
     * isDiscovering checks.
     */
    private DiscoveryFragment discoveryFragment;
    /**
     * Set in onCreateOptionsMenu; showRefreshMenuItem, hideRefreshMenuItem and the animator
     * dereference it without checks, so they rely on the menu having been created.
     */
    private MenuItem refreshMenuItem;
    private MenuItemLoadingAnimator refreshAnimator;
    /**
     * Devices the user chose; read by the disk loader, the tilt-orientation check and the result
     * intent. Starts empty on a fresh launch.
     */
    private ArrayList<SetupDeviceConfiguration> selectedDeviceConfigs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CellSizeChangeHandler.setApplicationContext(AccApplication.getContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The display size in pixels is passed on every creation, so when a rotation recreates the
        // activity the handler gets the new width and height.
        CellSizeChangeHandler.updateLayoutSize(
                displayMetrics.widthPixels, displayMetrics.heightPixels);

        // A selection made before recreation is restored here, so the loader and the result still
        // use it.
        if (savedInstanceState != null) {
            selectedDeviceConfigs = savedInstanceState.getParcelableArrayList(
                    SAVE_SELECTED_DEVICE_CONFIGURATIONS);
        } else {
            selectedDeviceConfigs = new ArrayList<>();
        }

        // The fragment manager restores fragments after recreation; looking up the tag first keeps
        // a second selection fragment from being stacked on the restored one.
        if (getFragmentManager().findFragmentByTag("SETUP_DEVICES_FRAGMENT") == null) {
            SelectDevicesFragment selectDevicesFragment = new SelectDevicesFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, selectDevicesFragment,
                    "SETUP_DEVICES_FRAGMENT").commit();
        }

        // On a fresh start the discovery fragment gets the site password from the "password"
        // intent extra; a restored instance is only found again and keeps its own state.
        if ((discoveryFragment = (DiscoveryFragment) getFragmentManager().findFragmentByTag(
                "SETUP_DISCOVERY_FRAGMENT")) == null) {
            discoveryFragment = new DiscoveryFragment();
            String sitePassword = getIntent().getStringExtra("password");
            discoveryFragment.setSitePassword(sitePassword);
            getFragmentManager().beginTransaction().add(discoveryFragment, "SETUP_DISCOVERY_FRAGMENT").commit();
        }

        // initLoader reconnects to an existing disk loader after recreation or creates one through
        // onCreateLoader with null args; startDiskLoader later restarts it with startLoading set.
        getLoaderManager().initLoader(DISK_LOADER_ID, null, sdDiskLoaderListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_devices, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);

        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();

        // The refresh item is only shown while the user can still change the device selection.
        if (selectDevicesFragment.isUserSelectionEnabled()) {
            showRefreshMenuItem();
        }

        // If discovery is still running when the menu is built or rebuilt, the spinner on the
        // refresh item is resumed.
        refreshAnimator = new MenuItemLoadingAnimator(this, refreshMenuItem);

        if (discoveryFragment.isDiscovering()) {
            refreshAnimator.showLoadingAnimation();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is ignored while a discovery is running.
        if (item.getItemId() == R.id.menu_refresh && !discoveryFragment.isDiscovering()) {
            refreshDiscovery();
        }
        // Every item, refresh included, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)  {
        outState.putParcelableArrayList(SAVE_SELECTED_DEVICE_CONFIGURATIONS,
                selectedDeviceConfigs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Found by tag rather than through the field; every path that closes the activity, cancel
        // or result, stops a running discovery first.
        DiscoveryFragment discoveryFragment = (DiscoveryFragment) getFragmentManager()
                .findFragmentByTag("SETUP_DISCOVERY_FRAGMENT");
        if (discoveryFragment != null) {
            discoveryFragment.cancelDiscovery();
        }
        super.finish();
    }

    @Override
    public void onContinueWithSelectedDevices(SelectDevicesModel selectDevicesModel) {
        // Selection and refresh are turned off before the disk requests start, so discovery cannot
        // be restarted meanwhile. selectedDeviceConfigs must be set before startDiskLoader, since
        // onCreateLoader hands that list to SdDiskInfoLoader.
        showLoadingProgressForDiskRequests();
        hideRefreshMenuItem();
        refreshAnimator.hideLoadingAnimation();

        selectedDeviceConfigs = selectDevicesModel.getSelectedDevices();
        startDiskLoader();
    }

    @Override
    public void onSelectDevicesCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onUserSwitchedPage(List<UiVideoSource> deviceListForCurrentPage) {
        SnapshotsFragment snapshotsFragment = (SnapshotsFragment) getSupportFragmentManager()
                .findFragmentByTag("SNAPSHOTS_FRAGMENT");

        if (snapshotsFragment == null) {
            // Added with container id 0, so it has no view. commitNowAllowingStateLoss lets this run
            // even after state has been saved, and attaches the fragment before its downloads start.
            snapshotsFragment = new SnapshotsFragment();
            getSupportFragmentManager().beginTransaction().add(0, snapshotsFragment, "SNAPSHOTS_FRAGMENT")
                    .commitNowAllowingStateLoss();
        }

        // Downloads for the page the user left are cancelled before the new page's downloads
        // begin.
        snapshotsFragment.cancel();
        snapshotsFragment.downloadSnapshotsAsync(deviceListForCurrentPage, false);
    }

    @Override
    public void onSnapshotSavedToFile() {
        // The selection fragment may not be found by tag; the update is skipped when it is null.
        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();
        if (selectDevicesFragment != null) {
            selectDevicesFragment.updateUiWithNewSnapshots();
        }
    }

    @Override
    public void onDiscoveryDone(List<SetupDeviceConfiguration> setupDeviceConfigurations) {
        refreshAnimator.hideLoadingAnimation();
        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();
        if (selectDevicesFragment != null) {
            selectDevicesFragment.updateDiscoveredDevices(setupDeviceConfigurations);
        }
    }

    @Override
    public void onNvrLoginFailed(List<MulticastDnsServiceInfo> listOfFailedNvrs) {
        // An empty list shows no dialog. Otherwise each failed NVR adds one line ending in a
        // newline, so two failures give two lines in a single OK dialog.
        if (listOfFailedNvrs.isEmpty()) {
            return;
        }

        StringBuilder errorText = new StringBuilder();
        for (MulticastDnsServiceInfo nvrDevice : listOfFailedNvrs) {
            errorText
                    .append(getString(R.string.error_nvr_login_failed, nvrDevice.getName())).append("\n");
        }

        OkDialogFragment.showDialog(getString(R.string.app_d_error_title),
                errorText.toString(), ERROR_FRAGMENT_TAG, getFragmentManager());
    }

    @Override
    public void onInternetAccessVerified(boolean hasInternetAccess) {
        SelectDevicesFragment fragment = getSelectDevicesFragment();
        if (fragment != null) {
            fragment.updateModelWithInternetAccessVerification(hasInternetAccess);
        }
    }

    @Override
    public void onTiltOrientationSet() {
        returnToSummaryViewWithSelectedDevices();
    }

    @Override
    public void onBackPressed() {
        // Back while the tilt step is visible undoes that step instead of leaving the activity.
        Fragment orientationFragment = getFragmentManager().findFragmentByTag("SET_TILT_ORIENTATION_FRAGMENT");

        if (orientationFragment != null && orientationFragment.isVisible()) {
            onTiltOrientationSetupCancelled();
        } else
            // User is in SelectDevicesFragment view
            super.onBackPressed();
    }

    @Override
    public void onTiltOrientationSetupCancelled() {
        // popBackStack reverses the back-stacked replace made in setTiltOrientationIfNeeded,
        // bringing the selection fragment back. The refresh item and user selection, turned off in
        // onContinueWithSelectedDevices, are turned on again.
        getFragmentManager().popBackStack();
        showRefreshMenuItem();
        hideLoadingProgressForDiskRequests();
    }

    /**
     * onCreateLoader builds the loader over the current selectedDeviceConfigs. The loader yields a
     * Bolts Task that completes when its disk requests finish.
     */
    private LoaderManager.LoaderCallbacks<Task<Void>> sdDiskLoaderListener =
            new LoaderManager.LoaderCallbacks<Task<Void>>() {
        @Override
        public Loader<Task<Void>> onCreateLoader(int id, Bundle args) {
            return new SdDiskInfoLoader(getApplicationContext(), selectedDeviceConfigs, args);
        }

        @Override
        public void onLoadFinished(Loader<Task<Void>> loader, Task<Void> task) {
            // With a null task there is nothing to wait on, and the wizard does not move on.
            if (task == null) {
                return;
            }

            // continueWith runs whether the disk requests succeeded or failed, so a failure still
            // moves the wizard on. It runs on the UI thread, since the next step uses the loader
            // and fragment managers.
            task.continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    onAllDisksRequestsDone();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        @Override
        public void onLoaderReset(Loader<Task<Void>> loader) {
            // Do nothing
        }
    };

    /**
     * Runs on the UI thread once the disk task has completed. Destroying the loader means a later
     * initLoader in onCreate creates a new loader instead of redelivering this finished one.
     */
    private void onAllDisksRequestsDone() {
        AxisLog.d("All disk requests are done!");
        getLoaderManager().destroyLoader(DISK_LOADER_ID);

        // Start the Set tilt orientation fragment if needed,
        if (setTiltOrientationIfNeeded()) {
            return;
        }

        // No fragment created - return to summary view with the selected devices
        returnToSummaryViewWithSelectedDevices();
    }

    /**
     * Visibility and enabled state always change together.
     */
    private void showRefreshMenuItem() {
        refreshMenuItem.setVisible(true);
        refreshMenuItem.setEnabled(true);
    }

    private void hideRefreshMenuItem() {
        refreshMenuItem.setVisible(false);
        refreshMenuItem.setEnabled(false);
    }

    private void refreshDiscovery() {
        DiscoveryFragment discoveryFragment = (DiscoveryFragment) getFragmentManager().
                findFragmentByTag("SETUP_DISCOVERY_FRAGMENT");
        SetTiltOrientationFragment setTiltOrientationFragment = (SetTiltOrientationFragment) getFragmentManager()
                .findFragmentByTag("SET_TILT_ORIENTATION_FRAGMENT");

        SelectDevicesFragment selectDevicesFragment = (SelectDevicesFragment) getFragmentManager().
                findFragmentByTag("SETUP_DEVICES_FRAGMENT");

        // The old fragment is removed and a new one is created in its place to restart the view:
        SelectDevicesFragment newSelectDevicesFragment = new SelectDevicesFragment();

        // If no old selection fragment is found, the new one starts with no discovered devices.
        if (selectDevicesFragment != null) {
            List<SetupDeviceConfiguration> discoveredDevices =
                    selectDevicesFragment.getSelectedDevicesModel().getDiscoveredDevices();

            // Pass discovered devices to the new fragment that is going to be displayed:
            if (discoveredDevices != null) {
                newSelectDevicesFragment.addDiscoveredDevices(discoveredDevices);
                // The carried-over devices lose their snapshots, in memory and on disk, before
                // discovery runs again.
                invalidateSnapshots(discoveredDevices);
            }
        }

        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.fragment_container, newSelectDevicesFragment, "SETUP_DEVICES_FRAGMENT")
                .commit();

        // Remove existing SetTiltOrientationFragment if necessary
        if (setTiltOrientationFragment != null) {
            getFragmentManager().beginTransaction().remove(setTiltOrientationFragment).commit();
        }

        // Uses the fragment found by tag above and restarts both discovery and the refresh
        // spinner.
        discoveryFragment.startDiscoveryAndCameraLogin();
        refreshAnimator.showLoadingAnimation();
    }

    // Clears the snapshots of the given configurations and removes the saved snapshot files.
    private void invalidateSnapshots(List<SetupDeviceConfiguration> setupDeviceConfigurations) {
        for (SetupDeviceConfiguration setupDeviceConfiguration : setupDeviceConfigurations) {
            setupDeviceConfiguration.clearAllSnapshots();
        }
        new SnapshotFileHandler(AccApplication.getContext()).reset();
    }

    /**
     * Both helpers call the selection fragment without a null check, so they expect it to be
     * attached.
     */
    private void showLoadingProgressForDiskRequests() {
        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();
        selectDevicesFragment.showLoadingWheelInContinueButton();
        selectDevicesFragment.disableUserSelection();
    }

    private void hideLoadingProgressForDiskRequests() {
        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();
        selectDevicesFragment.hideLoadingWheelInContinueButton();
        selectDevicesFragment.enableUserSelection();
    }

    private void returnToSummaryViewWithSelectedDevices() {
        Intent returnIntent = new Intent();
        // The "selectedDevices" extra carries the wizard's result to the caller; finish also
        // cancels discovery.
        returnIntent.putParcelableArrayListExtra(
                "selectedDevices", selectedDeviceConfigs);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Checks if set tilt orientation is needed for the selected devices and starts it if so.
     *
     * @return true if set tilt orientation is needed, false otherwise.
     */
    private boolean setTiltOrientationIfNeeded() {
        // A model is built over the current selection only to pick the devices that need tilt
        // setup.
        SelectDevicesModel selectDevicesModel = new SelectDevicesModel(selectedDeviceConfigs);
        ArrayList<SetupDeviceConfiguration> tiltOrientationDevices =
                selectDevicesModel.getDevicesForTiltOrientationSetup();

        if (!tiltOrientationDevices.isEmpty()) {
            // If a tilt fragment already exists, for example after recreation, none is added, but
            // true is still returned so the activity keeps waiting instead of finishing.
            if (getFragmentManager()
                    .findFragmentByTag("SET_TILT_ORIENTATION_FRAGMENT") == null) {
                SetTiltOrientationFragment setTiltOrientationFragment =
                        new SetTiltOrientationFragment();

                // The Intent only serves to build the argument Bundle. For example, if one of
                // three selected devices needs tilt setup, a one-item list goes under
                // "tiltOrientationDevices".
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(
                        "tiltOrientationDevices",
                        tiltOrientationDevices);

                setTiltOrientationFragment.setArguments(intent.getExtras());

                // The transaction is added to the back stack so that back or cancel can pop it and
                // restore the selection view.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, setTiltOrientationFragment,
                                "SET_TILT_ORIENTATION_FRAGMENT")
                        .addToBackStack("SET_TILT_ORIENTATION_FRAGMENT")
                        .commit();
            }
            return true;
        } else {
            return false;
        }
    }

    private void startDiskLoader() {
        Bundle args = new Bundle();
        args.putBoolean("startLoading", true);
        // restartLoader replaces any earlier loader with this id by one built with startLoading
        // true, and forceLoad starts it at once.
        getLoaderManager().restartLoader(DISK_LOADER_ID, args, sdDiskLoaderListener).forceLoad();
    }

    /**
     * Returns null when no fragment has the tag; onCreateOptionsMenu and the loading helpers call
     * it without checking.
     */
    private SelectDevicesFragment getSelectDevicesFragment() {
        return (SelectDevicesFragment) getFragmentManager().findFragmentByTag(
                "SETUP_DEVICES_FRAGMENT");
    }
}
