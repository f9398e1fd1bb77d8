/*
 * Shows the cameras of one site in a grid, logs in to that site's cameras, and keeps the screen
 * state across pauses and recreation. onCreate reads the site id and password from the intent,
 * wires a CameraLoginModel to the activity's login listener and a door station detector, and
 * starts loader 0 over the site's cameras. The first non-null cursor starts the login; later
 * cursors go to the adapter and refreshView. Login callbacks move the screen from the progress
 * wheel to the grid or an error dialog and close the login and refresh states. One static
 * cancellation token is shared by every login and refresh, so starting one cancels the one before.
 */
package com.dortedex.acc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.site.SiteConfigurationActivity;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.doorstation.MicPermissionActivity;
import com.dortedex.acc.doorstation.permission.BGExecutionPermissionHelper;
import com.dortedex.acc.doorstation.permission.DoorStationRestrictionDetector;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.handlers.LogOutHandler;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.CellHelper;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.helpers.MenuItemLoadingAnimator;
import com.dortedex.acc.login.CameraLoginModel;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CameraOverviewActivity extends BaseActivity {

    /**
     * Bundle keys used by onSaveInstanceState to store the screen state and by
     * handleSavedInstanceState to read it back, so each key must be the same in both places.
     */
    private static final String LOGIN_GET_SITE_IS_CALLED_ONCE = "loginGetSiteIsCalledOnce";
    private static final String LOGIN_PROGRESS_WHEEL_IS_SHOWING = "loginProgressWheelIsShowing";
    private static final String LOGIN_ERROR_STATUS = "loginErrorStatus";
    private static final String LOGIN_COMPLETE = "loginComplete";
    private static final String SITE = "site";
    private static final String REFRESH_ONGOING = "refreshOngoing";
    private static final String IS_OPTIONS_MENU_SHOWING = "isOptionsMenuShowing";
    private static final String HAS_MIC_PERMISSION_ACTIVITY_BEEN_STARTED_ONCE = "hasMicPermissionActivityBeenStartedOnce";
    private static final String GRID_VIEW_DISABLED = "gridViewDisabled";
    /**
     * Static, so it outlives one activity instance: a recreated activity cancels the previous
     * instance's login when it starts its own. startRefresh, finish and abortCameraLogins also
     * cancel it.
     */
    private static TaskCancellation loginRefreshCancellation = new TaskCancellation();
    private static final String REFRESH_ERROR_DIALOG_IS_SHOWING = "refreshErrorDialogIsShowing";
    private static final String LOGIN_ERROR_DIALOG_IS_SHOWING = "loginErrorDialogIsShowing";
    private static final String LOG_OFF_DIALOG_IS_SHOWING = "logOffDialogIsShowing";

    private GridView gridView;
    private TextView inlineInfoText;
    private View inlineMessageContainer;
    private ProgressWheel loginProgressWheel;
    private CameraCursorAdapter cameraCursorAdapter;
    private CursorLoaderListener cursorLoaderListener;
    private Site site;
    private String siteId;
    private String password;
    private AlertDialog loginErrorDialog;
    private AlertDialog logOffDialog;
    /**
     * Starts as UNKNOWN and is set by showLoginErrorDialog. finish and the error dialog's OK
     * button read it to decide how the sites screen is started.
     */
    private ConnectionStatus loginErrorStatus = ConnectionStatus.UNKNOWN;
    // Ensures the camera login is only started the first time a cursor is available
    private boolean isGetSiteAlreadyStartedOnce = false;
    private boolean isShowingLogOffDialog = false;
    /**
     * Starts true so that the first login in startCameraLoginIfNeeded shows the wheel. While it is
     * true, refreshView keeps the grid hidden.
     */
    private boolean isShowingLoginProgressWheel = true;
    private boolean isShowingLoginErrorDialog = false;
    private boolean isShowingRefreshErrorDialog = false;
    private boolean isLoginComplete = false;
    /**
     * Set by the first successful camera login and required by refreshView before it shows the
     * grid. It is not among the saved values, so after recreation it stays false until a camera
     * logs in again.
     */
    private boolean isLoggedInOnSite = false;
    private boolean isRefreshing = false;
    private boolean isGridViewDisabled = false;
    private boolean hasMicPermissionActivityBeenStartedOnce;
    /**
     * When true, onCreateOptionsMenu clears it and starts a refresh.
     */
    private boolean isRefreshStartNeeded;
    /**
     * While false, onPrepareOptionsMenu returns false, so the menu stays hidden until
     * handleSuccessfulLogin sets this or it is restored from the bundle.
     */
    private boolean isOptionsMenuShowing;
    private IntentHelper intentHelper = new IntentHelper();
    private MenuItemLoadingAnimator refreshAnimator;
    private AuthPrefsHelper authPrefsHelper;
    private CameraLoginModel cameraLoginModel;
    private DoorStationRestrictionDetector doorStationRestrictionDetector;

    /**
     * Opens video only for a camera whose row has connection_status CONNECTED; taps on any other
     * camera are ignored.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item is cast to a Cursor and read as the tapped camera's row, so the
            // reads below apply to that camera.
            Cursor cursor = (Cursor) cameraCursorAdapter.getItem(position);
            int connectionStatus = cursor.getInt(cursor.getColumnIndex("connection_status"));
            if (ConnectionStatus.valueOf(connectionStatus) != ConnectionStatus.CONNECTED) {
                return;
            }
            Camera camera = CameraCursorTransformer.transform(cursor);

            // Updating the number of video sources in the Camera object before passing it to the video activity.
            camera.setNbrOfVideoSources(new DeviceParamDatabaseReader(getContentResolver()).getNumberOfVideoSources(camera.getSerialNumber()));
            intentHelper.startVideoActivity(CameraOverviewActivity.this, camera, password);
            // Runs after the video activity is started. It cancels the remaining logins and
            // snapshot requests and closes the login and refresh states, so nothing keeps spinning
            // when the user returns.
            abortCameraLogins();
        }
    };
    /**
     * Receives login events from CameraLoginModel. The first camera that logs in reveals the site.
     * The site-level success or failure callback ends both the login and the refresh. On failure,
     * handleSiteLoginFailed may already have called setLoginComplete or setRefreshComplete;
     * calling them again only rewrites the same flags and hides the same views.
     */
    private CameraLoginModel.CameraLoginListener cameraLoginListener = new CameraLoginModel.CameraLoginListener() {
        @Override
        public void onCameraLoginSuccess(Camera camera) {
            AxisLog.d("Camera successfully logged in: " + camera.getIdentifier());
        }

        @Override
        public void onFirstCameraSuccessfulLogin() {
            AxisLog.d("Site login successful.");
            handleSuccessfulLogin();
        }

        @Override
        public void onSiteLoginSuccess() {
            AxisLog.d("Site login completed successfully.");
            // Both the login and refresh states are closed whether the whole site succeeded or
            // failed. The failure path first decides between redrawing and showing a dialog.
            setLoginComplete();
            setRefreshComplete();
        }

        @Override
        public void onSiteLoginFailed(ConnectionStatus errorStatus) {
            AxisLog.d("Site login failed with status: " + errorStatus);
            handleSiteLoginFailed(errorStatus);
            setLoginComplete();
            setRefreshComplete();
        }
    };
    /**
     * Runs its checks only while hasMicPermissionActivityBeenStartedOnce is false, and that flag
     * is saved with the state. If no mic request is needed, the flag stays false, so the
     * background-execution dialog can appear again on a later callback.
     */
    private DoorStationRestrictionDetector.DoorStationMicPermissionDetectorListener doorStationLoginDetectorListener = new DoorStationRestrictionDetector.DoorStationMicPermissionDetectorListener() {
        @Override
        public void onActionRequired() {
            if (!hasMicPermissionActivityBeenStartedOnce) {
                AxisLog.v("First door station login successful");
                if (doorStationRestrictionDetector.isMicPermissionRequestRequired()) {
                    MicPermissionActivity.startWithTransition(CameraOverviewActivity.this);
                    hasMicPermissionActivityBeenStartedOnce = true;
                    AxisLog.d("Mic permissions needed. Showing dialog.");
                }
                if (doorStationRestrictionDetector.isBackgroundExecutionRestricted()) {
                    AxisLog.d("Background execution restricted. Showing dialog.");
                    new BGExecutionPermissionHelper(CameraOverviewActivity.this).showBgExecutionRestrictedDialog();
                }
            }
        }
    };

    /**
     * handleSavedInstanceState runs before the views and loader are set up. This way the restored
     * flags, such as isRefreshing and isShowingLogOffDialog, are in place for the checks at the
     * end of this method and for the first cursor delivery.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_overview);
        authPrefsHelper = new AuthPrefsHelper(this);
        siteId = getIntent().getStringExtra("siteId");
        password = getIntent().getStringExtra("password");
        // The model is built with the application context and the site password. The detector is
        // added as a listener itself, so it sees the same login events and reports back through
        // doorStationLoginDetectorListener.
        cameraLoginModel = new CameraLoginModel(getApplicationContext(), password);
        cameraLoginModel.addListener(cameraLoginListener);
        doorStationRestrictionDetector = new DoorStationRestrictionDetector(doorStationLoginDetectorListener, this);
        cameraLoginModel.addListener(doorStationRestrictionDetector);
        handleSavedInstanceState(savedInstanceState);
        CellHelper cellHelper = new CellHelper();
        // The adapter starts without a cursor. The first non-null cursor goes only to the model
        // and startCameraLoginIfNeeded; the adapter receives a cursor through changeCursor from
        // the next delivery on.
        cameraCursorAdapter = new CameraCursorAdapter(this, null, cellHelper.getCellSize(), password);
        cursorLoaderListener = new CursorLoaderListener(this, new CursorLoaderListener.CursorListener() {
            @Override
            public void updateCursor(int loaderId, Cursor cursor) {
                // Only loader id 0 is created, in the initLoader call below.
                switch (loaderId) {
                    case 0:
                        // The model is handed every delivered cursor, including null.
                        cameraLoginModel.setCameraCursor(cursor);
                        if (cursor != null) {
                            if (!isGetSiteAlreadyStartedOnce) {
                                startCameraLoginIfNeeded();
                            } else {
                                cameraLoginModel.updateCursor(loaderId, cursor);
                                AxisLog.d("New cursor with size " + cursor.getCount() + ", changing adapter cursor");
                                cameraCursorAdapter.changeCursor(cursor);
                                refreshView();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The wheel and the grid start hidden; startCameraLoginIfNeeded and refreshView decide
        // later what becomes visible.
        loginProgressWheel = (ProgressWheel) findViewById(R.id.login_progress_wheel);
        if (loginProgressWheel != null) {
            loginProgressWheel.setVisibility(View.INVISIBLE);
        }
        inlineMessageContainer = findViewById(R.id.inline_info_container);
        inlineInfoText = (TextView) findViewById(R.id.inline_info_text);
        gridView = (GridView) findViewById(R.id.camera_overview_grid_view);
        if (gridView != null) {
            gridView.setAdapter(cameraCursorAdapter);
            gridView.setOnItemClickListener(onItemClickListener);
            gridView.setColumnWidth(cellHelper.getCellWidth());
            gridView.setVisibility(View.INVISIBLE);
        }
        Bundle cameraLoaderArgumentBundle = new Bundle();
        // A missing or non-numeric siteId extra makes Long.parseLong throw, so this activity needs
        // a numeric string extra.
        cameraLoaderArgumentBundle.putLong("site_id", Long.parseLong(siteId));
        getLoaderManager().initLoader(0, cameraLoaderArgumentBundle, cursorLoaderListener);

        // Puts back the refresh-ongoing marker on the grid when the activity is recreated during a
        // refresh.
        if (isRefreshing) {
            gridView.setContentDescription("test_camera_overview_refresh_ongoing");
        }
        if (isShowingLogOffDialog) {
            // Rebuilds the log-off dialog that onPause recorded and dismissed before recreation.
            showLogOffDialog(new LogOutHandler(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The site is reloaded by id on every resume, replacing any copy restored from the bundle.
        site = Site.get(siteId);
        if (site == null) {
            // The site associated with this activity is gone. Display an error and go to the site list upon button press.
            showLoginErrorMessage(R.string.camera_overview_d_site_gone);
        } else {
            setTitle(site.getName());
        }
        // The login error dialog is restored here only once the login has started; before that,
        // startCameraLoginIfNeeded replays it. The isShowing check prevents a second copy.
        if (isShowingLoginErrorDialog && isGetSiteAlreadyStartedOnce
            && (loginErrorDialog == null || !loginErrorDialog.isShowing())) {
            showLoginErrorDialog(loginErrorStatus);
        }
        // The isShowing check stops a second log-off dialog when onCreate already rebuilt one
        // after recreation.
        if (isShowingLogOffDialog && (logOffDialog == null || !logOffDialog.isShowing())) {
            showLogOffDialog(new LogOutHandler(this));
        }
    }

    /**
     * Guarded by isGetSiteAlreadyStartedOnce, which is saved with the state, so a recreated
     * activity whose login already began does not log in again.
     */
    private void startCameraLoginIfNeeded() {
        if (!isGetSiteAlreadyStartedOnce) {
            isGetSiteAlreadyStartedOnce = true;
            cameraLoginModel.resetCameraConnectionStatuses();
            // The no-connection dialog only finishes the activity when its button is pressed. The
            // login below still starts.
            if (!hasNetworkConnection()) {
                showNoConnectionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

            if (loginRefreshCancellation != null) {
                loginRefreshCancellation.cancel();
            }
            loginRefreshCancellation = new TaskCancellation();
            if (isRefreshStartNeeded) {
                isRefreshStartNeeded = false;
            }
            // Uses the site set by onResume or restored from the bundle.
            cameraLoginModel.loginToSite(site, loginRefreshCancellation);
            // Replays the wheel, which is shown by default on the first run, and any error dialog
            // restored from the saved state.
            if (isShowingLoginProgressWheel) {
                showLoginProgressWheel();
            }
            if (isShowingLoginErrorDialog) {
                showLoginErrorDialog(loginErrorStatus);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs and the wheel are recorded here and dismissed, so they can be rebuilt from these
        // flags on resume or after recreation. Those flags are saved in onSaveInstanceState and
        // replayed in onResume and startCameraLoginIfNeeded.
        if (loginProgressWheel != null && loginProgressWheel.getVisibility() == View.VISIBLE) {
            isShowingLoginProgressWheel = true;
        } else {
            isShowingLoginProgressWheel = false;
        }

        if (loginErrorDialog != null && loginErrorDialog.isShowing()) {
            isShowingLoginErrorDialog = true;
            loginErrorDialog.dismiss();
        } else {
            isShowingLoginErrorDialog = false;
        }

        if (logOffDialog != null && logOffDialog.isShowing()) {
            isShowingLogOffDialog = true;
            logOffDialog.dismiss();
        } else {
            isShowingLogOffDialog = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches both listeners from the model before the activity is destroyed.
        cameraLoginModel.clearListeners();
        super.onDestroy();
    }

    // Anything that is to be executed when the user presses the back or up button should go here
    @Override
    public void finish() {
        // Cancels snapshot loading and the shared login token. The sites screen is opened only if
        // the user leaves while the wheel is still showing or after an invalid-credentials or
        // disconnected failure. For example, pressing back after a successful login hides the
        // wheel and leaves the status UNKNOWN, so only super.finish runs.
        SnapshotRequestHandler.cancelSnapshotRequests(this);
        SnapshotRequestHandler.clearMemoryAndDiskCache(this);
        if (loginRefreshCancellation != null) {
            loginRefreshCancellation.cancel();
        }
        if (isShowingLoginProgressWheel
            || ConnectionStatus.INVALID_CREDENTIALS == loginErrorStatus
            || ConnectionStatus.DISCONNECTED == loginErrorStatus) {
            intentHelper.startSitesActivity(this);
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(LOG_OFF_DIALOG_IS_SHOWING, isShowingLogOffDialog);
        outState.putBoolean(LOGIN_GET_SITE_IS_CALLED_ONCE, isGetSiteAlreadyStartedOnce);
        outState.putBoolean(LOGIN_PROGRESS_WHEEL_IS_SHOWING, isShowingLoginProgressWheel);
        outState.putBoolean(LOGIN_ERROR_DIALOG_IS_SHOWING, isShowingLoginErrorDialog);
        outState.putSerializable(LOGIN_ERROR_STATUS, loginErrorStatus);
        outState.putBoolean(LOGIN_COMPLETE, isLoginComplete);
        // The site is stored in the bundle, so it is available after recreation before onResume
        // loads it again.
        outState.putParcelable(SITE, site);
        outState.putBoolean(REFRESH_ONGOING, isRefreshing);
        outState.putBoolean(REFRESH_ERROR_DIALOG_IS_SHOWING, isShowingRefreshErrorDialog);
        outState.putBoolean(GRID_VIEW_DISABLED, isGridViewDisabled);
        outState.putBoolean(IS_OPTIONS_MENU_SHOWING, isOptionsMenuShowing);
        outState.putBoolean(HAS_MIC_PERMISSION_ACTIVITY_BEEN_STARTED_ONCE, hasMicPermissionActivityBeenStartedOnce);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_overview, menu);

        // Recreated on every menu rebuild, for example after invalidateOptionsMenu. Other methods
        // check refreshAnimator for null because it exists only after the first menu build.
        refreshAnimator = new MenuItemLoadingAnimator(this, menu.findItem(R.id.menu_refresh));
        // Show the configuration menu item only in the case the user is camera admin.
        menu.findItem(R.id.menu_configuration).setVisible(isCameraAdmin());
        // Worked cases. During the first login with the wheel showing, the animation is hidden and
        // the item stays invisible. After the first camera logs in but before the site completes,
        // the wheel is hidden, so the animation shows and the item is made visible. During a
        // refresh with the login complete, the first check hides the animation and the second
        // shows it again.
        if (isLoginComplete || !isRefreshing) {
            refreshAnimator.hideLoadingAnimation();
        }
        if ((!isLoginComplete && !isShowingLoginProgressWheel) || isRefreshing) {
            refreshAnimator.showLoadingAnimation();
        }
        if (!isShowingLoginProgressWheel) {
            refreshAnimator.setMenuItemVisible(true);
        }

        // Start a pending refresh; it cancels any ongoing one.
        if (isRefreshStartNeeded) {
            isRefreshStartNeeded = false;
            refresh();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is displayed only once isOptionsMenuShowing is true.
        return isOptionsMenuShowing && super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item except home also passes through to super.onOptionsItemSelected.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_configuration) {
            // Needs site to be loaded; its provider id string is parsed as a long.
            Intent intent = SiteConfigurationActivity.getStartIntent(this, Long.parseLong(site.getContentProviderId()));
            startActivity(intent);
        } else if (itemId == R.id.menu_log_out) {
            showLogOffDialog(new LogOutHandler(this));
        } else if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.menu_refresh) {
            refresh();
        } else if (itemId == R.id.menu_help) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/tutorials")));
        } else if (itemId == R.id.menu_multiview) {
            Intent multiviewIntent = MultiviewActivity.getStartIntent(this, password, siteId);
            startActivity(multiviewIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * During a refresh, a first successful camera only redraws the grid. Otherwise this is the
     * initial login: the wheel is hidden, the site id and password are stored in auth prefs, and
     * the menu is enabled. If the adapter has cameras, the refresh animation runs until the site
     * login completes.
     */
    private void handleSuccessfulLogin() {
        isLoggedInOnSite = true;
        if (isRefreshing) {
            refreshView();
        } else {
            hideLoginProgressWheel();

            if (site != null) {
                String siteLocalDatabaseId = site.getContentProviderId();
                authPrefsHelper.setCurrentSiteId(siteLocalDatabaseId);
                authPrefsHelper.setSitePassword(siteLocalDatabaseId, password);
            }

            isOptionsMenuShowing = true;
            invalidateOptionsMenu();
            // refreshAnimator is null until the menu has been built. The invalidateOptionsMenu
            // call above leads to onCreateOptionsMenu, which sets the animation from the flags.
            if (refreshAnimator != null) {
                refreshAnimator.setMenuItemVisible(true);
                if (cameraCursorAdapter.getCount() > 0) {
                    refreshAnimator.showLoadingAnimation();
                }
            }
        }
    }

    /**
     * A rejected password is removed from the stored prefs. During a refresh the failure only
     * redraws the grid; during the initial login it ends the login and shows the error dialog.
     */
    private void handleSiteLoginFailed(ConnectionStatus siteStatus) {
        if (ConnectionStatus.INVALID_CREDENTIALS == siteStatus) {
            authPrefsHelper.removeSitePassword(site.getContentProviderId());
        }

        if (isRefreshing) {
            setRefreshComplete();
            refreshView();
        } else {
            hideLoginProgressWheel();
            setLoginComplete();
            showLoginErrorDialog(siteStatus);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to press OK. OK opens the sites screen,
     * passing loginErrorStatus unless it is UNKNOWN, and then finishes this activity. The dialog
     * is kept in loginErrorDialog so onPause can detect it and dismiss it.
     */
    private void showLoginErrorMessage(int messageId) {
        hideLoginProgressWheel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_d_error_title);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                isShowingLoginErrorDialog = false;
                if (ConnectionStatus.UNKNOWN == loginErrorStatus) {
                    intentHelper.startSitesActivity(CameraOverviewActivity.this);
                } else {
                    intentHelper.startSitesActivity(CameraOverviewActivity.this, loginErrorStatus);
                }
                finish();
            }
        });
        loginErrorDialog = builder.show();
    }

    private boolean isCameraAdmin() {
        // The configuration menu item depends on this admin check from the adapter.
        return cameraCursorAdapter.isUserAdmin();
    }

    /**
     * Without a network, the refresh state is closed at once and a no-connection dialog is shown
     * instead.
     */
    private void refresh() {
        if (hasNetworkConnection()) {
            startRefresh();
        } else {
            setRefreshComplete();
            showNoConnectionDialog();
        }
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isGetSiteAlreadyStartedOnce = savedInstanceState.getBoolean(LOGIN_GET_SITE_IS_CALLED_ONCE);
            isShowingLoginProgressWheel = savedInstanceState.getBoolean(LOGIN_PROGRESS_WHEEL_IS_SHOWING);
            isShowingLoginErrorDialog = savedInstanceState.getBoolean(LOGIN_ERROR_DIALOG_IS_SHOWING);
            isShowingRefreshErrorDialog = savedInstanceState.getBoolean(REFRESH_ERROR_DIALOG_IS_SHOWING);
            isShowingLogOffDialog = savedInstanceState.getBoolean(LOG_OFF_DIALOG_IS_SHOWING);
            // Restored together with the flags so that a replayed error dialog shows the same
            // message.
            loginErrorStatus = (ConnectionStatus) savedInstanceState.getSerializable(LOGIN_ERROR_STATUS);
            isLoginComplete = savedInstanceState.getBoolean(LOGIN_COMPLETE);
            site = savedInstanceState.getParcelable(SITE);
            isRefreshing = savedInstanceState.getBoolean(REFRESH_ONGOING);
            isGridViewDisabled = savedInstanceState.getBoolean(GRID_VIEW_DISABLED);
            isOptionsMenuShowing = savedInstanceState.getBoolean(IS_OPTIONS_MENU_SHOWING);
            hasMicPermissionActivityBeenStartedOnce = savedInstanceState.getBoolean(HAS_MIC_PERMISSION_ACTIVITY_BEEN_STARTED_ONCE);
        }
    }

    /**
     * With 3 cameras, the wheel hidden and a camera logged in, the message is hidden and the grid
     * shown. With 0 cameras, the message is shown and the grid stays invisible whatever the other
     * flags are.
     */
    private void refreshView() {
        int cameraCount = cameraCursorAdapter.getCount();
        if (cameraCount > 0) {
            hideNoCamerasInlineMessage();
        } else {
            showNoCamerasInlineMessage();
        }

        if (cameraCount > 0 && !isShowingLoginProgressWheel && isLoggedInOnSite) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.INVISIBLE);
        }

        if (isShowingLoginProgressWheel) {
            showLoginProgressWheel();
        } else {
            hideLoginProgressWheel();
        }
    }

    private void hideNoCamerasInlineMessage() {
        inlineMessageContainer.setVisibility(View.GONE);
    }

    private void showNoCamerasInlineMessage() {
        inlineInfoText.setText(R.string.camera_overview_no_cameras);
        inlineMessageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps isShowingLoginProgressWheel equal to what is on screen, because refreshView, onPause
     * and finish read that flag.
     */
    private void showLoginProgressWheel() {
        loginProgressWheel.spin();
        loginProgressWheel.setVisibility(View.VISIBLE);
        isShowingLoginProgressWheel = true;
    }

    private void hideLoginProgressWheel() {
        if (loginProgressWheel != null) {
            loginProgressWheel.stopSpinning();
            // Uses GONE, while onCreate uses INVISIBLE. onPause tests only for VISIBLE, so both
            // count as hidden.
            loginProgressWheel.setVisibility(View.GONE);
            isShowingLoginProgressWheel = false;
        }
    }

    /**
     * Clears the snapshot caches and camera statuses, cancels the shared token and starts a fresh
     * site login. Setting isRefreshing makes the login callbacks take their refresh paths, which
     * redraw the grid instead of using the wheel or the error dialog.
     */
    private void startRefresh() {
        AxisLog.d("Camera overview refresh started.");
        SnapshotRequestHandler.cancelSnapshotRequests(this);
        SnapshotRequestHandler.clearMemoryAndDiskCache(this);
        cameraLoginModel.resetCameraConnectionStatuses();
        // Cancel any ongoing login before starting a new one.
        if (loginRefreshCancellation != null) {
            loginRefreshCancellation.cancel();
        }

        loginRefreshCancellation = new TaskCancellation();
        cameraLoginModel.loginToSite(site, loginRefreshCancellation);
        isRefreshing = true;
        if (refreshAnimator != null) {
            refreshAnimator.showLoadingAnimation();
        }
        // Marker string on the grid that setRefreshComplete switches to the completed marker.
        gridView.setContentDescription("test_camera_overview_refresh_ongoing");
    }

    /**
     * Ends the initial-login state. invalidateOptionsMenu makes onCreateOptionsMenu recompute the
     * refresh animation from the updated flags.
     */
    private void setLoginComplete() {
        isLoginComplete = true;
        if (refreshAnimator != null) {
            refreshAnimator.hideLoadingAnimation();
        }
        if (loginProgressWheel != null) {
            loginProgressWheel.stopSpinning();
            loginProgressWheel.setVisibility(View.GONE);
        }
        isShowingLoginProgressWheel = false;
        invalidateOptionsMenu();
    }

    /**
     * Only ends the refresh state. The login state is left to setLoginComplete.
     */
    private void setRefreshComplete() {
        AxisLog.d("Camera overview refresh complete.");
        isRefreshing = false;
        if (refreshAnimator != null) {
            refreshAnimator.hideLoadingAnimation();
        }
        if (gridView != null) {
            gridView.setContentDescription("test_camera_overview_refresh_completed");
        }
    }

    /**
     * Records the status for finish and the OK button. Any status other than INVALID_CREDENTIALS
     * gets the disconnected message.
     */
    private void showLoginErrorDialog(ConnectionStatus status) {
        loginErrorStatus = status;
        if (status == ConnectionStatus.INVALID_CREDENTIALS) {
            showLoginErrorMessage(R.string.camera_overview_d_log_in_invalid_creds);
        } else {
            showLoginErrorMessage(R.string.camera_overview_d_log_in_disconnected);
        }
    }

    /**
     * Yes runs the given LogOutHandler; No only clears the flag so the dialog is not rebuilt. A
     * touch outside the dialog does not close it.
     */
    private void showLogOffDialog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.camera_overview_d_log_out_message);
        builder.setPositiveButton(R.string.app_yes, onClickListener);
        builder.setNegativeButton(R.string.app_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                isShowingLogOffDialog = false;
            }
        });

        logOffDialog = builder.create();
        logOffDialog.setCanceledOnTouchOutside(false);
        logOffDialog.show();
    }

    /**
     * Called after a video activity is started. It stops the logins and snapshots, closes both
     * states, and notifies the adapter so the cells redraw.
     */
    private void abortCameraLogins() {
        loginRefreshCancellation.cancel();
        SnapshotRequestHandler.cancelSnapshotRequests(this);
        setRefreshComplete();
        setLoginComplete();
        cameraCursorAdapter.notifyDataSetChanged();
    }
}
