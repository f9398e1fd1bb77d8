/*
 * Lets the user pick cameras of a site and send them to a TV as configuration. onCreate reads the
 * site id and TV address from the intent, builds the model and starts the site-camera loader.
 * onResume fetches the camera names reported by the TV and, on success, starts a second loader
 * with those names. The adapter tracks ticked cameras and drives the selection text and send
 * button. The send task lives in a static field so a recreated activity can reattach to it, and
 * selections and fetched names are saved across recreation.
 */
package com.dortedex.acc.configuration.tv;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment;
import com.dortedex.lib.ui.recyclerView.DividerItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the correlation between discovered cameras and those configured. The selected cameras are sent as
 * configuration to a TV application.
 */
public class TvConfigurationActivity extends AppCompatActivity {
    private final static String TV_CONFIG_NO_CAMERAS_DIALOG_FRAGMENT_TAG = "tv_config_no_cameras";
    private final static String DISCOVERED_DEVICES_FROM_TV_KEY = "discovered_devices_from_tv";
    private final static String SELECTED_DEVICES_IN_LIST_KEY = "selected_devices_in_list";

    private TvConfigurationAdapter tvConfigurationAdapter;
    private CursorLoaderListener cursorLoaderListener;
    private ProgressWheel progressWheel;
    private ProgressBar sendProgress;
    private FloatingActionButton sendFab;
    private TextView selectedDevicesTextInfo;
    /**
     * Camera names reported by the TV; null until fetched or restored, which onResume uses to
     * decide whether to fetch.
     */
    private String[] discoveredDevicesOnTv;
    /**
     * Null when the intent lacks a site id or TV address, in which case fetching and sending are
     * skipped.
     */
    private TvConfigurationModel tvConfigurationModel;
    /**
     * Static like ongoingSendTask and cancelled only when the activity finishes, so a rotation
     * alone cancels nothing; onCreate replaces it on every creation.
     */
    private static CancellationTokenSource cancellationTokenSource;
    /**
     * Per-instance token given to every UI continuation; cancelling it in onDestroy skips
     * continuations that have not yet run for this instance.
     */
    private final CancellationTokenSource continuationTokenSource = new CancellationTokenSource();
    /**
     * Pending send, kept static so it outlives recreation and can be reattached in
     * onRestoreInstanceState; cleared when it ends or the activity finishes.
     */
    private static Task<Void> ongoingSendTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_configuration);

        selectedDevicesTextInfo = (TextView) findViewById(R.id.selected_devices);
        // The text starts at zero until the adapter or restored state reports a count.
        setSelectedDevicesText(0);
        progressWheel = (ProgressWheel) findViewById(R.id.tv_config_progress_wheel);
        sendProgress = (ProgressBar) findViewById(R.id.send_progress);
        sendProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.axis_blue_4),
                PorterDuff.Mode.SRC_IN);
        cursorLoaderListener = new CursorLoaderListener(getApplicationContext(), new TvConfigCursorListener());
        tvConfigurationAdapter = new TvConfigurationAdapter(TvConfigurationActivity.this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Long.MAX_VALUE marks a missing site id, and the model is built only when both extras
            // are present.
            long siteId = extras.getLong("site_id", Long.MAX_VALUE);
            String tvIpAddress = extras.getString("tvAddress");
            if (siteId != Long.MAX_VALUE && tvIpAddress != null) {
                tvConfigurationModel = new TvConfigurationModel(tvIpAddress, siteId);
            }
        }

        cancellationTokenSource = new CancellationTokenSource();
        initRecyclerView();
        initTvConfigurationListener();
        initSendFab();
        // loader 6: cameras on the site
        loadCursor(6);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the fetched names lets onResume skip the TV request after recreation; the
        // selection is saved as a copy of the adapter's set.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SELECTED_DEVICES_IN_LIST_KEY, tvConfigurationAdapter.getSelectedItems());
        if (discoveredDevicesOnTv != null) {
            outState.putStringArray(DISCOVERED_DEVICES_FROM_TV_KEY, discoveredDevicesOnTv);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so the restored names are in place before
        // onResume checks them.
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<Camera> items = savedInstanceState.getParcelableArrayList(SELECTED_DEVICES_IN_LIST_KEY);
        if (items != null) {
            tvConfigurationAdapter.restoreCheckedItems(items);
            // The adapter does not report a restored count to its listener, so text and button are
            // updated here directly.
            setSelectedDevicesText(items.size());
            showSendFab(items.size() > 0);
        }

        discoveredDevicesOnTv = savedInstanceState.getStringArray(DISCOVERED_DEVICES_FROM_TV_KEY);
        if (discoveredDevicesOnTv != null) {
            // loader 7: cameras found on the TV
            loadCursor(7, discoveredDevicesOnTv);
        }

        if (ongoingSendTask != null) {
            // Hooks this instance's UI to the send started by an earlier instance and shows
            // progress until it ends.
            attachContinuationToSendTask();
            sendProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches only while no names are known and a model exists; a failed fetch leaves the
        // names null, so the next resume tries again.
        if (discoveredDevicesOnTv == null && tvConfigurationModel != null) {
            tvConfigurationModel.fetchCamerasFromTv(cancellationTokenSource.getToken())
                    .continueWith(new Continuation<List<String>, Void>() {
                        @Override
                        public Void then(Task<List<String>> task) throws Exception {
                            if (task.isCancelled()) {
                                return null;
                            }
                            // A failed request is only logged; the names stay null and the dialog
                            // below is shown.
                            if (task.isFaulted()) {
                                AxisLog.e("Failure during the request", task.getError());
                            } else {
                                List<String> cameras = task.getResult();
                                // The list is copied into an array so it can go into the instance
                                // state and into the loader arguments.
                                discoveredDevicesOnTv = new String[cameras.size()];
                                cameras.toArray(discoveredDevicesOnTv);
                                loadCursor(7, discoveredDevicesOnTv);
                                progressWheel.stopSpinning();
                            }
                            // Both a failed fetch and an empty reply such as [] lead to a dialog
                            // whose OK button closes the activity.
                            if (discoveredDevicesOnTv == null || discoveredDevicesOnTv.length <= 0) {
                                String title = getString(R.string.tv_config_dialog_no_cameras_title);
                                String message = getString(R.string.tv_config_dialog_no_cameras);
                                OkDialogSupportFragment.showDialog(
                                        title,
                                        message,
                                        TV_CONFIG_NO_CAMERAS_DIALOG_FRAGMENT_TAG,
                                        getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TvConfigurationActivity.this.finish();
                                    }
                                });
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR, continuationTokenSource.getToken());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing activity drops the pending send and cancels the fetch; during
        // recreation both are kept for the next instance.
        if (isFinishing()) {
            ongoingSendTask = null;
            cancellationTokenSource.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so pending continuations of this instance do not run.
        continuationTokenSource.cancel();
        super.onDestroy();
    }

    private void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true); // performance
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, R.drawable.light_list_divider)
        );
        recyclerView.setAdapter(tvConfigurationAdapter);
    }

    private void initTvConfigurationListener() {
        // Each toggle in the adapter updates the count text, and the send button shows only while
        // at least one camera is ticked.
        tvConfigurationAdapter.setTvConfigurationListener(new TvConfigurationAdapter.TvConfigurationAdapterListener() {
            @Override
            public void onCheckedItemCountUpdated(int itemCount) {
                setSelectedDevicesText(itemCount);
                showSendFab(itemCount > 0);
            }
        });
    }

    private void initSendFab() {
        sendFab = (FloatingActionButton) findViewById(R.id.send_devices_to_tv_fab);
        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button and checkboxes are disabled first so the selection cannot change or be
                // sent twice while the request runs.
                sendProgress.setVisibility(View.VISIBLE);
                sendFab.setEnabled(false);
                tvConfigurationAdapter.setCheckboxesEnabled(false);
                if (tvConfigurationModel == null) {
                    return;
                }
                // The adapter hands over a copy of the selection.
                ongoingSendTask =
                        tvConfigurationModel.sendConfiguration(tvConfigurationAdapter.getSelectedItems(),
                                                               cancellationTokenSource.getToken());
                attachContinuationToSendTask();
            }
        });
    }

    /**
     * Requires ongoingSendTask to be non-null.
     */
    private void attachContinuationToSendTask() {
        ongoingSendTask.continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Cleared first so a later recreation does not reattach to a finished send.
                ongoingSendTask = null;
                sendProgress.setVisibility(View.INVISIBLE);
                if (task.isFaulted()) {
                    AxisLog.e("Failed to send TV configuration", task.getError());
                    // Only a failure re-enables input so the user can retry; on success input
                    // stays disabled until the dialog closes the activity.
                    sendFab.setEnabled(true);
                    tvConfigurationAdapter.setCheckboxesEnabled(true);
                }
                displayInfoDialogOnFinishConfig(!task.isFaulted());
                progressWheel.stopSpinning();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, continuationTokenSource.getToken());
    }

    private void displayInfoDialogOnFinishConfig(final boolean success) {
        // Title and message follow the same success flag.
        final int TITLE = success ? R.string.tv_config_dialog_on_send_success_title
                : R.string.tv_config_dialog_on_send_failure_title;
        final int MESSAGE = success ? R.string.tv_config_dialog_on_send_success
                : R.string.tv_config_dialog_on_send_failure;

        TvDialogFragment.showDialog(TITLE, MESSAGE, getFragmentManager(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the success dialog closes the activity; after a failure the user stays to
                // try again.
                if (success) {
                    TvConfigurationActivity.this.finish();
                }
            }
        });
    }

    private void setSelectedDevicesText(int count) {
        // Quantity 1 is passed only for a count of 1 and 0 for every other count, so the plural
        // form chosen depends on how the locale treats 0; for example, 3 gives quantity 0 with
        // format argument 3.
        boolean isSingular = count == 1;
        selectedDevicesTextInfo
                .setText(getResources().getQuantityString(R.plurals.tv_config_selected_devices, isSingular ? 1 : 0,
                        count));
    }

    private void showSendFab(boolean show) {
        if (show) {
            // show is called only while the button is not visible, so repeated counts above zero
            // do not call it again.
            if (sendFab.getVisibility() != View.VISIBLE) {
                sendFab.show();
            }
        } else {
            sendFab.hide();
        }
    }

    private void loadCursor(int id, String... cameras) {
        // Loader arguments are the intent extras; without extras no loader starts.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        // Called with no names, as for loader 6, the varargs array is empty rather than null, so
        // an empty array is still stored under the key.
        if (cameras != null) {
            extras.putStringArray("ALL_CAMERAS_FOUND_ON_TV", cameras);
        }
        // initLoader reuses a loader already created with the same id instead of starting a new
        // one.
        getLoaderManager().initLoader(id, extras, cursorLoaderListener);
    }

    /**
     * Callbacks from the LoaderManager.
     */
    private class TvConfigCursorListener implements CursorLoaderListener.CursorListener {
        @Override
        public void updateCursor(int id, Cursor data) {
            // Both loaders feed the same adapter, which receives the id so it can tell site
            // cameras from TV cameras.
            switch (id) {
                case 6:
                case 7:
                    tvConfigurationAdapter.updateCursor(id, data);
                    break;
                default:
                    AxisLog.w("Unknown loader, should have received callback for loader id: " + id);
            }
        }
    }
}
