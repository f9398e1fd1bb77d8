package com.dortedex.lib.vapix3.configuration;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * This class helps you customize the communication between the app and the Axis device.
 * This config applies for all outgoing vapix3 calls.
 */
public class VapixGlobalConfig {

    /**
     * Process-wide state read by every vapix call. The static block and the setters below always
     * store a non-null instance, with null reset to a fresh default, so these four getters never
     * return null.
     */
    private static VapixConnectionConfiguration vapixConnectionConfigurationInstance;
    private static VapixLogConfiguration vapixLogConfigurationInstance;
    private static VapixUrlConfiguration vapixUrlConfigurationInstance;
    private static X509TrustManager vapixTrustManagerInstance;

    /**
     * The one optional setting. It stays null until a provider is set, and setting null removes it
     * again.
     */
    private static ServerTrustManager serverTrustManager;

    static {
        vapixConnectionConfigurationInstance = new DefaultConfigurationInstance();
        vapixLogConfigurationInstance = new DefaultLogConfigurationInstance();
        vapixUrlConfigurationInstance = new DefaultUrlConfigurationInstance();
        vapixTrustManagerInstance = new DefaultTrustManagerInstance();
        serverTrustManager = null;
    }

    /**
     * Sets a new {@link VapixConnectionConfiguration} to be applied to all vapix connections,
     * [null] means default connection configuration will be used.
     * @param vapixConnectionConfiguration a VapixConnectionConfiguration instance, [null] to reset to default configuration
     */
    public synchronized static void setConnectionConfiguration(VapixConnectionConfiguration vapixConnectionConfiguration) {
        AxisLog.d("Reconfiguring vapix connections, this change will affect all outgoing vapix3 calls");

        // Null installs a new default instance rather than keeping the previous custom one.
        if (vapixConnectionConfiguration == null) {
            vapixConnectionConfigurationInstance = new DefaultConfigurationInstance();
        } else {
            vapixConnectionConfigurationInstance = vapixConnectionConfiguration;
        }
    }

    /**
     * Sets a new {@link VapixLogConfiguration} to be applied to all vapix connections,
     * [null] means default log configuration will be used.
     * @param vapixLogConfiguration a VapixLogConfiguration instance, [null] to reset to default configuration
     */
    public synchronized static void setLogConfiguration(VapixLogConfiguration vapixLogConfiguration) {
        AxisLog.d("Reconfiguring vapix logging, this change will affect request and repsonse logging");

        if (vapixLogConfiguration == null) {
            vapixLogConfigurationInstance = new DefaultLogConfigurationInstance();
        } else {
            vapixLogConfigurationInstance = vapixLogConfiguration;
        }
    }

    /**
     * Sets a new {@link VapixUrlConfiguration} to be applied to all vapix connections,
     * [null] means default url configuration will be used.
     * @param vapixUrlConfiguration a VapixUrlConfiguration instance, [null] to reset to default configuration
     */
    public synchronized static void setUrlConfiguration(VapixUrlConfiguration vapixUrlConfiguration) {
        AxisLog.d("Reconfiguring vapix Urls, this change will affect all outgoing vapix3 calls");

        if (vapixUrlConfiguration == null) {
            vapixUrlConfigurationInstance = new DefaultUrlConfigurationInstance();
        } else {
            vapixUrlConfigurationInstance = vapixUrlConfiguration;
        }
    }

    /**
     * Sets a new {@link X509TrustManager} to be applied to all vapix connections,
     * [null] means default X509TrustManager will be used.
     * @param vapixTrustManager a X509TrustManager instance, [null] to reset to default TrustManager
     */
    public synchronized static void setTrustManagerInstance(X509TrustManager vapixTrustManager) {
        AxisLog.d("Reconfiguring vapix connections, this change will affect all outgoing vapix3 calls using https");

        if (vapixTrustManager == null) {
            vapixTrustManagerInstance = new DefaultTrustManagerInstance();
        } else {
            vapixTrustManagerInstance = vapixTrustManager;
        }
    }

    public static VapixConnectionConfiguration getConnectionConfigurationInstance() {
        return vapixConnectionConfigurationInstance;
    }

    public static VapixLogConfiguration getLogConfigurationInstance() {
        return vapixLogConfigurationInstance;
    }

    public static VapixUrlConfiguration getUrlConfigurationInstance() {
        return vapixUrlConfigurationInstance;
    }

    public static X509TrustManager getTrustManagerInstance() {
        return vapixTrustManagerInstance;
    }

    /**
     * Lets the trust manager be chosen per server URL, on top of the single global trust manager.
     */
    public interface ServerTrustManager {
        X509TrustManager getTrustManager(String serverUrl);
    }

    /**
     * Sets a new {@link ServerTrustManager} that returns the X509TrustManager for a given server.
     * @param serverTrustManager a ServerTrustManager instance, [null] to remove it
     */
    public synchronized static void setServerTrustManager(ServerTrustManager serverTrustManager) {
        VapixGlobalConfig.serverTrustManager = serverTrustManager;
    }

    /**
     * Returns null when no provider is set, otherwise whatever the provider returns for this URL,
     * which may also be null. Callers must handle both cases.
     */
    public synchronized static X509TrustManager getServerTrustManager(String serverUrl) {
        if (serverTrustManager != null) {
            return serverTrustManager.getTrustManager(serverUrl);
        }
        return null;
    }

    // default implementations

    private static class DefaultConfigurationInstance implements VapixConnectionConfiguration {
        @Override
        public void customConfiguration(HttpURLConnection urlConnection, VapixDevice vapixDevice, CancellationToken ct) {
            // no custom config
        }
    }

    /**
     * The default logs no request details, only the response status code and message. logResponse
     * can throw the IOException raised by getResponseCode.
     */
    private static class DefaultLogConfigurationInstance implements VapixLogConfiguration {
        @Override
        public void logRequestDetails(int vapixRequestId, HttpURLConnection urlConnection) {
            // no logging
        }

        @Override
        public void logResponse(int vapixRequestId, HttpURLConnection urlConnection) throws IOException {
            AxisLog.d("Response (request #" + vapixRequestId + "): " + urlConnection.getResponseCode()
                        + " " + urlConnection.getResponseMessage());
        }
    }

    /**
     * Returns the same URL unchanged.
     */
    private static class DefaultUrlConfigurationInstance implements VapixUrlConfiguration {

        @Override
        public URL configureUrl(URL url, VapixDevice vapixDevice) {
            // no config
            return url;
        }
    }

    /**
     * Rejects every client and server certificate chain, so any https handshake that consults it
     * fails until a custom trust manager is installed with setTrustManagerInstance.
     */
    private static class DefaultTrustManagerInstance implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("To use https a custom trust manager has to be implemented");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("To use https a custom trust manager has to be implemented");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
