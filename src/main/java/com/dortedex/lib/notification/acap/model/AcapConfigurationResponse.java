package com.dortedex.lib.notification.acap.model;

/**
 * JSON reply of the notifier ACAP to "configure"; its "data" holds what the device registers with.
 */
public class AcapConfigurationResponse {
    private ConfigurationResponseData data;

    public ConfigurationResponseData getData() {
        return data;
    }
}
