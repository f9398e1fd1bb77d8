/*
 * Holds a username, password and device list as a Gson payload, each field marked @Expose so Gson
 * instances that skip unexposed fields still write them.
 */
package com.dortedex.acc.configuration.tv;

import com.google.gson.annotations.Expose;

import java.util.List;

class TvConfiguration {
    @Expose
    String username;
    @Expose
    String password;
    @Expose
    List<TvConfigurationDevice> devices;

    TvConfiguration(String username, String password, List<TvConfigurationDevice> devices) {
        this.username = username;
        this.password = password;
        this.devices = devices;
    }
}
