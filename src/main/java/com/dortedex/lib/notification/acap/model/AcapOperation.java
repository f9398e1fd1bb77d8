package com.dortedex.lib.notification.acap.model;

/**
 * JSON request body for the notifier ACAP: {"apiVersion", "method", "params"}.
 */
public class AcapOperation {
    private final String apiVersion;
    private final String method;
    private final AcapConfigurationParameters params;

    public AcapOperation(String apiVersion, String method, AcapConfigurationParameters params) {
        this.apiVersion = apiVersion;
        this.method = method;
        this.params = params;
    }
}
