/*
 * Brings the local content-provider database in line with site data fetched remotely. Each public
 * async call runs as a coroutine on the IO dispatcher and reports completion to the listener on
 * the main thread. A remote update first removes synced sites that are missing remotely and
 * renames unsynced sites whose names collide. It then saves newer sites with their cameras and
 * wholly replaces non-camera devices, certificates and, when given, device links. Before cameras
 * and non-camera devices are stored, their local address and port are overwritten from Bonjour
 * discovery whenever their serial number has been discovered.
 */
package com.dortedex.acc.sitesync

import com.dortedex.acc.AccApplication
import com.dortedex.acc.data.MyAxisCamera
import com.dortedex.acc.data.NonCameraDevice
import com.dortedex.acc.data.Site
import com.dortedex.acc.database.DevicePublicKeyDatabaseWriter
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader
import com.dortedex.acc.database.NonCameraDeviceDatabaseWriter
import com.dortedex.acc.database.VideoSourceLinkDatabaseWriter
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink
import com.dortedex.lib.log.AxisLog
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SiteSyncDbTask : CoroutineScope {

    /**
     * The getter builds a new SupervisorJob on every access, so coroutines launched from this
     * class do not share a parent job.
     */
    override val coroutineContext : CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    fun updateSitesAsync(updatedSiteCamerasMap: Map<Site, List<MyAxisCamera>>,
                         updatedSiteNonCameraDevices: List<NonCameraDevice>,
                         updatedDeviceLinks: List<DeviceLink>?,
                         updatedCertificates: List<Certificate>,
                         listener: DbSitesSyncListener?) {
        // A failure in any step is only logged; the remaining steps and the listener callback are
        // then skipped.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        launch(exceptionHandler) {
            AxisLog.d("Updating MyAxis sites in content provider")
            // The steps run one after another in this order, so an exception in one leaves every
            // later table as it was.
            updateSites(updatedSiteCamerasMap)
            replaceNonCameraDevices(updatedSiteNonCameraDevices)
            replaceCertificates(updatedCertificates)
            // A null list keeps the stored links, while an empty list clears them.
            updateDeviceLinks(updatedDeviceLinks)
            withContext(Dispatchers.Main) {
                listener?.onSitesUpdatedInDb()
            }
        }
    }

    fun updateAllSitesAsync(listener: DbSitesSyncListener?) {
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        // This path refreshes discovered addresses for data already stored, rather than applying
        // remote data.
        launch(exceptionHandler) {
            AxisLog.d("Update all sites in content provider")
            updateAllSites()
            withContext(Dispatchers.Main) {
                listener?.onAllSitesUpdatedInDb()
            }
        }
    }

    fun getSitesToAddAsync(listener: DbSitesSyncListener?) {
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
        }
        launch(exceptionHandler) {
            val addSitesInfo = HashMap<Site, List<MyAxisCamera>>()

            // Only sites not yet uploaded are collected, each mapped to the cameras stored for it.
            val localSitesOnly = Site.getSitesToSync()
            for (site in localSitesOnly) {
                val siteCameras = MyAxisCamera.getAll(site)
                addSitesInfo[site] = siteCameras
            }
            withContext(Dispatchers.Main) {
                listener?.onSitesToAddToDbFetched(addSitesInfo)
            }
        }
    }

    fun updateSite(siteId: String) {
        val cameras = MyAxisCamera.getAll(siteId)
        updateCameras(cameras)
    }

    /**
     * This runs synchronously on the caller's thread, unlike the async entry points above.
     */
    fun updateCameras(cameras: List<MyAxisCamera>) {
        updateCamerasWithDiscoveredAddress(cameras)
        MyAxisCamera.save(cameras)
    }

    private fun updateSites(updatedSiteCamerasMap: Map<Site, List<MyAxisCamera>>) {
        updateSiteAndMyAxisCamera(updatedSiteCamerasMap)
    }

    private fun updateSiteAndMyAxisCamera(updatedSiteCamerasMap: Map<Site, List<MyAxisCamera>>) {
        val remoteSites = updatedSiteCamerasMap.keys
        // Stale sites are removed before any remote site is saved, so the loop below works against
        // the pruned set.
        deleteSitesNoLongerExistingRemote(remoteSites)

        // Renaming happens before remote sites are saved, so an unsynced site never keeps a name
        // that a remote site is about to take.
        updateNotSyncedSiteNames(remoteSites)

        for ((remoteSite, siteCameras) in updatedSiteCamerasMap) {
            val localDbSite = Site.getFromSiteId(remoteSite.siteId)

            // Example: local version 3 and remote version 4 means the site is saved and its
            // cameras are replaced. Equal versions skip the site and keep its stored cameras. A
            // site with no local row is always saved.
            if (localDbSite == null || localDbSite.version < remoteSite.version) {
                remoteSite.save()
                // The id is read after save(), and the site's cameras are deleted and reinserted
                // under it.
                val siteId = remoteSite.contentProviderId
                replaceMyAxisCameras(siteCameras, siteId)
            }

        }
    }

    private fun replaceMyAxisCameras(cameras: List<MyAxisCamera>,
                                     siteId: String) {
        // Deleting first makes this a full replacement: stored cameras absent from the list are
        // dropped.
        MyAxisCamera.deleteAll(siteId)
        updateCamerasWithDiscoveredAddress(cameras)
        MyAxisCamera.save(cameras)
    }

    private fun replaceNonCameraDevices(nonCameraDevices: List<NonCameraDevice>) {
        val databaseWriter = NonCameraDeviceDatabaseWriter(AccApplication.getContext().contentResolver)
        // Delete-all followed by insert means an empty list leaves the table empty.
        databaseWriter.deleteAll()
        updateNonCameraDevicesWithDiscoveredAddresses(nonCameraDevices)
        databaseWriter.insert(nonCameraDevices)
    }

    private fun replaceCertificates(certificates: List<Certificate>) {
        val databaseWriter = DevicePublicKeyDatabaseWriter(AccApplication.getContext().contentResolver)
        databaseWriter.deleteAll()
        databaseWriter.insert(certificates)
    }

    private fun updateDeviceLinks(deviceLinks: List<DeviceLink>?) {
        if (deviceLinks == null) {
            return
        }
        val databaseWriter = VideoSourceLinkDatabaseWriter(AccApplication.getContext().contentResolver)
        databaseWriter.deleteAll()
        databaseWriter.insert(deviceLinks)
    }

    private fun deleteSitesNoLongerExistingRemote(remoteSites: Set<Site>): Int {
        // Only sites returned by getAccWsSites are candidates; unsynced local sites are never
        // deleted here.
        val potentialSitesToDelete = Site.getAccWsSites()
        val sitesToDelete = ArrayList<Site>()

        for (potentialSite in potentialSitesToDelete) {
            if (!isSiteInList(potentialSite, remoteSites)) {
                sitesToDelete.add(potentialSite)
            }
        }

        // The returned count is ignored by the caller.
        return Site.deleteSitesBySiteId(sitesToDelete)
    }

    /**
     * Matching is by siteId alone, so a local and a remote Site object with the same id count as
     * the same site even if their other fields differ.
     */
    private fun isSiteInList(site: Site, sites: Collection<Site>): Boolean {
        for (listSite in sites) {
            if (listSite.siteId == site.siteId) {
                return true
            }
        }
        return false
    }

    /**
     * Prevent possibility of duplicates if
     * a new site names has been used
     * and it exists in  non-uploaded sites
     *
     * @param updatedSites newly updated sites to compare toe old
     */
    private fun updateNotSyncedSiteNames(updatedSites: Collection<Site>) {
        val notUploadedSites = Site.getSitesToSync()
        val updatedSitesNames = SiteNameCreator.getSiteNames(updatedSites)

        for (notUploadedSite in notUploadedSites) {
            val requestedSiteName = notUploadedSite.name
            if (updatedSitesNames.contains(requestedSiteName)) {
                val siteName = SiteNameCreator.createValidSiteName(requestedSiteName, updatedSitesNames)
                notUploadedSite.setSiteName(siteName)
                notUploadedSite.save()
            }
            // The final name, whether renamed or not, is added to the taken names. Example: if
            // remote names include "Office" and two unsynced sites are both named "Office", the
            // second is checked against the first one's new name too.
            updatedSitesNames.add(notUploadedSite.name)
        }
    }

    private fun updateAllSites() {
        // Every stored camera is saved again with refreshed addresses. The non-camera devices are
        // read back and written through the same delete-and-insert path.
        val allSiteCameras = MyAxisCamera.getAllOnAllSites()
        updateCameras(allSiteCameras)

        val databaseReader = NonCameraDeviceDatabaseReader(AccApplication.getContext().contentResolver)
        val nonCameraDevices = databaseReader.allNonCameraDevices
        replaceNonCameraDevices(nonCameraDevices)
    }

    private fun updateCamerasWithDiscoveredAddress(cameras: List<MyAxisCamera>) {
        for (camera in cameras) {
            val serialNumber = camera.serialNumber

            // Cameras whose serial has not been discovered keep their stored address and port.
            if (!BonjourDiscovery.exists(serialNumber)) {
                continue
            }

            AxisLog.d("old camera address=" + camera.localAddress + ", new camera address=" + BonjourDiscovery.getAddress(serialNumber))
            // Address and port are each looked up by serial in a separate call.
            camera.localAddress = BonjourDiscovery.getAddress(serialNumber)

            AxisLog.d("old camera port=" + camera.localPort + ", new camera port=" + BonjourDiscovery.getPort(serialNumber))
            camera.localPort = BonjourDiscovery.getPort(serialNumber)
        }
    }

    private fun updateNonCameraDevicesWithDiscoveredAddresses(nonCameraDevices: List<NonCameraDevice>) {
        for (nonCameraDevice in nonCameraDevices) {
            // The serial is uppercased with Locale.US before lookup, while camera serials are
            // looked up unchanged.
            val serialNumber = nonCameraDevice.serialNumber.uppercase(Locale.US)

            if (!BonjourDiscovery.exists(serialNumber)) {
                continue
            }

            AxisLog.d("Updating non-camera device ($serialNumber) address, old address:" + nonCameraDevice.productAddress + ", new address=" + BonjourDiscovery.getAddress(serialNumber))
            nonCameraDevice.productAddress = BonjourDiscovery.getAddress(serialNumber)

            AxisLog.d("Updating non-camera device ($serialNumber) port, old port:" + nonCameraDevice.httpPort + ", new port=" + BonjourDiscovery.getPort(serialNumber))
            nonCameraDevice.httpPort = BonjourDiscovery.getPort(serialNumber)
        }
    }
}
