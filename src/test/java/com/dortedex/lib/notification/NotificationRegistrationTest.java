/*
 * Runs push-notification registration against a cloud object and a door-station camera, both
 * started inside try-with-resources so they are closed when each test ends. The first test
 * registers a messaging token as an application instance of the owner. The second reads the salt
 * and notification service URL from the cloud, configures the camera's ACAP with them, then
 * registers and subscribes each event type the camera returns. It checks that bad registrations
 * and subscriptions are refused, then removes one subscription and finally all of the sender's.
 */
package com.dortedex.lib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dortedex.lib.notification.acap.AcapNotificationClient;
import com.dortedex.lib.notification.acap.model.AcapConfigurationParameters;
import com.dortedex.lib.notification.acap.model.ConfigurationResponseData;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsInvalidRequestException;
import com.dortedex.stubs.camera.StandInCamera;
import com.dortedex.stubs.cloud.CloudStandIn;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationRegistrationTest {

    /**
     * Every request gets the same owner header whatever its URL or method, which is why the
     * cloud's data is read back under "owner".
     */
    private static final NotificationAuthorizationHelper OWNER = (url, method) -> "OAuth oauth_token=\"owner\"";

    @Test
    public void pushTokenIsRegisteredAsApplicationInstance() throws Exception {
        try (CloudStandIn cloud = new CloudStandIn().start()) {
            // The token is stored mapped to the application identifier string passed alongside it.
            new MessagingRegistrator().registerForNotifications(RuntimeEnvironment.getApplication(), OWNER,
                    cloud.getBaseUrl(), "acc_android_firebase_production", "fcm-token-1");

            assertEquals(Collections.singletonMap("fcm-token-1", "acc_android_firebase_production"),
                    cloud.getApplicationInstances("owner"));
        }
    }

    @Test
    public void doorStationIsConfiguredRegisteredAndSubscribed() throws Exception {
        try (CloudStandIn cloud = new CloudStandIn().start();
             StandInCamera doorStation = new StandInCamera(StandInCamera.ProductType.DOOR_STATION,
                     "ACCC8E0D0001", "A8105-E", "pass").start()) {
            String accWs = cloud.getBaseUrl();
            AccWsNotificationClient client = new AccWsNotificationClient(OWNER);
            // The salt and notification service URL are the two values the camera configuration
            // takes.
            String salt = client.getSalt(accWs).getSalt();
            String nsUrl = client.getNotificationServiceEndpoint(accWs).getNSUrl();

            ConfigurationResponseData data = new AcapNotificationClient(false).configureAcap(
                    "http://" + doorStation.getAddress() + ":" + doorStation.getPort(), "root", "pass",
                    new AcapConfigurationParameters(salt, nsUrl)).getData();

            // Each event type is registered with the device's signature, then subscribed to.
            Set<String> expected = new HashSet<>();
            for (String eventType : data.getEventTypes()) {
                // Each event type is registered before it is subscribed to, because a subscription
                // for a sender that was never registered is refused.
                client.registerDevice(accWs, data.getSenderId(), data.getSecret(), eventType, data.getNsKeyHash());
                client.registerSubscription(accWs, eventType, data.getSenderId());
                // Subscriptions are keyed as "senderId/eventType".
                expected.add(data.getSenderId() + "/" + eventType);
            }
            // The camera's configuration returns three distinct event types.
            assertEquals(3, expected.size());
            assertEquals(expected, cloud.getSubscriptions("owner"));

            // A registration signed with another key, or a subscription to an unknown sender, is refused.
            String eventType = data.getEventTypes()[0];
            try {
                // Reusing the secret with a different sender id counts as a wrong signature and
                // must throw.
                client.registerDevice(accWs, "other-sender", data.getSecret(), eventType, data.getNsKeyHash());
                fail("registration with a wrong signature accepted");
            } catch (AccWsNotificationsInvalidRequestException expectedException) {
            }
            try {
                client.registerSubscription(accWs, eventType, "other-sender");
                fail("subscription to an unregistered sender accepted");
            } catch (AccWsNotificationsInvalidRequestException expectedException) {
            }

            // Dropping one event type leaves two of the three subscriptions. Dropping the whole
            // sender then clears the rest.
            client.unregisterSubscriptionForEventType(accWs, data.getSenderId(), eventType);
            assertEquals(2, cloud.getSubscriptions("owner").size());
            client.unregisterSubscription(accWs, data.getSenderId());
            assertTrue(cloud.getSubscriptions("owner").isEmpty());
        }
    }
}
