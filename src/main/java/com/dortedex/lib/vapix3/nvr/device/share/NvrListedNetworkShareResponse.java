/*
 * Immutable value for one Share entry of a network share listing, filled by Simple XML through the
 * annotated constructor and read through getters.
 */
package com.dortedex.lib.vapix3.nvr.device.share;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NvrListedNetworkShareResponse is deserialized from an xml string representing a network share as dictated in
 * the NVR network share API.
 */
@Root(name = "Share", strict = false)
public class NvrListedNetworkShareResponse {

    @Element(name = "SharePath")
    private final String sharePath;

    @Element(name = "Mac")
    private final String mac;

    @Element(name = "UserName")
    private final String username;

    /**
     * Optional in the XML; the constructor stores an empty string in its place, so getDescription
     * never returns null.
     */
    @Element(name = "Description", required = false)
    private final String description;

    /**
     * Quota and UsedSize are required and read as int, so a missing or non-integer value makes the
     * whole deserialization fail.
     */
    @Element(name = "Quota")
    private final int quota;

    @Element(name = "UsedSize")
    private final int usedSize;

    public NvrListedNetworkShareResponse(@Element(name = "SharePath") String sharePath,
                                         @Element(name = "Mac") String mac,
                                         @Element(name = "UserName") String username,
                                         @Element(name = "Description", required = false) String description,
                                         @Element(name = "Quota") int quota,
                                         @Element(name = "UsedSize") int usedSize) {
        this.sharePath = sharePath;
        this.mac = mac;
        this.username = username;
        this.description = description == null? "" : description;
        this.quota = quota;
        this.usedSize = usedSize;
    }

    public String getSharePath() {
        return sharePath;
    }

    public String getMac() {
        return mac;
    }

    public String getUsername() {
        return username;
    }

    public String getDescription() {
        return description;
    }

    public int getQuota() {
        return quota;
    }

    public int getUsedSize() {
        return usedSize;
    }
}
