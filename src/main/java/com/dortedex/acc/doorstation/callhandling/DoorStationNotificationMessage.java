/*
 * Parses a door station push notification message into an immutable value that holds the sender
 * id, its IP address, the call event and the event time. buildFromRemoteData is the only way to
 * create one. It gets a JSON payload from NotificationParser, reads four string fields, maps the
 * event name onto DoorStationCallEvent and wraps any JSONException in NotificationsException.
 */
package com.dortedex.acc.doorstation.callhandling;

import com.dortedex.acc.notifications.NotificationParser;
import com.dortedex.acc.notifications.exceptions.NotificationsException;
import com.dortedex.lib.log.AxisLog;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorStationNotificationMessage {

    /**
     * Event names the payload may carry in its eventType field; each one maps to one
     * DoorStationCallEvent in buildFromRemoteData.
     */
    private static final String CALL_INITIATED = "CallStateChangeInitiated";
    private static final String CALL_ACCEPTED_BY_REMOTE = "CallStateChangeAcceptedByRemote";
    private static final String CALL_NO_ANSWER = "CallStateChangeNoAnswer";

    /**
     * JSON keys read from the payload; all four must be present, because getString throws
     * JSONException for a missing key.
     */
    private static final String FCM_PARAMETER_TIMESTAMP = "timestamp";
    private static final String FCM_PARAMETER_EVENT_TYPE = "eventType";
    private static final String FCM_PARAMETER_SENDER_ID = "senderId";
    private static final String FCM_PARAMETER_IP_ADDRESS = "ipAddress";

    private final String senderId;
    private final String ipAddress;
    private final DoorStationCallEvent eventType;
    private final DateTime timestamp;

    private DoorStationNotificationMessage(String senderId, String ipAddress,
                                           DoorStationCallEvent eventType, DateTime timestamp) {
        this.senderId = senderId;
        this.ipAddress = ipAddress;
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public DoorStationCallEvent getEventType() {
        return eventType;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    /**
     * Either returns a message with every field set or throws, so no partly filled instance
     * reaches a caller. For example, eventType "CallStateChangeNoAnswer" gives
     * NO_ANSWER_BY_REMOTE.
     */
    public static DoorStationNotificationMessage buildFromRemoteData(String message)
            throws NotificationsException {
        String senderId;
        String ipAddress;
        DoorStationCallEvent callEvent;
        DateTime timestamp = null;

        try {
            JSONObject jsonPayload = NotificationParser.getPayload(message);
            senderId = jsonPayload.getString(FCM_PARAMETER_SENDER_ID);
            ipAddress = jsonPayload.getString(FCM_PARAMETER_IP_ADDRESS);

            String eventType = jsonPayload.getString(FCM_PARAMETER_EVENT_TYPE);
            switch (eventType) {
                case CALL_INITIATED:
                    callEvent = DoorStationCallEvent.INITIATED_BY_REMOTE;
                    break;
                case CALL_ACCEPTED_BY_REMOTE:
                    callEvent = DoorStationCallEvent.ACCEPTED_BY_REMOTE;
                    break;
                case CALL_NO_ANSWER:
                    callEvent = DoorStationCallEvent.NO_ANSWER_BY_REMOTE;
                    break;
                // An unrecognised event name is logged and mapped to UNKNOWN instead of failing
                // the whole parse, so the sender and address still reach the caller.
                default:
                    AxisLog.e("Unknown call event");
                    callEvent = DoorStationCallEvent.UNKNOWN;
                    break;
            }

            // Joda parses the string as an ISO 8601 date-time.
            timestamp = new DateTime((jsonPayload.getString(FCM_PARAMETER_TIMESTAMP)));
        } catch (JSONException e) {
            // The raw message goes into the exception text to show which payload failed.
            throw new NotificationsException("Failed to parse door station notification from " +
                    "message: " + message, e);
        }
        return new DoorStationNotificationMessage(senderId, ipAddress, callEvent, timestamp);
    }
}
