/*
 * Finds devices on the local network by browsing one multicast DNS service type for a fixed window
 * and returning what was seen, keyed per device. Both public methods feed a shared pipeline that
 * gets a discovery object for the needed capabilities, starts the browse on a background thread,
 * waits the timeout, stops the browse and reads the results. Each public method then turns the
 * resulting list into a map. Cancelling either the caller's TaskCancellation or its
 * CancellationToken ends the run.
 */
package com.dortedex.acc.setup.wizard.discovery;

import android.content.Context;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.discovery.MulticastDnsDiscoveries;
import com.dortedex.acc.discovery.MulticastDnsDiscovery;
import com.dortedex.acc.discovery.MulticastDnsDiscovery.DiscoveryCapabilities;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.dortedex.acc.discovery.MulticastDnsDiscovery.DiscoveryCapabilities.DETERMINE_MAC_ADDRESS;

public class DiscoveryManager {
	private static final String DISCOVERY_TYPE_AXIS_VIDEO = "_axis-video._tcp";
	private static final String DISCOVERY_TYPE_AXIS_NVR = "_axis-nvr._tcp";

	/**
	 * Video devices are keyed by MAC address in the result map, so their browse asks for MAC
	 * lookup; NVRs are keyed by IP address and need no extra capability.
	 */
	private static final Set<DiscoveryCapabilities> DISCOVERY_CAPABILITIES_AXIS_VIDEO = EnumSet.of(DETERMINE_MAC_ADDRESS);
	private static final Set<DiscoveryCapabilities> DISCOVERY_CAPABILITIES_AXIS_NVR = Collections.emptySet();

	/**
	 * Source of discovery objects. The no-argument constructor uses the shared instance; the other
	 * constructor lets a different source be supplied.
	 */
	private MulticastDnsDiscoveries multicastDnsDiscoveries;

	public DiscoveryManager() {
		this(MulticastDnsDiscoveries.getInstance());
	}

	public DiscoveryManager(MulticastDnsDiscoveries multicastDnsDiscoveries) {
		this.multicastDnsDiscoveries = multicastDnsDiscoveries;
	}

	public Task<Map<String,MulticastDnsServiceInfo>> discoverVideoDevicesOnNetworkAsync(Context context, TaskCancellation cancellationTask, final CancellationToken token, final long timeoutInMillis) {
		return discoverDevicesForTypeAsync(context, DISCOVERY_TYPE_AXIS_VIDEO, DISCOVERY_CAPABILITIES_AXIS_VIDEO, token, cancellationTask, timeoutInMillis).onSuccess(new Continuation<List<MulticastDnsServiceInfo>, Map<String,MulticastDnsServiceInfo>>() {
			@Override
			public Map<String, MulticastDnsServiceInfo> then(Task<List<MulticastDnsServiceInfo>> task) {
				// Runs only if the browse finished without cancel or fault; otherwise onSuccess
				// passes the failure through unchanged.
				HashMap<String,MulticastDnsServiceInfo> result = new HashMap<>(task.getResult().size());

				for (MulticastDnsServiceInfo serviceInfo : task.getResult()) {
					// Two results with the same MAC collapse into one entry, and the later one in
					// list order wins.
					result.put(serviceInfo.getMacAddress(), serviceInfo);
				}

				return result;
			}
		});
	}

	public Task<Map<String, MulticastDnsServiceInfo>> discoverAxisNvrOnNetwork(Context context, TaskCancellation cancellationTask, final CancellationToken token, final long timeoutInMillis) {
		return discoverDevicesForTypeAsync(context, DISCOVERY_TYPE_AXIS_NVR, DISCOVERY_CAPABILITIES_AXIS_NVR, token, cancellationTask, timeoutInMillis).onSuccess(new Continuation<List<MulticastDnsServiceInfo>, Map<String,MulticastDnsServiceInfo>>() {
			@Override
			public Map<String, MulticastDnsServiceInfo> then(Task<List<MulticastDnsServiceInfo>> task) {
				HashMap<String, MulticastDnsServiceInfo> result = new HashMap<>(task.getResult().size());

				for (MulticastDnsServiceInfo serviceInfo : task.getResult()) {
					// Keyed by the textual IP address, so two results at one address give a single
					// entry.
					result.put(serviceInfo.getAddress().getHostAddress(), serviceInfo);
				}

				return result;
			}
		});
	}

	/**
	 * The order is: start the browse in the background, wait timeoutInMillis, then stop and read
	 * the results. The wait is the whole discovery window, so a timeout of 2000 means a two-second
	 * browse. If the token is cancelled during the wait, the browse is stopped, the later steps are
	 * skipped and the returned task ends cancelled.
	 */
	private Task<List<MulticastDnsServiceInfo>> discoverDevicesForTypeAsync(
		Context context,
		final String type,
		Set<DiscoveryCapabilities> discoveryCapabilities,
		final CancellationToken cancellationToken,
		TaskCancellation cancellationTask,
		final long timeoutInMillis) {
		// Cancelling either input source cancels ct, and every step below is tied to ct.
		final CancellationToken ct = aggregateCancellationMechanisms(cancellationTask, cancellationToken);
		// The discovery object is obtained on the calling thread, before any step is scheduled.
		final MulticastDnsDiscovery discovery = multicastDnsDiscoveries.getDiscovery(context, discoveryCapabilities);

		// Passing ct means that if the token is already cancelled before the background work
		// starts, discovery.start is skipped and the chain ends cancelled.
		return Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				discovery.start(type);
				return null;
			}
		}, ct)
			.onSuccessTask(new Continuation<Void, Task<Void>>() {
				@Override
				public Task<Void> then(Task<Void> task) throws Exception {
					return Task.delay(timeoutInMillis, ct).continueWithTask(new Continuation<Void, Task<Void>>() {
						@Override
						public Task<Void> then(Task<Void> delayTask) throws Exception {
							if (delayTask.isCancelled()) {
								discovery.stop();
							}
							// Returning the delay task itself lets its cancel state, rather than a
							// fresh success, decide whether the next onSuccessTask runs.
							return delayTask;
						}
					});
				}
			})
			.onSuccessTask(new Continuation<Void, Task<List<MulticastDnsServiceInfo>>>() {
				@Override
				public Task<List<MulticastDnsServiceInfo>> then(Task<Void> task) throws Exception {
					discovery.stop();
					// forResult wraps the list in an already-completed task, so the returned task
					// finishes at this point.
					return Task.<List<MulticastDnsServiceInfo>>forResult(discovery.getDiscoveredDevices());
				}
			});
	}

	/**
	 * Merges two cancellation mechanisms into one Bolts token: a fresh source is cancelled by
	 * whichever input fires first, and a later second cancel on it has no further effect.
	 */
	private CancellationToken aggregateCancellationMechanisms(
		TaskCancellation cancellationTask,
		CancellationToken token) {
		final CancellationTokenSource cts = new CancellationTokenSource();

		cancellationTask.addListener(new TaskCancellation.OnCancelListener() {
			@Override
			public void onCancel() {
				cts.cancel();
			}
		});

		token.register(new Runnable() {
			@Override
			public void run() {
				cts.cancel();
			}
		});

		return cts.getToken();
	}
}
