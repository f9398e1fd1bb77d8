package com.dortedex.acc.tunnel;

import android.content.ContentResolver;
import android.util.Pair;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.database.NonCameraDeviceDatabaseReader;
import com.dortedex.acc.database.VideoSourceLinkDatabaseReader;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.lib.log.AxisLog;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class holds cache for all tunnel device cameras links. This is needed to provide fast
 * access to all the DeviceLink objects linking specific camera with non-camera device. These
 * informations are also needed when intercepting the HTTP requests in VapixConnectionConfiguration.
 */
public class TunnelCamerasCache {
    /**
     * Keyed by camera serial. A <null,null> value marks a camera that was looked up and has no
     * usable tunnel link, so the database is not queried for it again.
     */
    private final Map<String, Pair<DeviceLink, NonCameraDevice>> devicePairCache = new ConcurrentHashMap<>();
    /**
     * Guards the check-then-fill in getTunnelCameraInfo, so concurrent calls for the same serial
     * query the database once. The lock is reentrant, so addCameraTunnelInfo can take it again
     * while called from inside it.
     */
    private final Object cacheLock = new Object();
    private VideoSourceLinkDatabaseReader videoSourceLinkDatabaseReader;
    private NonCameraDeviceDatabaseReader nonCameraDeviceDatabaseReader;

    /**
     * Holder class: the instance is created on the first getInstance() call, and the JVM makes
     * class initialization thread-safe.
     */
    private static final class TunnelCamerasCacheSingleton {
        static TunnelCamerasCache INSTANCE = new TunnelCamerasCache();
    }

    private TunnelCamerasCache() {
        ContentResolver resolver = AccApplication.getContext().getContentResolver();
        videoSourceLinkDatabaseReader = new VideoSourceLinkDatabaseReader(resolver);
        nonCameraDeviceDatabaseReader = new NonCameraDeviceDatabaseReader(resolver);
    }

    /**
     * Package-private constructor that takes the readers as given instead of building them from
     * the application context.
     */
    TunnelCamerasCache(VideoSourceLinkDatabaseReader videoSourceLinkDatabaseReader,
                       NonCameraDeviceDatabaseReader nonCameraDeviceDatabaseReader) {
        this.videoSourceLinkDatabaseReader = videoSourceLinkDatabaseReader;
        this.nonCameraDeviceDatabaseReader = nonCameraDeviceDatabaseReader;
    }

    public static TunnelCamerasCache getInstance() {
        return TunnelCamerasCacheSingleton.INSTANCE;
    }

    /**
     * Get the DeviceLink and the linked NonCameraDevice for the given cameraSerial value. If no
     * tunnel device link is found, a Pair of <null,null> is put into the cache, so the next call
     * for the same value is resolved faster.
     *
     * @return the Pair of the DeviceLink and NonCameraDevice or null
     */
    public Pair<DeviceLink, NonCameraDevice> getTunnelCameraInfo(String cameraSerial) {
        if (cameraSerial == null) return null;
        final Pair<DeviceLink, NonCameraDevice> pair;

        synchronized (cacheLock) {
            // After this block the serial always maps to a Pair, so pair below is never null.
            if (!devicePairCache.containsKey(cameraSerial)) {
                addCameraTunnelInfo(cameraSerial);
            }

            pair = devicePairCache.get(cameraSerial);
        }

        // A <null,null> entry is returned as null, so callers only get pairs where both the link
        // and the device are set.
        if (pair.first != null) {
            return pair;
        }

        return null;
    }

    /**
     * Checking whether this camera is video tunnel camera or not. If device link for the specific
     * cameraSerial is found we consider that this is tunnel camera.
     */
    public boolean isTunnelCamera(String cameraSerial) {
        return getTunnelCameraInfo(cameraSerial) != null;
    }

    /**
     * Replaces the holder's instance, so later getInstance() calls return the given cache.
     */
    public static void setInstance(TunnelCamerasCache tunnelCamerasCache) {
        TunnelCamerasCacheSingleton.INSTANCE = tunnelCamerasCache;
    }

    /**
     * Tries to find tunnel device link for specified camera if there is one.
     * Even if there is no tunnel link the info will be put into cache,
     * so the 2nd call for same cameraSerial parameter will be resolved faster.
     */
    private void addCameraTunnelInfo(final String cameraSerial) {
        // Called while getTunnelCameraInfo holds cacheLock, so this database read blocks other
        // lookups.
        List<DeviceLink> deviceLinks = videoSourceLinkDatabaseReader
                .getTunnelDeviceLinksForCamera(cameraSerial);

        synchronized (cacheLock) {
            if (deviceLinks.isEmpty()) {
                devicePairCache.put(cameraSerial, new Pair<DeviceLink, NonCameraDevice>(null, null));

                return;
            }

            // When a camera has several tunnel links, only the first one is used.
            DeviceLink deviceLink = deviceLinks.get(0);
            String nonCameraDeviceSerialNumber = deviceLink.getNonCameraDeviceSerialNumber();
            NonCameraDevice nonCameraDevice = nonCameraDeviceDatabaseReader.getNonCameraDevice(nonCameraDeviceSerialNumber);

            // A link whose non-camera device is missing is cached the same way as having no link.
            if (nonCameraDevice == null) {
                AxisLog.e("No non-camera device found in the database for the DeviceLink " + deviceLink);
                devicePairCache.put(cameraSerial, new Pair<DeviceLink, NonCameraDevice>(null, null));

                return;
            }

            Pair<DeviceLink, NonCameraDevice> tunnelPair = new Pair<>(deviceLink, nonCameraDevice);
            devicePairCache.put(cameraSerial, tunnelPair);
        }
    }

    /**
     * Runs without cacheLock. ConcurrentHashMap's values view tolerates concurrent puts while
     * iterating. The cached NonCameraDevice is changed in place, so every holder of the pair sees
     * the new address.
     */
    public void updateNonCameraDeviceAddress(String nonCameraDeviceSerialNumber,
                                             String nonCameraDeviceNewAddress) {
        Collection<Pair<DeviceLink, NonCameraDevice>> valueSet = devicePairCache.values();

        for (Pair<DeviceLink, NonCameraDevice> value : valueSet) {
            NonCameraDevice nonCameraDevice = value.second;

            if (nonCameraDevice != null && nonCameraDevice.getSerialNumber().equals(nonCameraDeviceSerialNumber)) {
                nonCameraDevice.setProductAddress(nonCameraDeviceNewAddress);
            }
        }
    }
}
