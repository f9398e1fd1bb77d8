package com.dortedex.acc.https;

import android.content.ContentResolver;
import android.util.Pair;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.database.DevicePublicKeyDatabaseReader;
import com.dortedex.acc.sitesync.rest.autogen.model.Certificate;
import com.dortedex.acc.sitesync.rest.autogen.model.DeviceLink;
import com.dortedex.acc.tunnel.TunnelCamerasCache;
import com.dortedex.lib.log.AxisLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-serial-number cache of HTTPS certificates and ports. Entries are filled on first lookup and
 * never evicted. A miss is cached too, as a placeholder certificate or port 0, so it is not looked
 * up again.
 */
public class DeviceHttpsCache {
    private final Map<String, Certificate> certificateMap = new ConcurrentHashMap<>();
    private final Object certificateMapLock = new Object();
    private final Map<String, Integer> httpsPortMap = new ConcurrentHashMap<>();
    private final Object httpsPortMapLock = new Object();
    /**
     * Integer.MIN_VALUE means not mocked. Any other value replaces the stored port for every
     * non-tunnel camera lookup.
     */
    private int mockedHttpsPort = HTTPS_PORT_NOT_MOCKED;
    private DevicePublicKeyDatabaseReader devicePublicKeyDatabaseReader;

    private static final int HTTPS_PORT_NOT_MOCKED = Integer.MIN_VALUE;
    private static final String JSON_KEY_HTTPS_PORT = "HttpsPort";
    /**
     * Marks a cached miss in certificateMap. Callers receive null instead of this placeholder.
     */
    private static final String NO_PUBLIC_KEY = "NO_PUBLIC_KEY";

    private DeviceHttpsCache() {
        ContentResolver contentResolver = AccApplication.getContext().getContentResolver();
        devicePublicKeyDatabaseReader = new DevicePublicKeyDatabaseReader(contentResolver);
    }

    /**
     * Lets a reader be injected instead of building one from the application context.
     */
    DeviceHttpsCache(DevicePublicKeyDatabaseReader devicePublicKeyDatabaseReader) {
        this.devicePublicKeyDatabaseReader = devicePublicKeyDatabaseReader;
    }

    public static DeviceHttpsCache getInstance() {
        return DeviceHttpsCacheSingleton.INSTANCE;
    }

    /**
     * Get the https certificate for a camera based on its serial number.
     * @param serialNumber unique identifier for an Axis device
     * @return possible certificate for the camera
     */
    public Certificate getHttpsCertificate(String serialNumber) {
        // ConcurrentHashMap rejects null keys, so null returns before touching the map.
        if (serialNumber == null) {
            return null;
        }

        Certificate httpsCertificate;
        // Check-then-add under the lock, so concurrent callers load each serial only once.
        // addHttpsCertificate re-enters the same lock, which Java monitors allow.
        synchronized (certificateMapLock) {
            if (!certificateMap.containsKey(serialNumber)) {
                addHttpsCertificate(serialNumber);
            }
            httpsCertificate = certificateMap.get(serialNumber);
        }

        // The placeholder becomes null here, so callers cannot tell a cached miss from a fresh
        // one.
        if (httpsCertificate.getPublicKey().equals(NO_PUBLIC_KEY)) {
            httpsCertificate = null;
        }
        return httpsCertificate;
    }

    /**
     * Get the https port for a camera based on its serial number.
     * @param serialNumber unique identifier for an Axis device
     * @return the https port for the camera if it exists, otherwise 0
     */
    public int getHttpsPort(String serialNumber) {
        // ConcurrentHashMap rejects null keys, so null returns 0 before touching the map.
        if (serialNumber == null) {
            return 0;
        }

        int httpsPort;
        synchronized (httpsPortMapLock) {
            if (!httpsPortMap.containsKey(serialNumber)) {
                addHttpsPort(serialNumber);
            }
            // addHttpsPort always stores a non-null value, so unboxing here never meets null.
            httpsPort = httpsPortMap.get(serialNumber);
        }
        return httpsPort;
    }

    /**
     * Set the instance to a new object.
     */
    public static void setInstance(DeviceHttpsCache deviceHttpsCache) {
        // Replaces the shared instance. Every later getInstance call returns the new object.
        DeviceHttpsCacheSingleton.INSTANCE = deviceHttpsCache;
    }

    /**
     * Mock the https port that is looked up for cameras.
     * @param port that should be used for cameras instead of the stored https port
     */
    void setMyAxisCameraHttpsMockedValue(int port) {
        // Tunnel devices ignore this value, because their port comes from the DeviceLink info.
        mockedHttpsPort = port;
    }

    /**
     * Try to add an https certificate for the camera with the given serial number to the map. If
     * no certificate is found, a padding certificate is added.
     * @param serialNumber identifying the camera
     */
    private void addHttpsCertificate(String serialNumber) {
        // For a tunnel device, the certificate is read under the NonCameraDevice's serial but
        // cached under the requested serial.
        Pair<DeviceLink, NonCameraDevice> tunnelCamera = TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);
        String serialForCert = serialNumber;
        if (tunnelCamera != null) {
            serialForCert = tunnelCamera.second.getSerialNumber();
        }

        Certificate certificate = devicePublicKeyDatabaseReader.getCertificateForDevice(serialForCert);
        // Both branches store under the requested serial, so the next lookup hits the cache. A
        // null result is replaced by the placeholder.
        synchronized (certificateMapLock) {
            if (certificate == null) {
                certificate = new Certificate().serialNumber(serialForCert).publicKey(NO_PUBLIC_KEY);
                certificateMap.put(serialNumber, certificate);
            } else {
                certificateMap.put(serialNumber, certificate);
            }
        }
    }

    /**
     * Try to add an https port for the camera with the given serial number to the map. If
     * no port is found, port 0 is added.
     * @param serialNumber identifying the camera
     */
    private void addHttpsPort(String serialNumber) {
        Integer httpsPort;
        // Tunnel devices take the port from the DeviceLink info JSON. Other devices use the camera
        // lookup or the mock.
        Pair<DeviceLink, NonCameraDevice> tunnelCamera = TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumber);
        if (tunnelCamera != null) {
            httpsPort = getHttpsPortForNonCameraDevice(tunnelCamera.first);
        } else {
            httpsPort = getHttpsPortForCamera(serialNumber);
        }

        synchronized (httpsPortMapLock) {
            // Null and 0 are both stored as 0, the value getHttpsPort documents as "no port".
            if (httpsPort == null || httpsPort == 0) {
                httpsPort = 0;
                httpsPortMap.put(serialNumber, httpsPort);
            } else {
                httpsPortMap.put(serialNumber, httpsPort);
            }
        }
    }

    /**
     * Get the https port for a non-camera device that is represented by a device link. This data
     * is extracted from a JSON string present in one of the device link's attributes.
     * @param deviceLink which could have the https port in its information
     * @return the https port for the device link if possible, otherwise null
     */
    private Integer getHttpsPortForNonCameraDevice(DeviceLink deviceLink) {
        try {
            // For example, info {"HttpsPort":"8443"} yields 8443.
            String httpsPortAsString = new JSONObject(deviceLink.getInfo()).getString(JSON_KEY_HTTPS_PORT);
            return Integer.parseInt(httpsPortAsString);
        } catch (JSONException | NumberFormatException e) {
            // Parse failures are logged and turned into null, which addHttpsPort stores as 0.
            AxisLog.e("Could not extract https port from DeviceLink info: " + deviceLink.getInfo() + ", error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Get the https port for a camera.
     * @param cameraSerialNumber unique camera identifier
     * @return the https port for the camera if possible, otherwise null
     */
    private Integer getHttpsPortForCamera(String cameraSerialNumber) {
        // A mocked value of 0 is stored as "no port", like a real missing one.
        if (mockedHttpsPort == HTTPS_PORT_NOT_MOCKED) {
            return MyAxisCamera.getHttpsPort(cameraSerialNumber);
        }
        return mockedHttpsPort;
    }

    /**
     * Holder class; setInstance can overwrite INSTANCE, since it is not final.
     */
    private static final class DeviceHttpsCacheSingleton {
        static DeviceHttpsCache INSTANCE = new DeviceHttpsCache();
    }
}
