/*
 * Lists the cameras of one site for configuration and, after a short Bonjour discovery window,
 * offers a button for configuring a discovered TV. onCreate reads the site id from the intent and
 * builds the view model, login model and camera adapter. It then starts three cursor loaders whose
 * results SiteConfigCursorListener routes by loader id. onResume starts discovery and a delayed
 * check whose outcome is kept in two flags that survive recreation through the saved-state bundle;
 * onPause cancels a pending check. Camera taps are gated by user role and a model blacklist before
 * per-camera configuration opens.
 */
package com.dortedex.acc.configuration.site;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CameraListAdapter;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationActivity;
import com.dortedex.acc.configuration.camera.CameraConfigurationInfoClient;
import com.dortedex.acc.configuration.site.name.SiteNameConfigurationActivity;
import com.dortedex.acc.configuration.tv.TvConfigurationActivity;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.databinding.ActivitySiteConfigurationBinding;
import com.dortedex.acc.device.model.ModelBlacklist;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.discovery.jmdns.ServiceInfoHelper;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.login.CameraLoginModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.SingleChoiceDialogFragment;
import com.dortedex.lib.ui.recyclerView.DividerItemDecoration;
import com.dortedex.lib.ui.recyclerView.RecyclerTouchListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import javax.jmdns.ServiceInfo;

public class SiteConfigurationActivity extends BaseActivity implements CameraLoginModel.CameraLoginListener {
	/**
	 * Site id used in onCreate when the starting intent carries no site id extra.
	 */
	public static final int DB_CAMERA_UNINITIALIZED = -2;
	/**
	 * Prefixing with the class name keeps the extra key apart from keys other activities put in
	 * their intents.
	 */
	private static final String EXTRA_PREFIX = SiteConfigurationActivity.class.getName();
	public static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
	private static final String DISCOVERY_COMPLETED_KEY = "discovery_completed";
	private static final String SHOULD_SHOW_FAB_KEY = "should_show_fab";
	private static final String SITE_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG = "site_name_configuration_not_supported_dialog";
	private static final String CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG = "configuration_not_supported_dialog";
	private static final String CONFIGURATION_ACCESS_RESTRICTION_DIALOG_FRAGMENT_TAG = "configuration_access_restriction_dialog";
	private static final String CONFIGURATION_TV_DIALOG_FRAGMENT_TAG = "configure_tv_dialog";

	private long siteId;
	/**
	 * Services found by the last completed discovery check; the TV dialog lists them in this order
	 * and maps the chosen position back into this list.
	 */
	private List<ServiceInfo> discoveredTvDevices;
	/**
	 * True once a delayed discovery check ran without being cancelled, even if it found nothing;
	 * while false, each onResume starts a new discovery.
	 */
	private boolean hasCompletedDiscovery;
	/**
	 * True when the last completed check found at least one TV; lets onResume show the button
	 * again without rediscovering.
	 */
	private boolean shouldShowAddTvFab;
	private FloatingActionButton addTvFab;
	private ModelBlacklist modelBlacklist;
	private CameraListAdapter siteConfigurationCameraListAdapter;
	private SiteConfigurationViewModel siteConfigurationViewModel;
	private CameraLoginModel cameraLoginModel;
	/**
	 * Cancellation for the discovery started in the latest onResume; replaced on each new
	 * discovery and cancelled in onPause.
	 */
	private TaskCancellation discoveryCancellation;
	private final View.OnClickListener tvFabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showTvConfigurationDialog();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivitySiteConfigurationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_site_configuration);
		siteId = getIntent().getLongExtra(EXTRA_SITE_ID_KEY, DB_CAMERA_UNINITIALIZED);
		siteConfigurationViewModel = new SiteConfigurationViewModel(siteId);
		binding.setViewModel(siteConfigurationViewModel);
        binding.setSiteNameClickListener(this);
		// The password stored for this site id is handed to the login model, and
		// onCameraLoginSuccess later passes it on for loading camera configuration.
		String password = new AuthPrefsHelper().getSitePassword(String.valueOf(siteId));
		cameraLoginModel = new CameraLoginModel(this, password);
		cameraLoginModel.addListener(this);
		modelBlacklist = new ModelBlacklist(getApplicationContext());
		// Must exist before initCameraListView runs, because that method attaches this adapter to
		// the list.
		siteConfigurationCameraListAdapter = new SiteConfigurationAdapter(getApplicationContext());
		CursorLoaderListener cursorLoaderListener = getCursorLoaderListener();
		initCameraListView(siteId);
		Bundle siteArgumentBundle = new Bundle();
		siteArgumentBundle.putLong("site_id", siteId);
		// Loader ids must match the cases in SiteConfigCursorListener: 2 feeds the view model, 0
		// the adapter and login model, 6 the adapter only; each gets the site id under the
		// "site_id" key.
		getLoaderManager().initLoader(2, siteArgumentBundle, cursorLoaderListener);
		getLoaderManager().initLoader(0, siteArgumentBundle, cursorLoaderListener);
		getLoaderManager().initLoader(6, siteArgumentBundle, cursorLoaderListener);
		addTvFab = findViewById(R.id.add_tv_fab);
		addTvFab.setOnClickListener(tvFabListener);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onStart and before onResume, so the restored flags decide in
		// onResume whether discovery is repeated.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			hasCompletedDiscovery = savedInstanceState.getBoolean(DISCOVERY_COMPLETED_KEY);
			shouldShowAddTvFab = savedInstanceState.getBoolean(SHOULD_SHOW_FAB_KEY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: on first launch both flags are false, so discovery starts and the button is
		// considered 1500 ms later; after a rotation with a TV found, both flags are true and the
		// button reappears at once from the devices discovery already holds.
		if (!hasCompletedDiscovery) {
			BonjourDiscovery.start(discoveryCancellation = new TaskCancellation());
			conditionallyShowAddTvFabAfterDiscovery(1500, discoveryCancellation);
		} else if (shouldShowAddTvFab) {
			discoveredTvDevices = BonjourDiscovery.getDiscoveredTvDevices();
			addTvFab.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null until the first onResume starts a discovery; cancelling makes a pending delayed
		// check return early, so the next onResume starts discovery again.
		if (discoveryCancellation != null) {
			discoveryCancellation.cancel();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(DISCOVERY_COMPLETED_KEY, hasCompletedDiscovery);
		outState.putBoolean(SHOULD_SHOW_FAB_KEY, shouldShowAddTvFab);
	}

	@Override
	protected void onDestroy() {
		// Removes the listener added in onCreate before the activity goes away, so login callbacks
		// do not reach a destroyed activity.
		cameraLoginModel.clearListeners();
		super.onDestroy();
	}

	public void onClickSiteName(View view) {
        // Tri-state answer from the view model: null until its background scan finishes, then true
        // only when the site has no tunnel or HTTPS camera.
        Boolean isSiteNameConfigurationSupported = siteConfigurationViewModel.isSiteNameConfigurationSupported();
        if (isSiteNameConfigurationSupported == null) {
            // It is not possible to decide if site name configuration is supported yet.
            return;
        }
        if (isSiteNameConfigurationSupported) {
            Intent siteNameConfigIntent = SiteNameConfigurationActivity.getStartIntent(this, siteConfigurationViewModel.getSiteName(), siteId);
            startActivity(siteNameConfigIntent);
        } else {
            showSiteNameConfigurationNotSupportedDialog();
        }
	}

    @Override
	public void onCameraLoginSuccess(Camera camera) {
		// Runs for each successful camera login the login model reports; the stored site password
		// is passed on so the camera's configuration is loaded asynchronously.
		CameraConfigurationInfoClient infoClient = new CameraConfigurationInfoClient(getContentResolver());
		infoClient.loadCameraConfigurationAsync(camera, cameraLoginModel.getPassword());
	}

	@Override
	public void onFirstCameraSuccessfulLogin() {
		// Empty
	}

	@Override
	public void onSiteLoginSuccess() {
		// Empty
	}

	@Override
	public void onSiteLoginFailed(ConnectionStatus errorStatus) {
		// Empty
	}

	/**
	 * Retrieve intent to start {@link SiteConfigurationActivity}
	 *
	 * @param activityContext context used to create intent
	 * @param siteId          id of site that this activity will provide configuration for
	 * @return intent to start {@link SiteConfigurationActivity}
	 */
	public static Intent getStartIntent(Context activityContext, long siteId) {
		Intent intent = new Intent(activityContext, SiteConfigurationActivity.class);
		intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
		return intent;
	}

	/**
	 * Schedules task to show the "add tv fab" after inputted amount of milliseconds, given that the inputted
	 * {@link TaskCancellation} is not cancelled and TV devices have been discovered
	 *
	 * @param delayInMilliseconds time to wait for discovery before checking for discovered TV devices
	 */
	private void conditionallyShowAddTvFabAfterDiscovery(long delayInMilliseconds, final TaskCancellation cancellation) {
		// The continuation runs on the UI thread because it touches the FAB and fields that UI
		// callbacks read. Completion is recorded after the cancellation check, so a cancelled run
		// does not count as complete, while an empty run does.
		Task.delay(delayInMilliseconds).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) throws Exception {
				if (cancellation.isCancelled()) {
					return null;
				}
				hasCompletedDiscovery = true;
				// Refreshed here so the TV dialog uses the device list as it stood when this check
				// ran.
				discoveredTvDevices = BonjourDiscovery.getDiscoveredTvDevices();
				if (discoveredTvDevices.isEmpty()) {
					return null;
				}
				shouldShowAddTvFab = true;
				addTvFab.show();
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	private void showTvConfigurationDialog() {
		// Names are collected in the order of discoveredTvDevices, so a position from the dialog
		// indexes the same entry in that list.
		final List<String> discoveredTvNames = new ArrayList<>(discoveredTvDevices.size());
		for (ServiceInfo serviceInfo : discoveredTvDevices) {
			discoveredTvNames.add(serviceInfo.getName());
		}
		CharSequence[] discoveredTvNamesAsArray = new CharSequence[discoveredTvNames.size()];
		discoveredTvNames.toArray(discoveredTvNamesAsArray);
		DialogInterface.OnClickListener selectButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Only non-negative positions open the TV configuration.
				if (position >= 0) {
					ServiceInfo selectedServiceInfo = discoveredTvDevices.get(position);
					Intent intent = new Intent(SiteConfigurationActivity.this, TvConfigurationActivity.class);
					intent.putExtra("tvAddress", ServiceInfoHelper.getAddress(selectedServiceInfo));
					intent.putExtra("site_id", siteId);
					intent.setType("text/plain");
					startActivity(intent);
					// Resetting both flags hides the button and makes the next onResume, reached
					// on returning from the TV screen, run a fresh discovery.
					shouldShowAddTvFab = false;
					hasCompletedDiscovery = false;
					addTvFab.hide();
				}
			}
		};
		String title = getResources().getString(R.string.site_config_tv_dialog_title);
		String selectButtonText = getResources().getString(R.string.site_config_tv_dialog_button);
		// Item 0 is passed as the initial selection.
		SingleChoiceDialogFragment.showDialog(title, null, discoveredTvNamesAsArray, 0, selectButtonText, selectButtonListener,
				getFragmentManager(), CONFIGURATION_TV_DIALOG_FRAGMENT_TAG);
	}

	private CursorLoaderListener getCursorLoaderListener() {
		return new CursorLoaderListener(getApplicationContext(), new SiteConfigCursorListener());
	}

	private void initCameraListView(long siteId) {
		RecyclerView recyclerView = findViewById(R.id.conf_camera_list_view);
		// The list view may be absent from the inflated layout
		if (recyclerView != null) {
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.light_list_divider));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			// Taps go through RecyclerTouchListener to CameraListViewClickListener, which looks
			// the camera up by adapter position.
			recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView,
					new CameraListViewClickListener(siteId)));
			recyclerView.setAdapter(siteConfigurationCameraListAdapter);
		}
	}

	private void showSiteNameConfigurationNotSupportedDialog() {
		OkDialogFragment.showDialog(getString(R.string.site_name_config_unsupported_title),
				getString(R.string.site_name_config_unsupported_dialog_message),
				SITE_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG,
				getFragmentManager());
	}

	private class CameraListViewClickListener implements RecyclerTouchListener.RecyclerViewClickListener {
		private final long siteId;

		CameraListViewClickListener(long siteId) {
			this.siteId = siteId;
		}

		@Override
		public void onClick(View view, int position) {
			Camera camera = siteConfigurationCameraListAdapter.getCameraForPosition(position);

			// Checks run in this order: non-admin users get the missing-rights dialog; admins
			// whose camera model, looked up by serial number, is blacklisted get the unsupported
			// dialog; everyone else opens camera configuration.
			if (camera.getUserRole() == UserRole.ADMIN) {
				String modelName = siteConfigurationCameraListAdapter.getModelName(camera.getSerialNumber());
				if (modelBlacklist.isOnConfigurationBlacklist(modelName)) {
					showIsBlacklistedDialog();
				} else {
					startCameraConfigurationActivity(position, camera);
				}
			} else {
				showConfigurationRightsMissingDialog();
			}
		}

		private void startCameraConfigurationActivity(int index, Camera camera) {
			// The adapter's item id for this position is passed on as the camera's database id.
			long myAxisCameraBaseId = siteConfigurationCameraListAdapter.getItemId(index);
			Boolean isCameraNameConfigurationSupported = siteConfigurationViewModel.isCameraNameConfigurationSupported();
			if (isCameraNameConfigurationSupported == null) {
				// It is not possible to decide whether camera configuration is supported yet.
				return;
			}
			// The support answer checked above is forwarded to the camera configuration screen
			// along with the site id, serial number and video source.
			Intent intent = CameraConfigurationActivity.getStartIntent(SiteConfigurationActivity.this, myAxisCameraBaseId,
					siteId, camera.getSerialNumber(), camera.getVideoSource(), isCameraNameConfigurationSupported);
			startActivity(intent);
		}

		private void showConfigurationRightsMissingDialog() {
			String title = getString(R.string.site_config_camera_configuration_rights_missing_title);
			String message = getString(R.string.site_config_camera_configuration_rights_missing);
			OkDialogFragment.showDialog(title, message, CONFIGURATION_ACCESS_RESTRICTION_DIALOG_FRAGMENT_TAG,
					getFragmentManager());
		}

		private void showIsBlacklistedDialog() {
			OkDialogFragment.showDialog(getString(R.string.camera_configuration_unsupported_model_title),
					getString(R.string.camera_configuration_unsupported_model_dialog_message),
					CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG,
					getFragmentManager());
		}

		@Override
		public void onLongClick(View view, int position) {
			// Empty
		}
	}

	private class SiteConfigCursorListener implements CursorLoaderListener.CursorListener {
		@Override
		public void updateCursor(int loaderId, Cursor cursor) {
			// Ids not started in onCreate fall to the default case and are only logged.
			switch (loaderId) {
				case 0:
					siteConfigurationCameraListAdapter.updateCursor(loaderId, cursor);
					cameraLoginModel.updateCursor(loaderId, cursor);
					break;
				case 2:
					siteConfigurationViewModel.updateCursor(loaderId, cursor);
					break;
				case 6:
					siteConfigurationCameraListAdapter.updateCursor(loaderId, cursor);
					break;
				default:
					AxisLog.w("Unknown loader, should have received callback for loader id: " + loaderId);
			}
		}
	}
}
