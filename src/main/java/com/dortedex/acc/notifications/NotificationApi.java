/*
 * Package constants: the registered application type, the FCM message JSON keys, and the door
 * station source value.
 */
package com.dortedex.acc.notifications;

class NotificationApi {
    static final String NOTIFICATIONS_APPLICATION_TYPE = "acc_android_firebase_production";
    static final String FCM_PARAMETER_SOURCE = "Source";
    static final String FCM_PARAMETER_MESSAGE = "message";
    static final String FCM_PARAMETER_PAYLOAD = "payload";
    static final String FCM_PARAMETER_EVENT = "event";
    static final String FCM_SOURCE_DOOR_STATION = "DoorStation";
}
