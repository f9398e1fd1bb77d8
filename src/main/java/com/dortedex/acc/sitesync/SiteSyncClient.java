/*
 * Facade for site sync calls: reads of site lists and site details go through the REST client,
 * while adding, removing and replacing sites go through a SOAP service that SiteSyncServiceFactory
 * creates anew on each call. It converts local sites and cameras into SOAP types and turns the
 * SOAP reply of an add into an AddedSite. Failures are passed to the caller as exceptions.
 */
package com.dortedex.acc.sitesync;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.sitesync.autogen.SoapAddedSite;
import com.dortedex.acc.sitesync.autogen.SoapArrayOfCamera;
import com.dortedex.acc.sitesync.autogen.SoapBasicHttpBinding_SiteService;
import com.dortedex.acc.sitesync.autogen.SoapCamera;
import com.dortedex.acc.sitesync.autogen.SoapIServiceEvents;
import com.dortedex.acc.sitesync.autogen.SoapSite;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsServerResponseException;

import java.util.Collection;

class SiteSyncClient {

    private final SiteSyncRestClient siteSyncRestClient;

    /**
     * Production constructor that uses a new default REST client.
     */
    SiteSyncClient() {
        this(new SiteSyncRestClient());
    }

    /**
     * Lets a caller supply the REST client, for example a test double.
     */
    SiteSyncClient(SiteSyncRestClient siteSyncRestClient) {
        this.siteSyncRestClient = siteSyncRestClient;
    }

    SiteCollection getSites() throws SiteSyncException {
        return siteSyncRestClient.getSites();
    }

    SiteDetailResponse getSite(String siteId) throws SiteSyncException {
        return siteSyncRestClient.getSiteDetails(siteId);
    }

    /**
     * Sends the name and the converted cameras in one AddSite call and returns the reported id and
     * version.
     */
    AddedSite addSite(String siteName, Collection<MyAxisCamera> cameras) throws Exception {
        AxisLog.d("Add site: " + siteName + " to MyAxis.");
        SiteSyncServiceFactory siteSyncServiceFactory = new SiteSyncServiceFactory();
        SoapBasicHttpBinding_SiteService siteService = siteSyncServiceFactory
                .getDefaultSiteService(null);
        SoapAddedSite soapAddedSite = siteService.AddSite(siteName,
                toSoapArrayOfCameras(cameras));
        return toAddedSite(soapAddedSite);
    }

    void removeSite(SoapIServiceEvents callback, String siteId, int version) throws Exception {
            SiteSyncServiceFactory siteSyncServiceFactory = new SiteSyncServiceFactory();
            SoapBasicHttpBinding_SiteService siteService =
                    siteSyncServiceFactory.getDefaultSiteService(callback);
        // The log line after this call is reached only if RemoveSite returns without throwing.
        siteService.RemoveSite(siteId, version);
        AxisLog.d("Remove site: " + siteId + " from MyAxis.");
    }

    int updateSite(SoapIServiceEvents callback, Site site) throws Exception {
        SiteSyncServiceFactory siteSyncServiceFactory = new SiteSyncServiceFactory();
        SoapBasicHttpBinding_SiteService siteService = siteSyncServiceFactory
                .getDefaultSiteService(callback);
        // The value returned by ReplaceSite is passed straight back to the caller as the site
        // version.
        int siteVersion = siteService.ReplaceSite(toSoapSite(site));
        AxisLog.d("Updated site: " + site.getSiteId() + " to MyAxis.");
        return siteVersion;
    }

    private AddedSite toAddedSite(SoapAddedSite soapAddedSite)
            throws AccWsServerResponseException {
        // Version is a reference type here and is unboxed into the int parameter of AddedSite, so
        // without this check a null would throw NullPointerException; a server response exception
        // is thrown instead.
        if (soapAddedSite.Version == null) {
            throw new AccWsServerResponseException("Version should not be null");
        }
        return new AddedSite(soapAddedSite.Id, soapAddedSite.Version);
    }

    /**
     * Cameras are converted in the iteration order of the collection.
     */
    private SoapArrayOfCamera toSoapArrayOfCameras(Collection<MyAxisCamera> cameras) {
        SoapArrayOfCamera soapSiteCameras = new SoapArrayOfCamera();
        for (MyAxisCamera cam : cameras) {
            soapSiteCameras.add(toSoapCamera(cam));
        }
        return soapSiteCameras;
    }

    /**
     * Copies only the name, serial number, video source and manual address and port.
     */
    private SoapCamera toSoapCamera(MyAxisCamera myAxisCamera) {
        SoapCamera camera = new SoapCamera();
        camera.Name = myAxisCamera.getName();
        camera.SerialNumber = myAxisCamera.getSerialNumber();
        camera.VideoSource = myAxisCamera.getVideoSource();
        camera.ManualAddress = myAxisCamera.getManualAddress();
        camera.ManualPort = myAxisCamera.getManualPort();
        return camera;
    }

    private SoapSite toSoapSite(Site site) {
        SoapSite soapSite = new SoapSite();
        soapSite.Name = site.getName();
        soapSite.Id = site.getSiteId();
        soapSite.Version = site.getVersion();
        // The camera list is read from local storage by the site's content provider id, not taken
        // from the Site object, so the replaced site carries every camera stored locally for it.
        soapSite.Cameras = toSoapArrayOfCameras(MyAxisCamera.getAll(site.getContentProviderId()));
        return soapSite;
    }
}
