/*
 * Wraps the notification server's REST API in blocking calls. Each public method builds a request
 * model, creates a Retrofit service for the endpoint plus the "1.0" version segment, and runs the
 * call through executeCall, which turns non-2xx codes and I/O failures into
 * AccWsNotificationsException subclasses. The register and unregister methods first ask authHelper
 * for an Authorization value computed over the full URL that will be requested. The salt,
 * site-resources and URL lookups send no Authorization header. Endpoints must not end with '/'.
 */
package com.dortedex.lib.notification.accws;

import android.net.Uri;

import com.dortedex.lib.http.retrofit.ApiServiceFactory;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;
import com.dortedex.lib.notification.accws.exceptions.AccWSNotificationsUnauthorizedException;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsException;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsInvalidRequestException;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsNoContactException;
import com.dortedex.lib.notification.server.generated.api.DefaultApi;
import com.dortedex.lib.notification.server.generated.model.ApplicationInstance;
import com.dortedex.lib.notification.server.generated.model.Device;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;
import com.dortedex.lib.notification.server.generated.model.SiteResources;
import com.dortedex.lib.notification.server.generated.model.Subscription;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AccWsNotificationClient {
    private static final String API_VERSION = "1.0";
    /**
     * For endpoint "x/api" this gives "x/api/1.0/"; Retrofit needs the base URL to end with '/'.
     */
    private static final String END_POINT_WITH_API_VERSION_FORMAT = "%s/%s/";
    /**
     * Read once at class load; System.getProperty returns null if the property is unset, and
     * Retrofit then omits the header.
     */
    private static final String USER_AGENT = System.getProperty("http.agent");

    /**
     * These paths must equal the DefaultApi annotations so the signed URL matches the requested
     * one.
     */
    private static final String APPLICATION_INSTANCES_PUT_URL = "Notifications/application-instances";
    private static final String DEVICES_PUT_URL = "Notifications/devices";
    private static final String SUBSCRIPTIONS_URL = "Notifications/subscriptions";

    /**
     * 30000 ms, handed to ApiServiceFactory for every service this class builds.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = 30000;

    private final NotificationAuthorizationHelper authHelper;

    public AccWsNotificationClient(NotificationAuthorizationHelper authHelper) {
        this.authHelper = authHelper;
    }

    /**
     * Success is signalled by returning without an exception; the body of a Call<Void> is null.
     */
    public Void registerApplicationInstance(String endpoint, String fcmToken, String applicationType) throws AccWsNotificationsException {
        String authorization = generateAuthorization(endpoint, APPLICATION_INSTANCES_PUT_URL, "PUT");

        ApplicationInstance applicationInstance = new ApplicationInstance();
        applicationInstance.setApplicationType(applicationType);
        applicationInstance.setConsumerToken(fcmToken);

        Call<Void> call = createNotificationService(endpoint).notificationsApplicationInstancesPut(USER_AGENT, authorization, applicationInstance);
        return executeCall(call);
    }

    public Void registerDevice(
            String endpoint, String senderId, String secret, String eventType, String nsKeyHash
    ) throws AccWsNotificationsException {

        // The authorization is computed before the signature and body, so an invalid endpoint
        // fails here before any network use.
        String authorization = generateAuthorization(endpoint, DEVICES_PUT_URL, "PUT");

        Map<String, String> signatureParameters = new HashMap<>();
        signatureParameters.put(AccWsDeviceSignatureGenerator.NS_KEY_HASH, nsKeyHash);
        signatureParameters.put(AccWsDeviceSignatureGenerator.SENDER_ID, senderId);
        signatureParameters.put(AccWsDeviceSignatureGenerator.SECRET, secret);
        signatureParameters.put(AccWsDeviceSignatureGenerator.EVENT_TYPE, eventType);
        // The signature covers the same senderId, secret and eventType sent in the body; if
        // generation fails, null is sent as the signature.
        String deviceSignature = new AccWsDeviceSignatureGenerator().generate(signatureParameters);

        Device device = new Device();
        device.setSenderId(senderId);
        device.setSecret(secret);
        device.setEventType(eventType);
        device.setDeviceSignature(deviceSignature);

        Call<Void> call = createNotificationService(endpoint).notificationsDevicesPut(USER_AGENT, authorization, device);
        return executeCall(call);
    }

    public Void registerSubscription(String endpoint, String eventType, String senderId) throws AccWsNotificationsException {
        String authorization = generateAuthorization(endpoint, SUBSCRIPTIONS_URL, "PUT");

        Subscription subscription = new Subscription();
        subscription.setEventType(eventType);
        subscription.setSenderId(senderId);

        Call<Void> call = createNotificationService(endpoint).notificationsSubscriptionsPut(USER_AGENT, authorization, subscription);
        return executeCall(call);
    }

    public Void unregisterSubscriptionForEventType(String endpoint, String senderId, String eventType) throws AccWsNotificationsException {
        // Extra segments are appended in the same order as the {senderId}/{eventType} template, so
        // the signed URL matches the DELETE path.
        String authorization = generateAuthorization(endpoint, SUBSCRIPTIONS_URL, "DELETE", senderId, eventType);
        Call<Void> call = createNotificationService(endpoint)
                .notificationsSubscriptionsSenderIdEventTypeDelete(USER_AGENT, authorization, senderId, eventType);
        return executeCall(call);
    }

    public Void unregisterSubscription(String endpoint, String senderId) throws AccWsNotificationsException {
        String authorization = generateAuthorization(endpoint, SUBSCRIPTIONS_URL, "DELETE", senderId);
        Call<Void> call = createNotificationService(endpoint).notificationsSubscriptionsSenderIdDelete(USER_AGENT, authorization, senderId);
        return executeCall(call);
    }

    public Salt getSalt(String endpoint) throws AccWsNotificationsException {
        Call<Salt> call = createNotificationService(endpoint).sessionGetSaltGet(USER_AGENT);
        return executeCall(call);
    }

    public SiteResources getSiteResources(String endpoint) throws AccWsNotificationsException {
        Call<SiteResources> call = createNotificationService(endpoint).sessionGetSiteResourcesGet(USER_AGENT);
        return executeCall(call);
    }

    public NSUrl getNotificationServiceEndpoint(String endpoint) throws AccWsNotificationsException {
        Call<NSUrl> call = createNotificationService(endpoint).notificationsUrlGet();
        return executeCall(call);
    }

    /**
     * Appends the path and each param as raw segments to the versioned base, e.g. "x/api",
     * SUBSCRIPTIONS_URL, "s1", "e2" gives "x/api/1.0/Notifications/subscriptions/s1/e2", which
     * authHelper signs together with the HTTP method.
     */
    private String generateAuthorization(String endpoint, String url, String httpMethod, String... params) {
        Uri.Builder builder = Uri.parse(createEndpointWithApiVersion(endpoint))
                .buildUpon()
                .appendEncodedPath(url);

        for (String param : params) {
            builder.appendEncodedPath(param);
        }

        Uri uri = builder.build();


        return authHelper.generateAuthorization(uri.toString(), httpMethod);
    }

    /**
     * Runs the call synchronously on the calling thread and returns the body of any 2xx response;
     * runtime exceptions from the call propagate unwrapped.
     */
    private <T> T executeCall(Call<T> call) throws AccWsNotificationsException {
        try {
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                throwExceptionFromResponseCode(response);
                // Never reached, since the helper always throws, but required for the method to
                // compile.
                return null;
            }
        } catch(IOException e) {
            // Network errors and timeouts surface as IOException and become the no-contact type.
            throw new AccWsNotificationsNoContactException(e);
        }
    }

    /**
     * Maps 400 to the invalid-request type, 401 and 403 to the unauthorized type, and every other
     * code to the base type, e.g. "Response message: Not Found and code: 404".
     */
    private void throwExceptionFromResponseCode(Response response) throws AccWsNotificationsException {
        int responseCode = response.code();
        String message = response.message();
        switch (responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                throw new AccWsNotificationsInvalidRequestException("Response message: " + message + " and code: "  + responseCode);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new AccWSNotificationsUnauthorizedException("Response message: " + message + " and code: "  + responseCode);
            default:
                throw new AccWsNotificationsException("Response message: " + message + " and code: "  + responseCode);
        }
    }

    /**
     * A new service is created on each request against the versioned base URL.
     */
    private DefaultApi createNotificationService(String endpoint) {
        return ApiServiceFactory.createService(DefaultApi.class, createEndpointWithApiVersion(endpoint), REQUEST_TIMEOUT_MILLIS, true);
    }

    private String createEndpointWithApiVersion(String endpoint) {
        // A trailing slash would produce a double slash, e.g. "x/api/" becomes "x/api//1.0/".
        if (endpoint.endsWith("/")) {
            throw new IllegalArgumentException("Provided endpoint should not end with: '/'");
        }

        return String.format(END_POINT_WITH_API_VERSION_FORMAT, endpoint, API_VERSION);
    }
}
