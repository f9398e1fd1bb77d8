/*
 * Fetches a salt and then a notification server URL from the given ACC WS endpoint, one after the
 * other, and combines them into one configuration value. The URL is requested only after the salt
 * call succeeds. Any failure or cancellation skips the remaining steps and surfaces in the
 * returned task.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.notifications.AccWsNotificationsBoltsClient;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;

class AcapConfigurationPreparation {
    private final AccWsNotificationsBoltsClient accWsClient;

    AcapConfigurationPreparation() {
        // Default wiring builds the client chain with its own authorization provider; the other
        // constructor lets a caller supply the client.
        this(new AccWsNotificationsBoltsClient(new AccWsNotificationClient(new AccWsAuthorizationProvider())));
    }

    AcapConfigurationPreparation(AccWsNotificationsBoltsClient accWsClient) {
        this.accWsClient = accWsClient;
    }

    Task<AcapConfigurationData> prepareAsync(final String endpoint, final CancellationToken ct) {
        // Holds the salt between the two continuations, because the second one only receives the
        // URL result.
        final Capture<String> salt = new Capture<>();
        return accWsClient.getSaltAsync(endpoint, ct).onSuccessTask(new Continuation<Salt, Task<NSUrl>>() {
            @Override
            public Task<NSUrl> then(Task<Salt> task) {
                salt.set(task.getResult().getSalt());
                return accWsClient.getNSUrlAsync(endpoint, ct);
            }
        }).onSuccess(new Continuation<NSUrl, AcapConfigurationData>() {
            @Override
            public AcapConfigurationData then(Task<NSUrl> task) {
                return new AcapConfigurationData(salt.get(), task.getResult().getNSUrl());
            }
        });
    }
}
