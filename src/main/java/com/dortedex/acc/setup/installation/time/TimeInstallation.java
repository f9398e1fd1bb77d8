/*
 * Configures a device's clock as one asynchronous Bolts chain. installTimeAsync first sets the
 * sync source to None. It then writes the local time zone and DST flag, unless the device lacks
 * the zone parameter or already holds a zone that isAccPosixString accepts. Only when no usable
 * NTP server is configured does it push the current time and a fixed static NTP server, and it
 * ends by setting the sync source to NTP. Each request uses the same device and cancellation
 * token, and any failure is wrapped in a TimeInstallationException at the end.
 */
package com.dortedex.acc.setup.installation.time;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.date.DateClient;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.lib.vapix3.time.TimeClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTimeZone;

/**
 * Class responsible for installing time related parameters.
 * <ol>
 *     <li>Set time zone parameter if not previously set</li>
 *     <li>Set NTP server if not previously set</li>
 *     <li>Set NTP as time source</li>
 * </ol>
 */
public class TimeInstallation {

    /**
     * The zone is stored both as a POSIX string and as a separate DST yes/no flag, and both are
     * written together.
     */
    private static final String PARAM_TIME_POSIX_TIME_ZONE = "Time.POSIXTimeZone";
    private static final String PARAM_TIME_DST_ENABLED = "Time.DST.Enabled";

    /**
     * Both NTP keys are read when checking for an existing setup, volatile first, but only the
     * static server and the DHCP flag are ever written.
     */
    private static final String PARAM_TIME_NTP_VOLATILE_SERVER = "Time.NTP.VolatileServer";
    private static final String PARAM_TIME_NTP_SERVER = "Time.NTP.Server";
    /**
     * An NTP server equal to this value counts as unset, just like a null or empty one.
     */
    private static final String PARAM_DEFAULT_NTP_ADDRESS = "0.0.0.0";
    private static final String PARAM_AXIS_NTP_SERVER = "ntp.vendor.example";
    private static final String PARAM_TIME_OBTAIN_FROM_DHCP = "Time.ObtainFromDHCP";
    private static final String PARAM_OBTAIN_FROM_DHCP_NO = "no";

    private static final String PARAM_TIME_SYNC_SOURCE = "Time.SyncSource";
    private static final String PARAM_SYNC_SOURCE_NONE = "None";
    private static final String PARAM_SYNC_SOURCE_NTP = "NTP";

    private static final String PARAM_DST_ENABLED_YES = "yes";
    private static final String PARAM_DST_ENABLED_NO = "no";

    private ParamClient paramClient;
    private DateClient dateClient;
    private TimeClient timeClient;

    /**
     * Builds its own clients; the three-argument constructor takes them from the caller instead.
     */
    public TimeInstallation() {
        this(new ParamClient(), new DateClient(), new TimeClient());
    }

    public TimeInstallation(ParamClient paramClient, DateClient dateClient, TimeClient timeClient) {
        this.paramClient = paramClient;
        this.dateClient = dateClient;
        this.timeClient = timeClient;
    }

    /**
     * Returns a task that succeeds with null once all four steps have run, or faults with a
     * TimeInstallationException; the VapixDevice is built once from the instruction and reused by
     * every request.
     */
    public Task<Void> installTimeAsync(DeviceInstallationInstruction deviceInstallationInstruction,
                                       DeviceInstallationData deviceInstallationData,
                                       CancellationToken ct) {
        final VapixDevice finalVapixDevice = deviceInstallationInstruction.toVapixDevice();
        final CancellationToken finalCt = ct;

        // The steps are linked with onSuccessTask, so a faulted or cancelled step skips the rest;
        // in that case the sync source stays None because the final step that sets NTP never runs.
        return setSyncSourceToNoneAsync(finalVapixDevice, finalCt)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws VapixException {
                        return setTimeZoneIfNotSetAsync(finalVapixDevice, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws VapixException {
                        return configureTimeIfNtpServerNotSetAsync(finalVapixDevice, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws VapixException {
                        return setSyncSourceToNtpAsync(finalVapixDevice, finalCt);
                    }
                })
                .continueWith(new TranslateErrorContinuation<TimeInstallationException>(TimeInstallationException.class) {
                    @Override
                    protected TimeInstallationException createException(Exception rootCause) {
                        return new TimeInstallationException("Failed to configure time", rootCause);
                    }
                });
    }


    private Task<Void> setSyncSourceToNoneAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        return paramClient.setParametersAsync(vapixDevice, ct, Collections.singletonMap(PARAM_TIME_SYNC_SOURCE, PARAM_SYNC_SOURCE_NONE));
    }

    /**
     * Reads the current zone first: a missing parameter or a string that isAccPosixString accepts
     * finishes without writing, and any other value is replaced by setTimeZoneAndDstAsync.
     */
    private Task<Void> setTimeZoneIfNotSetAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        return paramClient.getParametersAsync(vapixDevice, ct, PARAM_TIME_POSIX_TIME_ZONE)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) throws VapixException {
                        String posixTimeZone = task.getResult().get(PARAM_TIME_POSIX_TIME_ZONE);
                        // Returning a successful null task instead of faulting lets devices
                        // without the parameter still reach the NTP steps.
                        if (posixTimeZone == null) {
                            AxisLog.w("Device " + vapixDevice + " doesn't have the " + PARAM_TIME_POSIX_TIME_ZONE + " parameter. " +
                                    "Stop the time zone installation and continue with the rest of the time installation.");
                            return Task.forResult(null);
                        } else if (PosixTimeConverter.isAccPosixString(posixTimeZone)) {
                            AxisLog.i("Device " + vapixDevice + " has the ACC posix prefix and is already configured from an ACC client. " +
                                    "Stop the time zone installation and continue with the rest of the time installation.");
                            return Task.forResult(null);
                        } else {
                            return setTimeZoneAndDstAsync(vapixDevice, ct);
                        }
                    }
                });
    }

    /**
     * Takes Joda's default zone, which is that of the running JVM, and wraps it in
     * DateTimeZoneDst; the DST flag and POSIX string go out in a single set request.
     */
    private Task<Void> setTimeZoneAndDstAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        Map<String, String> setParameters = new HashMap<>();
        DateTimeZoneDst timeZone = new DateTimeZoneDst(DateTimeZone.getDefault());
        setParameters.put(PARAM_TIME_DST_ENABLED, timeZone.isUsingDst() ? PARAM_DST_ENABLED_YES : PARAM_DST_ENABLED_NO);
        setParameters.put(PARAM_TIME_POSIX_TIME_ZONE, PosixTimeConverter.createPosixString(timeZone));
        return paramClient.setParametersAsync(vapixDevice, ct, setParameters);
    }

    /**
     * When a usable server is already present, both the clock write and the static server setup
     * are skipped; otherwise configureTimeAsync runs.
     */
    private Task<Void> configureTimeIfNtpServerNotSetAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        // The volatile server is preferred; the static server is the fallback
        return paramClient.getParametersAsync(vapixDevice, ct, PARAM_TIME_NTP_VOLATILE_SERVER, PARAM_TIME_NTP_SERVER)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) throws VapixException {
                        Map<String, String> response = task.getResult();
                        String ntpServer = tryGetNtpServer(response);

                        if (isNtpServerValid(ntpServer)) {
                            AxisLog.i("NTP server already set to: " + ntpServer + " for device: " + vapixDevice);
                            return Task.forResult(null);
                        }

                        return configureTimeAsync(vapixDevice, ct);
                    }

                    // Falls back to the static server only when the volatile value is null or
                    // empty, so a non-empty volatile value wins even if a static one is set; with
                    // both absent the result is null.
                    private String tryGetNtpServer(Map<String, String> response) {
                        String ntpServer = response.get(PARAM_TIME_NTP_VOLATILE_SERVER);
                        ntpServer = TextUtils.isEmpty(ntpServer) ? response.get(PARAM_TIME_NTP_SERVER) : ntpServer;
                        return ntpServer;
                    }

                    // Null, empty and PARAM_DEFAULT_NTP_ADDRESS all count as unset, so a device
                    // reporting that address for both keys gets configured.
                    private boolean isNtpServerValid(String ntpServer) {
                        return !TextUtils.isEmpty(ntpServer)
                                && !PARAM_DEFAULT_NTP_ADDRESS.equals(ntpServer);
                    }
                });
    }

    /**
     * Tries the Time API first; continueWithTask runs on failure too, which lets a faulted call
     * fall back to DateClient. Both paths then write the static NTP server, but if the fallback
     * also fails, onSuccessTask skips that write and the fault propagates.
     */
    private Task<Void> configureTimeAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        return timeClient.setDateTimeAsync(vapixDevice, Calendar.getInstance().getTime(), ct)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // The fallback is taken when the Time API call faulted; a successful call
                        // goes straight to the NTP server write.
                        if (!task.isCompleted() || task.isFaulted()) {
                            AxisLog.d("Device " + vapixDevice.getSerialNumber() + " does not support Time API, " +
                                    "falling back to old API (date.cgi)");
                            // A fresh Calendar is taken so the fallback sends the time at the
                            // moment of the retry.
                            return dateClient.setDateAndTimeAsync(vapixDevice, Calendar.getInstance(), ct)
                                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                                        @Override
                                        public Task<Void> then(Task<Void> task) throws VapixException {
                                            return setStaticNtpServerAsync(vapixDevice, ct);
                                        }
                                    });
                        } else {
                            return setStaticNtpServerAsync(vapixDevice, ct);
                        }
                    }
                });
    }

    /**
     * Writes the fixed server and turns off obtaining time settings from DHCP, both in one
     * request.
     */
    private Task<Void> setStaticNtpServerAsync(VapixDevice vapixDevice, CancellationToken ct) {
        AxisLog.i("Setting NTP server for device " + vapixDevice);
        Map<String, String> setParameters = new ArrayMap<>(2);
        setParameters.put(PARAM_TIME_NTP_SERVER, PARAM_AXIS_NTP_SERVER);
        setParameters.put(PARAM_TIME_OBTAIN_FROM_DHCP, PARAM_OBTAIN_FROM_DHCP_NO);
        return paramClient.setParametersAsync(vapixDevice, ct, setParameters);
    }

    /**
     * Runs last and also runs when the NTP steps were skipped because a server was already
     * configured.
     */
    private Task<Void> setSyncSourceToNtpAsync(VapixDevice vapixDevice, CancellationToken ct) {
        return paramClient.setParametersAsync(vapixDevice, ct, Collections.singletonMap(PARAM_TIME_SYNC_SOURCE, PARAM_SYNC_SOURCE_NTP));
    }
}
