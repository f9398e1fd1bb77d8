package com.dortedex.lib.vapix3.nvr.device.share;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NvrAddedNetworkShareResponse is deserialized from the CreateNetworkShareSuccess element of the NVR
 * network share API: the path of the new share and the credentials to reach it.
 */
@Root(name = "CreateNetworkShareSuccess", strict = false)
public class NvrAddedNetworkShareResponse {

    @Element(name = "SharePath")
    private final String sharePath;

    @Element(name = "UserName")
    private final String username;

    @Element(name = "Password")
    private final String password;

    public NvrAddedNetworkShareResponse(@Element(name = "SharePath") String sharePath,
                                        @Element(name = "UserName") String username,
                                        @Element(name = "Password") String password) {
        this.sharePath = sharePath;
        this.username = username;
        this.password = password;
    }

    public String getSharePath() {
        return sharePath;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
