/*
 * Runs the NVR setup as a chain of Bolts tasks: install users, which yields a VapixDevice; fetch
 * that device's IPv6 link-local address; install storage using that address; then install time.
 * Each step starts only if the one before it succeeded, and a failure skips the remaining steps
 * and goes straight to the final handler. The VapixDevice is kept in a Capture shared by the
 * continuations, so every later step relies on the first step having set it. The handler turns an
 * NvrInstallationException into success, passes runtime exceptions on and throws for any other
 * error type.
 */
package com.dortedex.acc.setup.installation;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.nvr.NvrDeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.nvr.NvrInstallationException;
import com.dortedex.acc.setup.installation.nvr.NvrIpv6Installation;
import com.dortedex.acc.setup.installation.nvr.NvrStorageInstallation;
import com.dortedex.acc.setup.installation.nvr.NvrTimeInstallation;
import com.dortedex.acc.setup.installation.nvr.NvrUserInstallation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Map;

class NvrInstallationSequence {

    private final NvrDeviceInstallationInstruction nvrDevice;
    private final NvrStorageInstallation nvrStorageInstallation;
    private final NvrUserInstallation nvrUserInstallation;
    private final NvrTimeInstallation nvrTimeInstallation;
    private final NvrIpv6Installation nvrIpv6Installation;

    NvrInstallationSequence(NvrDeviceInstallationInstruction nvrDevice) {
        // Builds default helper instances; the other constructor takes all four helpers from the
        // caller.
        this(nvrDevice, new NvrStorageInstallation(), new NvrUserInstallation(), new NvrTimeInstallation(), new NvrIpv6Installation());
    }

    NvrInstallationSequence(NvrDeviceInstallationInstruction nvrDevice, NvrStorageInstallation nvrStorageInstallation, NvrUserInstallation nvrUserInstallation,
                            NvrTimeInstallation nvrTimeInstallation, NvrIpv6Installation nvrIpv6Installation) {
        this.nvrDevice = nvrDevice;

        this.nvrStorageInstallation = nvrStorageInstallation;
        this.nvrUserInstallation = nvrUserInstallation;
        this.nvrTimeInstallation = nvrTimeInstallation;
        this.nvrIpv6Installation = nvrIpv6Installation;
    }

    Task<Void> setupSequenceAsync(Map<String, DeviceInstallationData> deviceInstallationDataMap, final String password, final CancellationToken ct, String serialNumber) {
        // Each continuation only sees its predecessor's task result, so the device from the first
        // step is held here for the later steps to read.
        final Capture<VapixDevice> vapixDevice = new Capture<>();

        return nvrUserInstallation.installUsers(nvrDevice, password, ct, serialNumber)
                .onSuccess(new Continuation<VapixDevice, Void>() {
                    @Override
                    public Void then(Task<VapixDevice> task) {
                        // The device is stored before any later step reads it; this continuation
                        // returns Void, so the device is not carried on in the task result.
                        vapixDevice.set(task.getResult());
                        return null;
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<String>>() {
                    @Override
                    public Task<String> then(Task<Void> task) {
                        return nvrIpv6Installation.getNvrIpv6LinkLocalAddressAsync(vapixDevice.get(), ct);
                    }
                })
                .onSuccessTask(new Continuation<String, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<String> task) {
                        String ipv6LinkLocalAddress = task.getResult();

                        // A null or empty address is only left unlogged; it is still passed to the
                        // storage installation below.
                        if (!TextUtils.isEmpty(ipv6LinkLocalAddress)) {
                            AxisLog.d("ACR IPv6 link local address successfully retrieved: " + ipv6LinkLocalAddress);
                        }

                        return nvrStorageInstallation.installStorage(deviceInstallationDataMap, nvrDevice, vapixDevice.get(), ipv6LinkLocalAddress, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return nvrTimeInstallation.installTime(vapixDevice.get(), ct);
                    }
                })
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // This continuation runs whatever the outcome of the steps above, because
                        // it is attached with continueWithTask rather than onSuccessTask.
                        if (task.isFaulted()) {
                            if (task.getError() instanceof NvrInstallationException) {
                                // Log it and go on with the device installation
                                AxisLog.e("Something went wrong with the nvr installation, proceed with device installation. Got error: " + task.getError().getMessage());
                                // The NVR failure is swallowed, so the returned task completes
                                // successfully with a null result.
                                return Task.forResult(null);
                            } else if (task.getError() instanceof RuntimeException) {
                                // The faulted task itself is returned, so the caller sees the
                                // original runtime exception.
                                return task;
                            } else {
                                // Crash, this should never happen (Programming error).
                                throw new RuntimeException("Programming error, exception of wrong type: " + task.getError().getClass(), task.getError());
                            }
                        } else {
                            // A successful chain also ends with a null result.
                            return Task.forResult(null);
                        }
                    }
                });
    }
}
