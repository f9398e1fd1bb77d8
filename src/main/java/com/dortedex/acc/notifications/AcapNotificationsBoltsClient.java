/*
 * Runs the ACAP notification configuration request for a device on the Bolts background executor.
 * The target URL is built from the device address and port. The device credentials are sent with
 * the salt and the notification service URL.
 */
package com.dortedex.acc.notifications;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.acap.AcapNotificationClient;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsException;
import com.dortedex.lib.notification.acap.model.AcapConfigurationParameters;
import com.dortedex.lib.notification.acap.model.AcapConfigurationResponse;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Locale;
import java.util.concurrent.Callable;

public class AcapNotificationsBoltsClient {
    private static final String STRING_FORMAT_URL = "http://%s:%d";

    private final AcapNotificationClient apiClient;

    public AcapNotificationsBoltsClient() {
        this(new AcapNotificationClient(true));
    }

    public AcapNotificationsBoltsClient(AcapNotificationClient client) {
        this.apiClient = client;
    }

    public Task<AcapConfigurationResponse> configureAsync(final VapixDevice device,
                                                          final String salt,
                                                          final String nsUrl,
                                                          final CancellationToken ct) {
        return Task.callInBackground(new Callable<AcapConfigurationResponse>() {
            @Override
            public AcapConfigurationResponse call() throws AcapNotificationsException {
                AcapConfigurationParameters params = new AcapConfigurationParameters(salt, nsUrl);
                String baseUrl = String.format(Locale.US, STRING_FORMAT_URL, device.getAddress(), device.getPort());
                try {
                    return apiClient.configureAcap(baseUrl, device.getUsername(), device.getPassword(), params);
                } finally {
                    if(ct.isCancellationRequested()) {
                        AxisLog.i("Cancellation requested for: " + baseUrl);
                    }
                    ct.throwIfCancellationRequested();
                }
            }
        });
    }
}
