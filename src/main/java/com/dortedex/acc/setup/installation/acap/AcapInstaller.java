/*
 * Installs an application package from the bundled assets onto a device and brings it to a
 * started, configured state through one chain of Bolts tasks: optional removal, optional upload,
 * start, wait, then configure. Each step is attached with onSuccessTask, so a fault or
 * cancellation in any step skips every later step and surfaces on the returned task. Subclasses
 * supply the asset filename and may override the remove and upload decisions, the wait and the
 * configure hooks. The defaults remove and upload on every call, and waiting and configuring do
 * nothing. The name given to the constructor is used for remove, start and the installed check,
 * while the subclass filename picks which asset is uploaded.
 */
package com.dortedex.acc.setup.installation.acap;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;
import com.dortedex.lib.vapix3.applications.VapixApplication;
import com.dortedex.lib.vapix3.applications.VapixApplicationAlreadyRunningException;
import com.dortedex.lib.vapix3.applications.VapixApplicationNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public abstract class AcapInstaller {

	private final ApplicationsClient applicationsClient;
	private final AcapAsset acapAsset;
	private final String acapName;

	public AcapInstaller(ApplicationsClient applicationsClient, AcapAsset acapAsset, String acapName) {
		this.applicationsClient = applicationsClient;
		this.acapAsset = acapAsset;
		this.acapName = acapName;
	}

	/**
	 * Device, data and token are captured by every continuation; deviceInstallationData is used
	 * only by the last step.
	 */
	public Task<Void> installAndStartAsync(final VapixDevice device,
			final DeviceInstallationData deviceInstallationData,
			final CancellationToken ct) {
		return shouldRemoveAcapAsync(device, ct)
				.onSuccessTask(new Continuation<Boolean, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Boolean> task) {
						if (task.getResult()) {
							return removeAcapAsync(device, ct);
						} else {
							// A skipped removal still yields a completed task, so the chain goes
							// on to the upload decision.
							return Task.forResult(null);
						}
					}
				})
				.onSuccessTask(new Continuation<Void, Task<Boolean>>() {
					@Override
					public Task<Boolean> then(Task<Void> task) {
						// This decision runs only after any removal has finished, so an override
						// that calls isAcapInstalledAsync sees the device as it is after removal.
						return shouldUploadAcapAsync(device, ct);
					}
				})
				.onSuccessTask(new Continuation<Boolean, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Boolean> task) {
						if (task.getResult()) {
							return prepareAndUploadAsync(device, ct);
						} else {
							// A skipped upload yields a completed task, so the start step runs
							// either way.
							return Task.forResult(null);
						}
					}
				})
				.onSuccessTask(new Continuation<Void, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Void> task) {
						return startAcapAsync(device, ct);
					}
				})
				.onSuccessTask(new Continuation<Void, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Void> task) throws Exception {
						return waitForAcapToBeConfigurableAsync(device, ct);
					}
				})
				.onSuccessTask(new Continuation<Void, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Void> task) {
						return configureAcapAsync(device, deviceInstallationData, ct);
					}
				});
	}

	protected abstract Task<String> getAcapFilenameAsync(VapixDevice device, CancellationToken ct);

	/**
	 * Default true makes every install remove any existing copy first.
	 */
	protected Task<Boolean> shouldRemoveAcapAsync(VapixDevice device, CancellationToken ct) {
		return Task.forResult(true);
	}

	protected Task<Boolean> shouldUploadAcapAsync(VapixDevice device, CancellationToken ct) {
		return Task.forResult(true);
	}

	/**
	 * continueWith is used instead of onSuccess so the fault can be inspected and one exception
	 * type turned into success.
	 */
	protected Task<Void> startAcapAsync(final VapixDevice device, final CancellationToken ct) {
		return applicationsClient.startApplicationAsync(device, acapName, ct)
				.continueWith(new Continuation<Void, Void>() {
					@Override
					public Void then(Task<Void> task) throws Exception {
						Exception exception = task.getError();

						// All faults other than already-running are rethrown.
						// Starting an app that is already running counts as success. Cancellation
						// is passed on as cancellation.
						if (task.isCancelled()) {
							throw new CancellationException();
						}
						if (task.isFaulted() && !(exception instanceof VapixApplicationAlreadyRunningException)) {
							throw exception;
						}

						return null;
					}
				});
	}

	protected Task<Void> configureAcapAsync(final VapixDevice device,
			final DeviceInstallationData deviceInstallationData,
			final CancellationToken ct) {
		return Task.forResult(null);
	}

	/**
	 * Completes with true if any listed application's name equals acapName exactly; an empty list
	 * gives false.
	 */
	protected Task<Boolean> isAcapInstalledAsync(final VapixDevice device,
			final CancellationToken ct) {
		return applicationsClient.listInstalledApplicationsAsync(device, ct)
				.onSuccess(new Continuation<Collection<VapixApplication>, Boolean>() {
					@Override
					public Boolean then(Task<Collection<VapixApplication>> task) {
						for (VapixApplication application : task.getResult()) {
							if (acapName.equals(application.getName())) {
								return true;
							}
						}

						return false;
					}
				});
	}

	protected Task<Void> waitForAcapToBeConfigurableAsync(VapixDevice device, CancellationToken ct) {
		return Task.forResult(null);
	}

	/**
	 * A not-found fault counts as success, so removing from a device that never had the
	 * application does not fail the install. Throwing CancellationException inside the
	 * continuation makes Bolts mark the resulting task cancelled rather than faulted.
	 */
	private Task<Void> removeAcapAsync(final VapixDevice device, final CancellationToken ct) {
		return applicationsClient.removeApplicationAsync(device, acapName, ct)
				.continueWith(new Continuation<Void, Void>() {
					@Override
					public Void then(Task<Void> task) throws Exception {
						Exception exception = task.getError();

						if (task.isCancelled()) {
							throw new CancellationException();
						}
						if (task.isFaulted() && !(exception instanceof VapixApplicationNotFoundException)) {
							throw exception;
						}

						return null;
					}
				});
	}

	/**
	 * The filename is resolved per device before any asset is opened, so the subclass can choose a
	 * different asset for each device.
	 */
	private Task<Void> prepareAndUploadAsync(final VapixDevice device, final CancellationToken ct) {
		return getAcapFilenameAsync(device, ct)
				.onSuccessTask(new Continuation<String, Task<Void>>() {
					@Override
					public Task<Void> then(Task<String> task) {
						return uploadAcapAsync(task.getResult(), device, ct);
					}
				});
	}

	private Task<Void> uploadAcapAsync(String acapFilename, final VapixDevice device, final CancellationToken ct) {
		return getAcapAssetAndSizeAsync(acapFilename)
				.onSuccessTask(new Continuation<Pair<InputStream, Integer>, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Pair<InputStream, Integer>> task) {
						InputStream acap = task.getResult().first;
						int acapSize = task.getResult().second;
						AxisLog.v("Upload " + acapName + " for " + String.valueOf(device));
						return applicationsClient.uploadApplicationAsync(device, acap, acapSize, ct);
					}
				});
	}

	/**
	 * Runs on a Bolts background thread because opening assets is I/O. If the size lookup fails,
	 * the already opened stream is closed before rethrowing; on success the stream passes to the
	 * upload call.
	 */
	private Task<Pair<InputStream, Integer>> getAcapAssetAndSizeAsync(final String acapFilename) {
		return Task.callInBackground(new Callable<Pair<InputStream, Integer>>() {
			@Override
			public Pair<InputStream, Integer> call() throws IOException {
				InputStream application = acapAsset.getAcap(acapFilename);
				int applicationSize;
				try {
					// The long asset length is narrowed to int for uploadApplicationAsync.
					applicationSize = (int) acapAsset.getAcapSize(acapFilename);
				} catch (Exception e) {
					application.close();
					throw e;
				}
				return new Pair<>(application, applicationSize);
			}
		});
	}
}
