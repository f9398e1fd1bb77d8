package com.dortedex.lib.notification.acap.model;

/**
 * Parameters of the "configure" method: the AccWS salt and the notification server URL.
 */
public class AcapConfigurationParameters {
    private final String salt;
    private final String nsUrl;

    public AcapConfigurationParameters(String salt, String nsUrl) {
        this.salt = salt;
        this.nsUrl = nsUrl;
    }
}
