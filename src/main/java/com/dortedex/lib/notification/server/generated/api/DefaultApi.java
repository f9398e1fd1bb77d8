/*
 * Retrofit declaration of the notification server's endpoints, each returning an unexecuted Call
 * that AccWsNotificationClient runs synchronously. The three PUTs send a model object as the
 * request body, the two DELETEs identify the subscription through path segments, and the GETs take
 * at most a User-Agent. Header values are supplied per call and any that are null are omitted by
 * Retrofit. The paths resolve against a base URL that already ends in the "1.0/" version segment.
 */
package com.dortedex.lib.notification.server.generated.api;

import com.dortedex.lib.notification.server.generated.model.ApplicationInstance;
import com.dortedex.lib.notification.server.generated.model.Device;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;
import com.dortedex.lib.notification.server.generated.model.SiteResources;
import com.dortedex.lib.notification.server.generated.model.Subscription;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DefaultApi {
    /**
     * The paths have no leading slash so they resolve under the base URL's version segment; a
     * leading slash would replace the base path.
     */
    @PUT("Notifications/application-instances")
    Call<Void> notificationsApplicationInstancesPut(
            @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body ApplicationInstance applicationInstance
    );

    @PUT("Notifications/devices")
    Call<Void> notificationsDevicesPut(
            @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body Device device
    );

    @PUT("Notifications/subscriptions")
    Call<Void> notificationsSubscriptionsPut(
            @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Body Subscription subscription
    );

    @DELETE("Notifications/subscriptions/{senderId}")
    Call<Void> notificationsSubscriptionsSenderIdDelete(
            @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path("senderId") String senderId
    );

    @DELETE("Notifications/subscriptions/{senderId}/{eventType}")
    Call<Void> notificationsSubscriptionsSenderIdEventTypeDelete(
            @Header("User-Agent") String userAgent, @Header("Authorization") String authorization, @Path("senderId") String senderId, @Path("eventType") String eventType
    );

    /**
     * No header parameters, so this request carries neither User-Agent nor Authorization from the
     * caller.
     */
    @GET("Notifications/url")
    Call<NSUrl> notificationsUrlGet(
    );

    @GET("Session/GetSalt")
    Call<Salt> sessionGetSaltGet(
            @Header("User-Agent") String userAgent
    );

    @GET("Session/GetSiteResources")
    Call<SiteResources> sessionGetSiteResourcesGet(
            @Header("User-Agent") String userAgent
    );

}
