/*
 * Bundles one site with its cameras, non-camera devices, device links and certificates, as
 * gathered by a per-site device download. The lists are stored as read-only views, and
 * getSiteDevices joins the cameras and non-camera devices into one list.
 */
package com.dortedex.acc.sitesync;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.data.SiteDevice;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SiteStructure {
    private final Site site;
    private final List<MyAxisCamera> cameras;
    private final List<NonCameraDevice> nonCameraDevices;
    private final List<DeviceLink> deviceLinks;
    private final List<Certificate> certificates;

    public SiteStructure(Site site, List<MyAxisCamera> cameras,
                         List<NonCameraDevice> nonCameraDevices, List<DeviceLink> deviceLinks,
                         List<Certificate> certificates) {
        this.site = site;
        // unmodifiableList wraps the caller's list rather than copying it, so later changes to
        // that list still show through; a null list throws NullPointerException here.
        this.cameras = Collections.unmodifiableList(cameras);
        this.nonCameraDevices = Collections.unmodifiableList(nonCameraDevices);
        this.deviceLinks = Collections.unmodifiableList(deviceLinks);
        this.certificates = Collections.unmodifiableList(certificates);
    }

    public Site getSite() {
        return site;
    }

    public List<MyAxisCamera> getCameras() {
        return cameras;
    }

    public List<NonCameraDevice> getNonCameraDevices() {
        return nonCameraDevices;
    }

    public List<DeviceLink> getDeviceLinks() {
        return deviceLinks;
    }

    public List<Certificate> getCertificates() {
        return certificates;
    }

    /**
     * Builds a new mutable list on every call, with cameras first and non-camera devices after
     * them.
     */
    public List<SiteDevice> getSiteDevices() {
        List<SiteDevice> siteDevices = new ArrayList<>();
        siteDevices.addAll(cameras);
        siteDevices.addAll(nonCameraDevices);
        return siteDevices;
    }
}
