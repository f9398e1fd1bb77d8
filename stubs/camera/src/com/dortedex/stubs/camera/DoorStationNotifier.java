// Stand-in for a door station's notifier ACAP: answers POST /local/drstn_notifier/drstn_notifier.cgi "configure" with the sender id, secret, key hash and event types the app registers with the notification service.
package com.dortedex.stubs.camera;

import com.dortedex.stubs.cloud.CloudStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class DoorStationNotifier {

    public static final String PATH = "/local/drstn_notifier/drstn_notifier.cgi";

    /** The call events a door station reports. */
    private static final String[] EVENT_TYPES = {
            "CallStateChangeInitiated", "CallStateChangeAcceptedByRemote", "CallStateChangeNoAnswer"};

    private final String senderId;
    private final String secret;
    private String salt;
    private String nsUrl;

    public DoorStationNotifier(String serialNumber) {
        SecureRandom random = new SecureRandom();
        this.senderId = serialNumber + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        this.secret = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** The notification service URL the app configured, null before. */
    public synchronized String getNotificationServiceUrl() {
        return nsUrl;
    }

    public synchronized String getSalt() {
        return salt;
    }

    /**
     * Request {"apiVersion":"1.0","method":"configure","params":{"salt":..,"nsUrl":..}}; reply
     * {"apiVersion":"1.0","data":{"eventTypes":[..],"senderId":..,"secret":..,"nsKeyHash":..}}.
     * The key hash derives from the salt the notification service issued.
     */
    synchronized StandInCamera.Response handle(StandInCamera.Request request) {
        if (!"POST".equals(request.method)) {
            return StandInCamera.Response.status(405, "Method not allowed");
        }
        JsonObject operation;
        try {
            operation = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return StandInCamera.Response.status(400, "Bad request");
        }
        JsonElement params = operation.get("params");
        if (!"configure".equals(text(operation, "method")) || params == null || !params.isJsonObject()
                || text(params.getAsJsonObject(), "salt") == null || text(params.getAsJsonObject(), "nsUrl") == null) {
            return StandInCamera.Response.status(400, "Bad request");
        }
        salt = text(params.getAsJsonObject(), "salt");
        nsUrl = text(params.getAsJsonObject(), "nsUrl");

        JsonArray eventTypes = new JsonArray();
        for (String eventType : EVENT_TYPES) {
            eventTypes.add(eventType);
        }
        JsonObject data = new JsonObject();
        data.add("eventTypes", eventTypes);
        data.addProperty("senderId", senderId);
        data.addProperty("secret", secret);
        data.addProperty("nsKeyHash", CloudStandIn.notificationKeyHash(salt, senderId, secret));
        JsonObject reply = new JsonObject();
        reply.addProperty("apiVersion", "1.0");
        reply.add("data", data);
        return new StandInCamera.Response(200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }
}
