package com.dortedex.lib.remoteaccess;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;
import com.dortedex.lib.remoteaccess.accws.interfaces.BlobProvider;
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class keeps track of application wide remote access state and helpers.
 * A CertificateManager can be provided by the application via
 * {@link RemoteAccessManager#registerCertificateManager(CertificateManager)}.
 * An app certificate can be provided as a Blob (in the form of a Java object) or as a
 * PKCS12Helper together with device fingerprints.
 */
public class RemoteAccessManager {

    private static OauthHeaderHelper oauthHeaderHelper;
    private static CertificateManager certificateManager;
    private static SHA512WithRSAHelper sha512Helper;
    private static Context applicationContext;
    private static Long blobDate;
    /**
     * Default hosts, used until the three-argument start replaces the list.
     */
    private static List<String> accWsHosts = Arrays.asList("https://relay01.remote.example", "https://relay02.remote.example");

    /**
     * Copy-on-write lets a listener add or remove listeners during notification without breaking
     * the loop.
     */
    private static List<BlobUpdateListener> listeners
            = new CopyOnWriteArrayList<>();

    private static Set<String> holePunchDisabledSerials = new HashSet<>();
    private static Set<String> dataChannelReuseDisabledSerials = new HashSet<>();
    private static BlobProvider blobProvider;

    /**
     * A single shared instance, so registerCertificateManager can detach it from the previous
     * manager by identity.
     */
    private static CertificateManager.CertificateUpdateListener certificateManagerListener =
            new CertificateManager.CertificateUpdateListener() {
                @Override
                public void onUpdated() {
                    notifyBlobDataUpdated();
                }
            };

    /**
     * Initialize the remote access library and set a list of ACCWS hosts.
     * @param oauthHelper An OauthHeaderHelper implementation that can be used by the library to
     *                    get a valid bearer token to make authenticated requests
     * @param applicationContext Application context (getApplicationContext())
     * @param accWsHosts List of URLs (String) to ACCWS servers to use
     */
    public static void start(OauthHeaderHelper oauthHelper, Context applicationContext, List<String> accWsHosts) {
        AxisLog.d("Setting accWsHosts.");
        // The hosts are replaced before setup and proxy start, so they apply from the first start.
        RemoteAccessManager.accWsHosts = accWsHosts;
        start(oauthHelper, applicationContext);
    }

    /**
     * Initialize the remote access library and start the local proxy if needed.
     * @param oauthHelper An OauthHeaderHelper implementation that can be used by the library to
     *                    get a valid bearer token to make authenticated requests
     * @param applicationContext Application context (getApplicationContext())
     */
    public static void start(OauthHeaderHelper oauthHelper, Context applicationContext) {
        AxisLog.d("Starting Remote Access Manager.");
        setup(oauthHelper, applicationContext);
        LocalProxy.init();
        LocalProxy.startIfNeeded();
    }


    public static void addBlobUpdateListener(BlobUpdateListener listener) {
        listeners.add(listener);
    }

    public static void removeBlobUpdateListener(BlobUpdateListener listener) {
        listeners.remove(listener);
    }

    public static OauthHeaderHelper getOauthHeaderHelper() {
        return oauthHeaderHelper;
    }

    /**
     * Register a CertificateManager instance. This will override any previously registered
     * CertificateManager instance.
     * @param certificateManager A CertificateManager instance
     */
    public static void registerCertificateManager(CertificateManager certificateManager) {
        // CertificateManager keeps listeners in one static list. Removing before adding keeps a
        // single registration across swaps instead of doubling every notification.
        if (RemoteAccessManager.certificateManager != null) {
            RemoteAccessManager.certificateManager.removeCertificateUpdateListener(certificateManagerListener);
        }
        RemoteAccessManager.certificateManager = certificateManager;
        certificateManager.addCertificateUpdateListener(certificateManagerListener);
        // Listeners are told immediately, because a new manager means new blob data.
        notifyBlobDataUpdated();
    }

    public static CertificateManager getCertificateManager() {
        return certificateManager;
    }

    public static SHA512WithRSAHelper getSHA512WithRSAHelper() {
        return sha512Helper;
    }

    /**
     * Query if a device is eligible to be contacted through ICE.
     * @param deviceSerial Serial number of the device to the query fingerprint for
     * @return true if a device certificate fingerprint exists for the device, otherwise false.
     */
    public static boolean useIce(String deviceSerial) {
        try {
            // When no CertificateManager is registered, the exception is logged and the device is
            // treated as not eligible.
            return getCertificateManager().getDeviceFingerprint(deviceSerial) != null;
        } catch (NullPointerException ex) {
            AxisLog.exceptionWithStackTrace(ex);
            return false;
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Initialize certificates from a {@link Blob}
     * @param blob A Blob object that should contain a valid PKCS#12 formatted application
     *             certificate and device certificate fingerprints.
     * @throws AccWsException
     */
    public static void initWithBlob(Blob blob) throws AccWsException {
        // The date is set and announced before the certificates, so onBlobDateUpdated fires ahead
        // of onBlobDataUpdated.
        setBlobDate(blob.getVersion());
        String applicationCertificate = blob.getApplicationCertificate();
        if(!TextUtils.isEmpty(applicationCertificate)) {
            // The blob holds the PKCS#12 data Base64-encoded and protected with BLOB_PASSWORD.
            PKCS12Helper pkcs12helper = new PKCS12Helper(Base64.decode(applicationCertificate, Base64.DEFAULT), CertificateManager.BLOB_PASSWORD);
            // The fingerprints are copied into a mutable HashMap, because storeDeviceFingerprint
            // later puts into this map.
            Map<String, String> fingerprints = new HashMap<>(blob.getDeviceFingerprints());
            initCertificateAndSHAHelper(pkcs12helper, fingerprints);
        } else {
            //No app certificate, just register an empty CertificateManager instance
            registerCertificateManager(new CertificateManager());
        }
    }

    public static void initCertificateAndSHAHelper(PKCS12Helper pkcs12helper, Map<String, String> fingerprints) throws AccWsException {
        CertificateManager certificateManager = new CertificateManager(pkcs12helper, fingerprints);
        // The key store is attached before the manager is published, so code reacting to the
        // update can already read it.
        certificateManager.registerKeyStore(pkcs12helper.getKeyStore());
        registerCertificateManager(certificateManager);
        // Blob-data listeners already ran inside registerCertificateManager, before this helper is
        // registered below. During that callback, getSHA512WithRSAHelper still returns the
        // previous helper.
        SHA512WithRSAHelper sha512helper = new SHA512WithRSAHelper(pkcs12helper.getPrivateKey(), certificateManager.getPemData());
        registerSHA512Helper(sha512helper);
    }

    /**
     * Set the BLOB update timestamp/version and notify listeners.
     * @param timestamp BLOB version.
     */
    public static void setBlobDate(Long timestamp) {
        RemoteAccessManager.blobDate = timestamp;
        // Listeners are notified on every call, even when the value is unchanged.
        notifyBlobDateUpdated();
    }

    /**
     * Get the BLOB update timestamp/version.
     * @return BLOB version.
     */
    public static Long getBlobDate() {
        return blobDate;
    }

    /**
     * Enables the connection setup optimization for a device, which disables hole punching for it.
     * @param serialNumber serial number of the device.
     */
    public static void optimizeConnectionSetupTime(String serialNumber) {
        holePunchDisabledSerials.add(serialNumber);
    }

    public static void clearOptimizeConnectionSetupTimeList() {
        holePunchDisabledSerials.clear();
    }

    public static boolean shouldOptimizeConnectionSetupTime(String serialNumber) {
        return holePunchDisabledSerials.contains(serialNumber);
    }

    /**
     * Disable data channel reuse (being enabled by default) for a device.
     * @param serialNumber of the device where the data channel reuse should be disabled.
     */
    public static void disableDataChannelReuse(String serialNumber) {
        dataChannelReuseDisabledSerials.add(serialNumber);
    }

    public static void clearDataChannelReuseList() {
        dataChannelReuseDisabledSerials.clear();
    }

    public static boolean isDataChannelReuseEnabled(String serialNumber) {
        return !dataChannelReuseDisabledSerials.contains(serialNumber);
    }

    public static List<String> getAccWsHosts() {
        return accWsHosts;
    }

    /**
     * Set the BlobProvider that is responsible for fetching the BLOB.
     * @param blobProvider a BlobProvider instance that is responsible for fetching the BLOB.
     */
    public static void setBlobProvider(BlobProvider blobProvider) {
        RemoteAccessManager.blobProvider = blobProvider;
    }

    public static BlobProvider getBlobProvider() {
        return blobProvider;
    }

    private static void registerSHA512Helper(SHA512WithRSAHelper sha512helper) {
        RemoteAccessManager.sha512Helper = sha512helper;
    }

    private static void notifyBlobDataUpdated() {
        // Listeners run on the caller's thread, in registration order.
        for (BlobUpdateListener l : listeners) {
            l.onBlobDataUpdated();
        }
    }

    private static void notifyBlobDateUpdated() {
        for (BlobUpdateListener l : listeners) {
            l.onBlobDateUpdated();
        }
    }

    private static void setup(OauthHeaderHelper oauthHelper, Context appContext) {
        RemoteAccessManager.oauthHeaderHelper = oauthHelper;
        applicationContext = appContext;

        // Create the default (empty) CertificateManager
        certificateManager = new CertificateManager();
        certificateManager.addCertificateUpdateListener(certificateManagerListener);
    }

    public interface BlobUpdateListener {
        void onBlobDataUpdated();
        void onBlobDateUpdated();
    }
}
