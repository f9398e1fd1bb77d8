/*
 * Describes one camera in the Gson payload by serial number, address, port, video sources and two
 * flags.
 */
package com.dortedex.acc.configuration.tv;

import com.google.gson.annotations.Expose;

import java.util.List;

class TvConfigurationDevice {
    @Expose
    String serialNumber;
    @Expose
    String address;
    @Expose
    Integer port;
    @Expose
    List<TvConfigurationDeviceVideoSource> videoSources;
    @Expose
    Boolean isTunnelDevice;
    @Expose
    Boolean shouldUseHttpAuthentication;

    TvConfigurationDevice(String serialNumber, String address, Integer port,
                          List<TvConfigurationDeviceVideoSource> videoSources, Boolean isTunnelDevice,
                          Boolean shouldUseHttpAuthentication) {
        this.serialNumber = serialNumber;
        this.address = address;
        this.port = port;
        this.videoSources = videoSources;
        // A false or null flag stays null, and Gson omits null fields by default, so only a true
        // flag reaches the JSON; for example, isTunnelDevice false produces no isTunnelDevice key.
        if (Boolean.TRUE.equals(isTunnelDevice)) {
            this.isTunnelDevice = true;
        }
        if (Boolean.TRUE.equals(shouldUseHttpAuthentication)) {
            this.shouldUseHttpAuthentication = true;
        }
    }
}
