/*
 * Decides whether a device should reach its network share storage by IPv4 or by IPv6 link-local
 * address, and switches IPv6 on when needed. prepareDeviceAndDetermineAddressTypeAsync chains
 * checks made through ParamClient. The storage must have an IPv6 link-local address, device and
 * storage must share an IPv4 subnet, and the device must report network share IPv6 support; a
 * negative answer to any of these settles on IPv4. Once a step settles the answer, the later steps
 * pass it along untouched. If IPv6 is off, enableIpv6Async writes the IPv6 parameters and polls
 * until the device reports IPv6, ZeroConf and its own serial number, or the timeout passes.
 * getAddressFromStorageInfo turns the chosen type into the address string.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.network.NetworkParser;
import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.NetworkUtils;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

class NetworkShareAddressing {
    // Default polling delay when checking for IPv6 support
    private static final long CHECK_IPV6_ENABLED_DEFAULT_POLLING_DELAY_MILLIS = 2 * 1000; // 2 s
    // Maximum time to spend on checking for IPv6 support
    private static final int CHECK_IPV6_TIMEOUT_MILLIS = 3 * 20 * 1000; // 60 s
    /**
     * YES is compared exactly and case-sensitively in isIpv6NetworkShareSupportedAsync, while OFF
     * and NO are only written by enableIpv6Async.
     */
    private static final String PARAM_VALUE_OFF = "off";
    private static final String PARAM_VALUE_NO = "no";
    private static final String PARAM_VALUE_YES = "yes";

    /* Special property to check if networkshare supports IPv6 */
    private static final String PARAM_PROPERTIES_NETWORKSHARE_IPV6 = "Properties.NetworkShare.IPV6";

    /* Serial number used to ensure that IP address received is for correct device (not for a
       previous device which has been replaced) */
    private static final String PARAM_SERIAL_NUMBER = "Properties.System.SerialNumber";

    /* Parameters set when enabling networking with IPv6 */
    private static final String PARAM_NETWORK_IPV6_ENABLED = "Network.IPv6.Enabled";
    private static final String PARAM_NETWORK_IPV6_ACCEPT_RA = "Network.IPv6.AcceptRA";
    private static final String PARAM_NETWORK_IPV6_DHCP = "Network.IPv6.DHCPv6";

    /* Parameters checked to verify that IPv6 entity is working */
    private static final String PARAM_NETWORK_ZERO_CONF_IP_ADDRESS = "Network.ZeroConf.IPAddress";
    /**
     * Combines the parameters NetworkParser reads to judge IPv6 with the ZeroConf address and the
     * serial number, so one getParametersAsync call per poll feeds every check in
     * parseIsNetworkingWithIpv6EnabledResponse; the set is wrapped as unmodifiable because it is
     * shared and static.
     */
    private static final Set<String> IS_NETWORKING_WITH_IPV6_ENABLED_PARAMETERS =
            Collections.unmodifiableSet(new HashSet<String>() {{
                addAll(NetworkParser.IS_IPv6_ENABLED_PARAMETERS);
                add(PARAM_NETWORK_ZERO_CONF_IP_ADDRESS);
                add(PARAM_SERIAL_NUMBER);
            }});

    /**
     * Outcome of the addressing decision; getAddressFromStorageInfo maps each value to one of the
     * two addresses held by InstallationNetworkShareStorageInfo.
     */
    enum NetworkShareAddressType {
        IPv4_ADDRESS,
        IPv6_LINK_LOCAL_ADDRESS
    }

    private final ParamClient paramClient;
    /**
     * Both are in milliseconds and are only used by waitForNetworkingEnabledWithRetryAsync; the
     * timeout is measured from just before the IPv6 parameters are written.
     */
    private final long checkIpv6PollingDelay;
    private final long checkIpv6EnabledTimeout;

    /**
     * Uses a new ParamClient with the default 2 s polling delay and 60 s timeout.
     */
    NetworkShareAddressing() {
        this(new ParamClient());
    }

    NetworkShareAddressing(ParamClient paramClient) {
        this(paramClient, CHECK_IPV6_ENABLED_DEFAULT_POLLING_DELAY_MILLIS,
                CHECK_IPV6_TIMEOUT_MILLIS);
    }

    /**
     * With a delay of 2000 and a timeout of 60000, the device is polled roughly 30 times after
     * IPv6 is enabled, and fewer times when each request itself takes time.
     */
    NetworkShareAddressing(ParamClient paramClient, long checkIpv6PollingDelay,
                           long checkIpv6EnabledTimeout) {
        this.paramClient = paramClient;
        this.checkIpv6PollingDelay = checkIpv6PollingDelay;
        this.checkIpv6EnabledTimeout = checkIpv6EnabledTimeout;
    }

    /**
     * Resolves to IPv4 at once, with no device request, when the storage has no IPv6 link-local
     * address. Otherwise it yields IPv6 only if the subnet check passes, the device reports
     * network share IPv6 support, and IPv6 is either already on or enabling it succeeds before the
     * timeout. Faults from any step end as DiskInstallationException, and cancellation ends as a
     * cancelled task.
     */
    Task<NetworkShareAddressType> prepareDeviceAndDetermineAddressTypeAsync(
            final VapixDevice device,
            final InstallationNetworkShareStorageInfo storageInfo,
            final CancellationToken ct
    ) {
        if (storageInfo.getIpv6LinkLocalAddress() == null) {
            return Task.forResult(NetworkShareAddressType.IPv4_ADDRESS);
        }

        // If this is set to non-null, rest of execution should be skipped
        final Capture<NetworkShareAddressType> result = new Capture<>(null);
        // Every middle step is onSuccess-based, so a fault or cancellation skips straight to the
        // final continueWithTask; otherwise each later step checks result first and passes null
        // along once a decision exists.
        return isDeviceAndStorageOnSameSubnetAsync(device, storageInfo, ct)
                .onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Boolean> task) {
                        // A subnet check that could not run has already resolved to false, so
                        // unreadable subnet data leads to IPv4 here rather than to an error.
                        if (task.getResult()) {
                            return isIpv6NetworkShareSupportedAsync(device, ct);
                        } else {
                            AxisLog.d("Device and network storage on different subnets, using IPv4");
                            result.set(NetworkShareAddressType.IPv4_ADDRESS);
                            return Task.forResult(null);
                        }
                    }
                })
                .onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Boolean> task) {
                        // This step is reached with a null Boolean when the previous step already
                        // decided, so the check must come before task.getResult() is unboxed.
                        if (result.get() != null) {
                            return Task.forResult(null);
                        }

                        // Example: a device whose Properties.NetworkShare.IPV6 parameter is
                        // missing or set to no lands here and settles on IPv4.
                        if (!task.getResult()) {
                            AxisLog.d("IPv6 not supported on device, using IPv4");
                            result.set(NetworkShareAddressType.IPv4_ADDRESS);
                            return Task.forResult(null);
                        }

                        return isIpv6EnabledAsync(device, ct);
                    }
                })
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        if (result.get() != null) {
                            return Task.forResult(null);
                        }

                        // True means IPv6 is on with an address available for the device's
                        // address, so no parameters are written to the device.
                        if (task.getResult()) {
                            AxisLog.d("IPv6 already enabled on device, using IPv6");
                            result.set(NetworkShareAddressType.IPv6_LINK_LOCAL_ADDRESS);
                            return Task.forResult(null);
                        }

                        // This is the only path that changes device configuration.
                        return enableIpv6Async(device, ct);
                    }
                })
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // This point is only reached with result still null after enableIpv6Async
                        // completed without fault, which means polling saw IPv6 and ZeroConf ready
                        // on the device with the matching serial number.
                        if (result.get() != null) {
                            return null;
                        }

                        AxisLog.d("IPv6 successfully enabled on device, using IPv6");
                        result.set(NetworkShareAddressType.IPv6_LINK_LOCAL_ADDRESS);
                        return null;
                    }
                })
                .continueWithTask(new Continuation<Void, Task<NetworkShareAddressType>>() {
                    @Override
                    public Task<NetworkShareAddressType> then(Task<Void> task) {
                        // Faults are checked before cancellation, and the original error stays as
                        // the cause of the wrapping DiskInstallationException.
                        if (task.isFaulted()) {
                            Exception error = task.getError();
                            AxisLog.e("Failed to check for or enable IPv6 support", error);
                            return Task.<NetworkShareAddressType>forError(new DiskInstallationException(
                                    "Failed to check for or enable IPv6 support", error));
                        }

                        if (task.isCancelled()) {
                            AxisLog.d("Network share addressing task was cancelled");
                            return Task.cancelled();
                        }

                        // Every non-faulted, non-cancelled path above sets result, so this throw
                        // only happens if a step completes without deciding.
                        if (result.get() == null) {
                            throw new IllegalStateException("Missing result from network share addressing");
                        }

                        return Task.forResult(result.get());
                    }
                });
    }

    /**
     * Reads the IPv4 subnet mask parameters, picks the mask of the interface that holds the
     * device's address, and compares the device and storage IPv4 addresses under that mask.
     * Example: under a 24-bit mask, two addresses that differ only in the last octet count as the
     * same subnet, while addresses that differ in the third octet do not.
     */
    private Task<Boolean> isDeviceAndStorageOnSameSubnetAsync(
            final VapixDevice device, final InstallationNetworkShareStorageInfo storageInfo,
            final CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, NetworkParser.NETWORK_IPV4_SUBNET_MASK_PARAMETERS)
                .onSuccess(new Continuation<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean then(Task<Map<String, String>> task) throws ParseException, UnknownHostException {
                        String subnetMask = NetworkParser.parseEthSubnetMaskForAddress(
                                task.getResult(), device.getAddress());
                        AxisLog.d("Subnet mask " + subnetMask + " found for address " + device.getAddress());
                        return NetworkUtils.areIpv4AddressesInSameSubnet(
                                device.getAddress(), storageInfo.getIpv4Address(), subnetMask);
                    }
                })
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) {
                        // Any fault, whether a ParseException or UnknownHostException from parsing
                        // or a failed request, becomes false, so the caller falls back to IPv4
                        // instead of failing.
                        if (task.isFaulted()) {
                            AxisLog.e("Failed to validate if device and storage addresses are on same subnet",
                                    task.getError());
                            return false;
                        }

                        // Cancellation is rethrown instead of being folded into false, so a
                        // cancelled request does not quietly choose IPv4.
                        if (task.isCancelled()) {
                            throw new CancellationException();
                        }

                        return task.getResult();
                    }
                });
    }

    /**
     * Returns true only for the exact value yes; a missing parameter gives null and therefore
     * false.
     */
    private Task<Boolean> isIpv6NetworkShareSupportedAsync(final VapixDevice device,
                                                           final CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, PARAM_PROPERTIES_NETWORKSHARE_IPV6)
                .onSuccess(new Continuation<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean then(Task<Map<String, String>> task) {
                        return PARAM_VALUE_YES.equals(task.getResult().get(PARAM_PROPERTIES_NETWORKSHARE_IPV6));
                    }
                });
    }

    /**
     * Reads the same IPv6 parameters that polling uses, but without the serial number or ZeroConf
     * checks; a ParseException faults the returned task and the outer chain reports it.
     */
    private Task<Boolean> isIpv6EnabledAsync(final VapixDevice device, final CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, NetworkParser.IS_IPv6_ENABLED_PARAMETERS)
                .onSuccess(new Continuation<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean then(Task<Map<String, String>> task) throws ParseException {
                        return NetworkParser.isIpv6EnabledWithAddressAvailable(task.getResult(), device.getAddress());
                    }
                });
    }

    /**
     * startTime is taken before the write, so the timeout budget also covers the time spent
     * setting the parameters.
     */
    private Task<Void> enableIpv6Async(final VapixDevice device, final CancellationToken ct) {
        AxisLog.d("Enabling IPv6 on device");
        final long startTime = System.currentTimeMillis();

        // Turns IPv6 on with DHCPv6 off and router advertisements not accepted, all written in a
        // single setParametersAsync call.
        Map<String, String> enableParameters = new HashMap<>();
        enableParameters.put(PARAM_NETWORK_IPV6_ENABLED, PARAM_VALUE_YES);
        enableParameters.put(PARAM_NETWORK_IPV6_DHCP, PARAM_VALUE_OFF);
        enableParameters.put(PARAM_NETWORK_IPV6_ACCEPT_RA, PARAM_VALUE_NO);
        return paramClient.setParametersAsync(device, ct, enableParameters)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return waitForNetworkingEnabledWithRetryAsync(device, startTime, ct);
                    }
                });
    }

    private Task<Boolean> isNetworkingWithIpv6EnabledAsync(final VapixDevice device,
                                                              final CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, IS_NETWORKING_WITH_IPV6_ENABLED_PARAMETERS)
                .onSuccess(new Continuation<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean then(Task<Map<String, String>> task) throws ParseException {
                        return parseIsNetworkingWithIpv6EnabledResponse(device, task.getResult());
                    }
                });
    }

    /**
     * A missing or mismatched serial number throws instead of returning false, so that poll counts
     * as faulted; if the timeout then expires, this error rather than the generic one is what the
     * caller gets.
     */
    private boolean parseIsNetworkingWithIpv6EnabledResponse(VapixDevice device,
                                                             Map<String, String> paramResponse)
            throws ParseException {
        if (!paramResponse.containsKey(PARAM_SERIAL_NUMBER)) {
            throw new ParseException("Missing serial number from networking enabled response", 0);
        }

        String serialFromResponse = paramResponse.get(PARAM_SERIAL_NUMBER);
        if (!serialFromResponse.equalsIgnoreCase(device.getSerialNumber())) {
            // The response may come from another installation device that now has this IP address.
            // The error makes the polling in waitForNetworkingEnabledWithRetryAsync try again.
            throw new ParseException("NVR installation failed, ip address mix-up between installation devices", 0);
        }

        boolean ipv6Enabled = NetworkParser.isIpv6EnabledWithAddressAvailable(paramResponse, device.getAddress());
        boolean zeroConfigEnabled = NetworkParser.isZeroConfAvailable(paramResponse);
        AxisLog.d("IPv6Enabled = " + ipv6Enabled + ", ZeroConf available = " + zeroConfigEnabled);
        // Both conditions must hold: IPv6 is enabled with an address for the device's address, and
        // ZeroConf is available.
        return ipv6Enabled && zeroConfigEnabled;
    }

    /**
     * Polls until success, cancellation or timeout. Each round checks the answer first, then
     * cancellation, then whether the time since startTime is still under checkIpv6EnabledTimeout.
     * If it is, the method waits checkIpv6PollingDelay and recurses with the same startTime, so
     * the budget is never reset.
     */
    private Task<Void> waitForNetworkingEnabledWithRetryAsync(
            final VapixDevice device, final long startTime, final CancellationToken ct) {
        return isNetworkingWithIpv6EnabledAsync(device, ct)
                .continueWithTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) throws DiskInstallationException {
                        long currentTime = System.currentTimeMillis();
                        long elapsedTime = currentTime - startTime;

                        // getResult is only read once fault and cancellation are ruled out, and
                        // returning null from continueWithTask completes the returned task with a
                        // null result.
                        if (!task.isFaulted() && !task.isCancelled() && task.getResult()) {
                            AxisLog.d(String.format(Locale.US,
                                    "Network entity with IPv6  enabled on device in %.1fs",
                                    elapsedTime / 1000f));
                            return null;
                        }

                        if (task.isCancelled()) {
                            AxisLog.d(String.format(Locale.US,
                                    "IPv6 polling was cancelled after %.1fs",
                                    elapsedTime / 1000f));
                            return task.makeVoid();
                        }

                        if (elapsedTime < checkIpv6EnabledTimeout) {
                            AxisLog.d(String.format(Locale.US,
                                    "Network entity with IPv6 not enabled yet, retrying (time spent: %.1fs out of %.1fs)",
                                    elapsedTime / 1000f, checkIpv6EnabledTimeout / 1000f));
                            // The delay honours ct, and onSuccessTask skips the next poll if the
                            // delay ends cancelled.
                            return Task.delay(checkIpv6PollingDelay, ct)
                                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                                        @Override
                                        public Task<Void> then(Task<Void> task) {
                                            return waitForNetworkingEnabledWithRetryAsync(
                                                            device, startTime,  ct);
                                        }
                                    });
                        }

                        float timeout = checkIpv6EnabledTimeout / 1000f;
                        AxisLog.d(String.format(Locale.US,
                                "Network entity with IPv6 not enabled yet, giving up (time spent: %.1fs out of %.1fs)",
                                elapsedTime / 1000f, timeout));
                        // A faulted last poll passes its own error on, such as the serial number
                        // ParseException, while a clean false answer becomes a
                        // DiskInstallationException.
                        if (task.isFaulted()) {
                            return task.makeVoid();
                        } else {
                            return Task.forError(new DiskInstallationException(
                                    "Failed to enable network entity with IPv6 on device"));
                        }
                    }
                });
    }

    /**
     * Example: IPv4_ADDRESS returns getIpv4Address(). A null type throws NullPointerException at
     * the switch, before the default branch is reached.
     */
    static String getAddressFromStorageInfo(InstallationNetworkShareStorageInfo storageInfo,
                                            NetworkShareAddressType networkShareAddressType) {
        switch (networkShareAddressType) {
            case IPv4_ADDRESS:
                return storageInfo.getIpv4Address();
            case IPv6_LINK_LOCAL_ADDRESS:
                return storageInfo.getIpv6LinkLocalAddress();
            default:
                throw new IllegalArgumentException("Address type: " + networkShareAddressType);
        }
    }
}
