/*
 * Runs the setup wizard's network scan and reports the outcome to the hosting activity, which must
 * implement SetupDiscoveryListener. One run browses for video devices, then in parallel logs in to
 * the newly found ones and browses for and logs in to NVRs. It then merges NVR storage data into
 * the device configurations and checks internet access. The steps pass results through the task
 * fields and a Capture, and the last step runs on the UI thread. The instance is retained, so the
 * timeout and the set of already-connected devices persist across runs and activity recreation;
 * starting a run cancels the previous one.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.nvr.NvrStorageInfoAggregator;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.deviceselection.InternetAccessVerifier;
import com.dortedex.acc.setup.wizard.discovery.DiscoveryLoginManager;
import com.dortedex.acc.setup.wizard.discovery.DiscoveryManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscoveryFragment extends Fragment {
	public interface SetupDiscoveryListener {
		void onDiscoveryDone(List<SetupDeviceConfiguration> deviceList);
		void onNvrLoginFailed(List<MulticastDnsServiceInfo> nvrList);
		void onInternetAccessVerified(boolean verified);
	}

	public static final String FRAGMENT_TAG = "SETUP_DISCOVERY_FRAGMENT";

	/** The initial timeout. 2000 milliseconds. */
	protected static final long INITIAL_DISCOVERY_TIMEOUT_MILLIS = 2000;

	/** The max timeout value. 32000 milliseconds. */
	protected static final long MAX_DISCOVERY_TIMEOUT_MILLIS = 32000;
	/**
	 * Browse window for the next run. It doubles after each start and wraps back, giving 2000,
	 * 4000, 8000, 16000, 32000, then 2000 again.
	 */
	private long currentTimeoutInMillis = INITIAL_DISCOVERY_TIMEOUT_MILLIS;

	/**
	 * Serial numbers of devices that reached CONNECTED in an earlier run; a discovered device
	 * whose MAC-address key is in this set is not logged in again.
	 */
	private final Set<String> previouslyConnectedDevices = new HashSet<>();

	private String sitePassword;
	/**
	 * Cancels the current run. It is replaced at each start and is read again by later steps of
	 * the chain.
	 */
	private TaskCancellation cancellationTask;
	private DiscoveryLoginManager discoveryLoginManager = null;
	private NvrStorageInfoAggregator nvrStorageInfoAggregator = null;
	/**
	 * Results shared between steps. They are read only after Task.whenAll has succeeded, so
	 * getResult returns values at that point.
	 */
	private Task<Map<String, SetupDeviceConfiguration>> deviceLoginTask;
	private Task<Map<String, MulticastDnsServiceInfo>> nvrDiscoverTask;
	private Task<Map<String, VapixDevice>> nvrLoginTask;
	/**
	 * Final task of the run chain, checked by isDiscovering.
	 */
	private Task deviceDiscoverTask;
	private SetupDiscoveryListener fragmentListener = null;
	private DiscoveryManager discoveryManager =  null;

	public DiscoveryFragment() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		discoveryLoginManager = new DiscoveryLoginManagerFactory().getInstance();
		nvrStorageInfoAggregator = new NvrStorageInfoAggregator();

		// Retaining keeps the tasks and state across configuration changes, and onCreate runs once
		// for the instance, which starts the first scan.
		setRetainInstance(true);

		discoveryManager = new DiscoveryManager();

		// Runs after onAttach has set fragmentListener and while getActivity is available.
		startDiscoveryAndCameraLogin();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			fragmentListener = (SetupDiscoveryListener)activity;
		} catch (ClassCastException e) {
			// Fails at attach time so that later listener calls need no checks.
			throw new ClassCastException(activity.toString() + " must implement SetupDiscoveryListener");
		}
	}

	/**
	 * Discovers devices, logs in to them, discovers and logs in to NVRs, adds the NVR storage
	 * information and verifies internet access. The resulting {@link SetupDeviceConfiguration}s
	 * are reported to the {@link SetupDiscoveryListener} on the UI thread.
	 * Each call doubles the discovery timeout used by the next call.
	 */
	public void startDiscoveryAndCameraLogin() {
		// Cancels any earlier run so that its remaining token-bound steps stop.
		cancelDiscovery();

		cancellationTask = new TaskCancellation();
		final CancellationToken token = setupCancellation(cancellationTask);

		final Context context = getActivity().getApplicationContext();

		// Holds the configuration map past the internet check, because the internet check's task
		// result replaces the map in the chain.
		final Capture<Map<String,SetupDeviceConfiguration>> setupDeviceConfigurations = new Capture<>();

		deviceDiscoverTask = discoveryManager
			.discoverVideoDevicesOnNetworkAsync(context, cancellationTask, token, currentTimeoutInMillis)
			.onSuccessTask(new Continuation<Map<String, MulticastDnsServiceInfo>, Task<Void>>() {
				@Override
				public Task<Void> then(Task<Map<String, MulticastDnsServiceInfo>> task) {
					// Camera login and NVR work start only after the video browse succeeds.
					return getNvrDiscoveryAndLoginTask(task.getResult(), token);
				}
			}).onSuccessTask(new Continuation<Void, Task<Map<String, SetupDeviceConfiguration>>>() {
				@Override
				public Task<Map<String, SetupDeviceConfiguration>> then(Task<Void> task) {
					return addNvrStorageInformationTask(token);
				}
			}).onSuccessTask(new Continuation<Map<String, SetupDeviceConfiguration>, Task<Boolean>>() {
				@Override
				public Task<Boolean> then(Task<Map<String, SetupDeviceConfiguration>> task) {
					setupDeviceConfigurations.set(task.getResult());
					InternetAccessVerifier internetAccessVerifier = new InternetAccessVerifier();
					return internetAccessVerifier.verifyAsync();
				}
			}).continueWith(new Continuation<Boolean, Void>() {
				@Override
				public Void then(Task<Boolean> task) {
					// A cancel or failure at any earlier step lands here, and the listener is then
					// not called.
					if (task.isCancelled() || task.isFaulted()) {
						AxisLog.w("Discovery did not complete.");
						return null;
					}

					Map<String,SetupDeviceConfiguration> result = setupDeviceConfigurations.get();

					// Listener order: the internet result, then the device list, then any NVR
					// login failures.
					fragmentListener.onInternetAccessVerified(task.getResult());
					fragmentListener.onDiscoveryDone(new ArrayList<>(result.values()));

					reportAnyNvrFailed();

					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);

		// Runs right after scheduling. This run's video browse already has its timeout, but later
		// steps that read the field see the updated value.
		updateTimeout();
	}

	private void reportAnyNvrFailed() {
		Set<String> nvrFailureAddresses = discoveryLoginManager.getNvrLoginFailures();
		if (nvrFailureAddresses.isEmpty()) {
			return;
		}

		// nvrDiscoverTask has succeeded by this point, because the chain got past whenAll.
		List<MulticastDnsServiceInfo> failedNvrLogins
			= getFailedNvrLogins(nvrDiscoverTask.getResult(), nvrFailureAddresses);

		if (failedNvrLogins.isEmpty()) {
			return;
		}

		fragmentListener.onNvrLoginFailed(failedNvrLogins);
	}

	private Task<Void> getNvrDiscoveryAndLoginTask(
		Map<String, MulticastDnsServiceInfo> cameraServiceInfoList,
		final CancellationToken token) {
		deviceLoginTask = loginAfterDiscovery(sitePassword, cancellationTask, cameraServiceInfoList);

		final Context context = getActivity().getApplicationContext();
		// Reads currentTimeoutInMillis when this step runs, normally after updateTimeout. NVRs are
		// therefore browsed for the next value: for example, 4000 when cameras were browsed for
		// 2000, or 2000 after 32000.
		nvrDiscoverTask = discoveryManager.discoverAxisNvrOnNetwork(context, cancellationTask, token, currentTimeoutInMillis);

		nvrLoginTask = nvrDiscoverTask.onSuccessTask(new Continuation<Map<String, MulticastDnsServiceInfo>, Task<Map<String, VapixDevice>>>() {
			@Override
			public Task<Map<String, VapixDevice>> then(Task<Map<String, MulticastDnsServiceInfo>> task) {
				// When no NVRs are found, an empty map is returned so the storage step still runs.
				if (task.getResult().isEmpty()) {
					AxisLog.w("Could not find any NVRs on the network.");
					return Task.forResult(Collections.<String,VapixDevice>emptyMap());
				}

				return discoveryLoginManager.loginToNvrsAsync(task.getResult(), sitePassword, token);
			}
		});

		// Return a task that completes when both camera login and
		// the NVR discovery and login have finished
		List<Task<?>> taskList = new ArrayList<>();
		taskList.add(deviceLoginTask);
		taskList.add(nvrDiscoverTask);
		taskList.add(nvrLoginTask);

		// whenAll faults or cancels if any of the three tasks does, which skips the storage step;
		// on success, each later getResult is filled.
		return Task.whenAll(taskList);
	}

	/**
	 * Combines the logged-in NVR devices with the camera configurations; valid only after whenAll
	 * has succeeded.
	 */
	private Task<Map<String, SetupDeviceConfiguration>> addNvrStorageInformationTask(
		CancellationToken token) {
		// Task depends on device login task and nvr login task
		return nvrStorageInfoAggregator.addNvrStorageInfoAsync(
			nvrLoginTask.getResult().values(),
			deviceLoginTask.getResult(),
			token);
	}

	private void updateTimeout() {
		// A left shift by one doubles the value: 2000 becomes 4000, and 32000 becomes 64000, which
		// exceeds the maximum and resets to 2000.
		this.currentTimeoutInMillis = this.currentTimeoutInMillis << 1;

		AxisLog.d("Discovery timeout is now " + this.currentTimeoutInMillis + " milliseconds");

		if (this.currentTimeoutInMillis > MAX_DISCOVERY_TIMEOUT_MILLIS) {
			this.currentTimeoutInMillis = INITIAL_DISCOVERY_TIMEOUT_MILLIS;
			AxisLog.d("Timeout larger than max value which is " + MAX_DISCOVERY_TIMEOUT_MILLIS + " milliseconds. Resetting the discovery timeout to " + INITIAL_DISCOVERY_TIMEOUT_MILLIS + " milliseconds");
		}
	}

	private Task<Map<String, SetupDeviceConfiguration>> loginAfterDiscovery(
			String password,
			TaskCancellation cancellationToken,
			Map<String, MulticastDnsServiceInfo> newDevices) {

		Map<String, MulticastDnsServiceInfo> newDevicesWithoutPreviousDevices = new HashMap<>(newDevices.size());

		for (Map.Entry<String, MulticastDnsServiceInfo> entry : newDevices.entrySet()) {
			String macAddress = entry.getKey();
			// Filters by key: the MAC address from video discovery is compared with the serial
			// numbers stored after earlier logins.
			if (!previouslyConnectedDevices.contains(macAddress)) {
				newDevicesWithoutPreviousDevices.put(macAddress, entry.getValue());
			}
		}

		// The last figure is the number of devices skipped as already connected.
		AxisLog.d("Number of discovered devices were " + newDevices.size() +  ", number of devices previously discovered were " + previouslyConnectedDevices.size() + " and the number of new devices among the previously discovered devices were " + (newDevices.size() - newDevicesWithoutPreviousDevices.size()));

		Task<Map<String, SetupDeviceConfiguration>> loginTask = discoveryLoginManager.loginToDevicesAsync(newDevicesWithoutPreviousDevices, password, cancellationToken);

		// Setup a continuation to update the list of devices previously discovered
		loginTask.onSuccess(createUpdatePreviouslyConnectedDevicesContinuation());

		// The login task itself is returned, so the caller's whenAll does not wait for the set
		// update.
		return loginTask;
	}

	private Continuation<Map<String, SetupDeviceConfiguration>, Void> createUpdatePreviouslyConnectedDevicesContinuation() {
		return new Continuation<Map<String,SetupDeviceConfiguration>, Void>() {
			@Override
			public Void then(Task<Map<String, SetupDeviceConfiguration>> task) {
				Map<String,SetupDeviceConfiguration> result = task.getResult();

				for (SetupDeviceConfiguration setupDeviceConfiguration : result.values()) {
					// Only CONNECTED devices are recorded, so a failed login is tried again in the
					// next run.
					if (setupDeviceConfiguration.getDeviceInfo().getConnectionStatus() == ConnectionStatus.CONNECTED) {
						previouslyConnectedDevices.add(setupDeviceConfiguration.getDeviceInfo().getSerialNumber());
					}
				}

				return null;
			}
		};
	}

	/**
	 * Bridges the library's TaskCancellation to a Bolts token; this one source is the only thing
	 * that can cancel it.
	 */
	private CancellationToken setupCancellation(TaskCancellation cancellation) {
		final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

		cancellation.addListener(new TaskCancellation.OnCancelListener() {
			@Override
			public void onCancel() {
				cancellationTokenSource.cancel();
			}
		});

		return cancellationTokenSource.getToken();
	}

	private List<MulticastDnsServiceInfo> getFailedNvrLogins(
			Map<String, MulticastDnsServiceInfo> discoveredNvrs,
			Set<String> failureAddresses) {

		List<MulticastDnsServiceInfo> failedNvrLogins = new ArrayList<>();

		// Failure addresses are matched against the NVR map's keys, which are host addresses; a
		// failure for an address that was not discovered is dropped.
		for (Map.Entry<String, MulticastDnsServiceInfo> nvrDevice : discoveredNvrs.entrySet()) {
			if (failureAddresses.contains(nvrDevice.getKey())) {
				failedNvrLogins.add(nvrDevice.getValue());
			}
		}

		return failedNvrLogins;
	}

	/**
	 * Has no effect before the first run.
	 */
	public void cancelDiscovery() {
		if (cancellationTask != null) {
			cancellationTask.cancel();
		}
	}

	public boolean isDiscovering() {
		if (deviceDiscoverTask != null) {
			// True only while the final step is pending. It is false before the first run, and it
			// becomes false after a cancel or failure too, because the final continueWith then
			// completes.
			return !deviceDiscoverTask.isCancelled() && !deviceDiscoverTask.isCompleted() && !deviceDiscoverTask.isFaulted();
		} else {
			return false;
		}
	}

	public void setSitePassword(String sitePassword) {
		// Read when the login steps run, so a password set after start but before the browse ends
		// is used by that run.
		this.sitePassword = sitePassword;
	}

	protected long getCurrentTimeoutInMillis() {
		return currentTimeoutInMillis;
	}

	public static class DiscoveryLoginManagerFactory {
		/**
		 * Each call makes a new manager; onCreate calls it once per instance.
		 */
		public DiscoveryLoginManager getInstance() {
			return new DiscoveryLoginManager();
		}
	}
}
