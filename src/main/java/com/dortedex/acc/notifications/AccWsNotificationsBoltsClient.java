/*
 * Wraps each AccWsNotificationClient call used for notification setup in a Bolts task that runs on
 * the background executor. Every wrapper runs its call to completion and then, in a finally block,
 * passes its CancellationToken to handleCancellation. A cancelled token therefore turns any
 * outcome into a cancelled task. The wrappers cover registering and removing subscriptions,
 * registering devices and application instances, and fetching the salt and notification service
 * URL for an endpoint.
 */
package com.dortedex.acc.notifications;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsException;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;

import java.util.concurrent.Callable;

public class AccWsNotificationsBoltsClient {
    private final AccWsNotificationClient accWsNotificationClient;

    public AccWsNotificationsBoltsClient(AccWsNotificationClient notificationsConfigurationClient) {
        this.accWsNotificationClient = notificationsConfigurationClient;
    }

    /**
     * Returns the client's Void result, so the task completes with null unless the call throws, in
     * which case Bolts fails the task with that exception.
     */
    public Task<Void> registerSubscriptionAsync(final String endpoint,
                                                final String eventType, final String senderId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.registerSubscription(endpoint, eventType, senderId);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    /**
     * Same pattern as registerSubscriptionAsync; the secret and nsKeyHash are passed on to the
     * client unchanged.
     */
    public Task<Void> registerDeviceAsync(final String endpoint, final String senderId,
                                          final String secret, final String eventType, final String nsKeyHash,
                                          final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.registerDevice(endpoint, senderId, secret, eventType, nsKeyHash);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    /**
     * Differs from unregisterSubscriptionForEventTypeAsync only in passing no event type to the
     * client.
     */
    public Task<Void> unregisterSubscriptionAsync(final String endpoint,
                                                  final String senderId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.unregisterSubscription(endpoint, senderId);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    public Task<Void> unregisterSubscriptionForEventTypeAsync(final String endpoint,
                                                              final String senderId, final String eventType, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.unregisterSubscriptionForEventType(endpoint, senderId, eventType);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    /**
     * Cancellation is checked only after the request, so a token cancelled during the call throws
     * away a salt that was already fetched.
     */
    public Task<Salt> getSaltAsync(final String endpoint, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Salt>() {
            public Salt call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.getSalt(endpoint);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    public Task<NSUrl> getNSUrlAsync(final String endpoint, final CancellationToken ct) {
        return Task.callInBackground(new Callable<NSUrl>() {
            public NSUrl call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.getNotificationServiceEndpoint(endpoint);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    /**
     * Passes the token and application type on as given, with no null checks here.
     */
    public Task<Void> registerApplicationInstanceAsync(final String endpoint, final String token,
                                                       final String applicationType, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            public Void call() throws AccWsNotificationsException {
                try {
                    return accWsNotificationClient.registerApplicationInstance(endpoint, token, applicationType);
                } finally {
                    handleCancellation(ct);
                }
            }
        });
    }

    /**
     * Logs, then throws CancellationException when cancellation was requested. Thrown from a
     * finally block, it replaces both a normal return and any exception from the call, and Bolts
     * then marks the task cancelled. The token must not be null.
     */
    private void handleCancellation(CancellationToken ct) {
        if(ct.isCancellationRequested()) {
            AxisLog.i("Cancellation requested for ACC WS notifications call.");
        }
        ct.throwIfCancellationRequested();
    }
}
