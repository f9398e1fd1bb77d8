/*
 * Describes one video source of a device in the Gson payload by id, name and stream profile name,
 * each exposed to Gson.
 */
package com.dortedex.acc.configuration.tv;

import com.google.gson.annotations.Expose;

class TvConfigurationDeviceVideoSource {
    @Expose
    Integer id;
    @Expose
    String name;
    @Expose
    String streamProfileName;

    TvConfigurationDeviceVideoSource(Integer id, String name, String streamProfileName) {
        this.id = id;
        this.name = name;
        this.streamProfileName = streamProfileName;
    }
}
