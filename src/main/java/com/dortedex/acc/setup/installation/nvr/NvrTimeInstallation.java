/*
 * Sets up time keeping on an NVR in two chained steps. First it reads the NTP configuration and
 * writes a fixed NTP server only when no usable address is set. Then it sends the local time zone,
 * as a POSIX string, together with the current date and time and the daylight-saving flag.
 * Failures are finally translated into an NvrInstallationException.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.installation.time.DateTimeZoneDst;
import com.dortedex.acc.setup.installation.time.PosixTimeConverter;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;
import com.dortedex.lib.vapix3.nvr.network.NvrNtpConfigurationResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTimeZone;

public class NvrTimeInstallation {
    /**
     * An address that equals this after trimming counts as unset.
     */
    public static final String DEFAULT_NTP_SERVER = "0.0.0.0";
    public static final String NTP_AXIS_COM = "ntp.vendor.example";

    private final NvrNetworkClient networkClient;
    private final NvrSystemClient systemClient;

    public NvrTimeInstallation(NvrNetworkClient nvrNetworkClient, NvrSystemClient nvrSystemClient) {
        this.networkClient = nvrNetworkClient;
        this.systemClient = nvrSystemClient;
    }

    public NvrTimeInstallation() {
        this(new NvrNetworkClient(), new NvrSystemClient());
    }

    public Task<Void> installTime(final VapixDevice vapixDevice, final CancellationToken ct) {
        AxisLog.d("Adding NTP and time installation tasks for NVR");
        // A completed seed task lets both steps attach the same way.
        Task<Void> task = Task.forResult(null);
        task = setNTPServerAsync(task, vapixDevice, ct);
        task = setTimeZoneAndDateAsync(task, vapixDevice, ct);
        return task.continueWith(new TranslateErrorContinuation<NvrInstallationException>(NvrInstallationException.class) {
            @Override
            protected NvrInstallationException createException(Exception rootCause) {
                return new NvrInstallationException("Failed to set up the time on the nvr", rootCause);
            }
        });
    }

    private Task<Void> setTimeZoneAndDateAsync(Task<?> task, final VapixDevice vapixDevice, final CancellationToken cancellationToken) {
        // continueWithTask runs this step even if the NTP step failed. The returned task reflects
        // only this date/time request.
        return task.makeVoid().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                // Takes the zone and clock of the JVM running this code at the moment the step
                // runs.
                DateTimeZoneDst timeZone = new DateTimeZoneDst(DateTimeZone.getDefault());
                Calendar calendar = Calendar.getInstance();
                AxisLog.d("Setting timezone and date/time for NVR to timezone: " + timeZone + " and time: " + calendar.toString());
                return systemClient.setDateTimeAsync(vapixDevice, PosixTimeConverter.createPosixString(timeZone), calendar,
                        timeZone.isUsingDst(), cancellationToken);
            }
        });
    }

    private Task<Void> setNTPServerAsync(Task<?> task, final VapixDevice vapixDevice, final CancellationToken cancellationToken) {
        return task.makeVoid().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                // onSuccessTask skips the NTP check and write when reading the configuration
                // fails, and passes that fault on.
                return networkClient.getNtpConfigurationAsync(vapixDevice, cancellationToken).onSuccessTask(new Continuation<NvrNtpConfigurationResponse, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<NvrNtpConfigurationResponse> task) throws Exception {
                        if (shouldSetNTPServer(task.getResult())) {
                            AxisLog.d("Setting ntp server for NVR to " + NTP_AXIS_COM);
                            return networkClient.setNtpConfigurationAsync(vapixDevice, true, NTP_AXIS_COM, false, cancellationToken);
                        }

                        return null;
                    }
                });
            }
        });
    }

    private boolean shouldSetNTPServer(NvrNtpConfigurationResponse nvrNtpConfigurationResponse) {
        List<String> ntpAddresses = nvrNtpConfigurationResponse.getNtpAddresses();
        for (String ntpAddress : ntpAddresses) {
            String ntpAddressTrimmed = ntpAddress.trim();
            if (ntpAddressTrimmed.isEmpty() || ntpAddressTrimmed.equals(DEFAULT_NTP_SERVER)) {
                // Unset address, keep looking for a valid one
                continue;
            }

            AxisLog.d("Found NTP server for NVR, " + ntpAddressTrimmed + ", will not set NTP server on NVR.");
            return false;
        }

        // With an empty list or only unset entries the method returns true, so the server is
        // written.
        AxisLog.d("Did not find valid NTP server for NVR in NTP settings, number of addresses validated was " + ntpAddresses.size());
        return true;
    }
}
