/*
 * Registers a device sender with the ACC WS endpoint and subscribes it to events, with one call
 * for each event type. Each method starts from an already completed task and appends one call per
 * event type. The calls therefore run strictly one after another, in the set's iteration order.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.notifications.AccWsNotificationsBoltsClient;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;

import java.util.Set;

class AcapConfigurationRegistrationSubscription {
    private final AccWsNotificationsBoltsClient accWsClient;

    AcapConfigurationRegistrationSubscription() {
        this(new AccWsNotificationsBoltsClient(new AccWsNotificationClient(new AccWsAuthorizationProvider())));
    }

    AcapConfigurationRegistrationSubscription(AccWsNotificationsBoltsClient accWsClient) {
        this.accWsClient = accWsClient;
    }

    Task<Void> registerDeviceAsync(final String endpoint, final String secret, final String nsKeyHash, final String senderId, Set<String> eventTypes, final CancellationToken ct) {
        // An empty set leaves this completed task untouched, so the method succeeds with a null
        // result and makes no network call.
        Task<Void> task = Task.forResult(null);
        for(final String eventType : eventTypes) {
            // onSuccessTask runs the next registration only when the previous one succeeded; the
            // first failure or cancellation skips all later event types and becomes the outcome of
            // the returned task.
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> ignored) {
                    AxisLog.i("Registering device with sender ID: " + senderId + " to event type: " + eventType);
                    return accWsClient.registerDeviceAsync(endpoint, senderId, secret, eventType, nsKeyHash, ct);
                }
            });
        }
        return task;
    }

    Task<Void> subscribeToEventsAsync(final String endpoint, final String senderId, Set<String> eventTypes, final CancellationToken ct) {
        // Same sequential chain as registration: with types {a, b}, subscribe for b runs only
        // after subscribe for a succeeds.
        Task<Void> task = Task.forResult(null);
        for(final String eventType : eventTypes) {
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    AxisLog.i("Subscribing to event type: " + eventType);
                    return accWsClient.registerSubscriptionAsync(endpoint, eventType, senderId, ct);
                }
            });
        }
        return task;
    }
}
