package com.dortedex.acc.notifications;

import static com.dortedex.acc.sitesync.CloudAccount.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dortedex.acc.AppHost;
import com.dortedex.acc.sitesync.CloudAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

/** Push tokens registered with the account, push messages routed by their source. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void tokenIsRegisteredWhenSignedInAndDoorStationMessagesRouted() throws Exception {
        try (CloudAccount cloud = new CloudAccount()) {
            Activity sites = AppHost.launch();
            AxisFirebaseMessagingService service = Robolectric.buildService(AxisFirebaseMessagingService.class).create().get();

            // Before signing in the token is only kept; signing in registers it with the account, and so is a new one.
            deliver(service, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1"));
            assertEquals("fcm-1", new FcmTokenPrefsHelper(service).getToken());
            assertTrue(cloud.cloud.getApplicationInstances(USER).isEmpty());
            CloudAccount.signIn(sites);
            AppHost.waitFor("the registration", () -> !cloud.cloud.getApplicationInstances(USER).isEmpty());
            assertEquals(Collections.singletonMap("fcm-1", NotificationApi.NOTIFICATIONS_APPLICATION_TYPE),
                    cloud.cloud.getApplicationInstances(USER));
            deliver(service, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-2"));
            AppHost.waitFor("the new token's registration", () -> cloud.cloud.getApplicationInstances(USER).containsKey("fcm-2"));

            deliver(service, message("Other"));
            assertFalse(routedToDoorStationCalls());
            deliver(service, message("DoorStation"));
            assertTrue(routedToDoorStationCalls());
        }
    }

    /** A data message as Firebase delivers it, the event's source as given. */
    private static Intent message(String source) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm")
                .putExtra("message", "{\"payload\":{\"event\":{\"Source\":\"" + source + "\"},\"senderId\":\"ACCC8E0D0001\""
                        + ",\"ipAddress\":\"127.0.0.1\",\"eventType\":\"CallStateChangeInitiated\",\"timestamp\":\"2026-01-01T10:00:00Z\"}}");
    }

    /** Hands the intent to the messaging service on a worker thread, as Firebase does. */
    private static void deliver(AxisFirebaseMessagingService service, Intent intent) {
        CompletableFuture<Void> handled = CompletableFuture.runAsync(() -> service.handleIntent(intent));
        AppHost.waitFor("the push handled", handled::isDone);
        handled.join();
    }

    /** Whether the door-station call manager got the call event (its log says so). */
    private static boolean routedToDoorStationCalls() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Received event: INITIATED_BY_REMOTE"));
    }
}
