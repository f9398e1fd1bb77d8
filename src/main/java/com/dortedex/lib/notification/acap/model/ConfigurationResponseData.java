package com.dortedex.lib.notification.acap.model;

/**
 * The device's notification identity: the event types it sends, its sender id and secret, and
 * the hash of its notification server key.
 */
public class ConfigurationResponseData {
    private String[] eventTypes;
    private String senderId;
    private String secret;
    private String nsKeyHash;

    public String[] getEventTypes() {
        return eventTypes;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSecret() {
        return secret;
    }

    public String getNsKeyHash() {
        return nsKeyHash;
    }
}
