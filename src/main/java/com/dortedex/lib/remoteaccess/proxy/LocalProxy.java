/*
 * Runs one loopback server thread on a port the OS picks, and tags requests aimed at that port
 * with a device secret, serial number and request id. init creates the instance and startIfNeeded
 * starts it; run binds to localhost, publishes the bound port in mappedPort and hands each
 * accepted socket to its own ClientThread. Each tagging call stores its TaskCancellation under a
 * new id for 55 seconds, so getCancellation can find it by the id the request carries. Registered
 * DataChannelListener objects live in one shared list that the package sees read-only.
 */
package com.dortedex.lib.remoteaccess.proxy;

import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.lib.security.crypto.CryptoHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * LocalProxy - Start background thread listening to server socket and pass remote access headers as application.
 */
public class LocalProxy extends Thread {
    private static final int SALT_BYTE_LENGTH = 20;
    private static final long CACHE_CLEANUP_TIMEOUT_MILLIS = 55000L;
    /**
     * Port 0 asks the OS for any free port; the real port is known only after binding, in
     * mappedPort.
     */
    private static final int PROXY_PORT_DYNAMIC = 0;
    public static final String PROXY_HOST = "localhost";

    /**
     * Set once the thread has been started; a Thread cannot be started twice, and a proxy thread
     * that has exited is not started again.
     */
    private static boolean isProxyThreadStarted;
    private static LocalProxy instance;

    // Keeping track of mapped port used by mediaplayer, etc.
    private static int proxyPort;
    /**
     * Volatile because the proxy thread writes it in run and caller threads read it; 0 means not
     * yet bound, or binding or accepting failed.
     */
    private static volatile int mappedPort = 0;

    // Cache for keeping track of cancellation
    private static final ScheduledExecutorService cleanupExecutor = Executors.newSingleThreadScheduledExecutor();
    private static final AtomicLong requestIdIndex = new AtomicLong(0);
    private static final ConcurrentHashMap<Long, TaskCancellation> cancellationCache = new ConcurrentHashMap<>();
    /**
     * Twenty random bytes made once per class load, so within one process a given serial always
     * hashes to the same secret.
     */
    static final byte[] salt = CryptoHelper.pseudoRandom(SALT_BYTE_LENGTH);
    private static List<DataChannelListener> dataChannelListeners = new CopyOnWriteArrayList<>();

    private LocalProxy(int proxyPort) {
        LocalProxy.proxyPort = proxyPort;
    }

    public static synchronized void init() {
        if(instance == null) {
            AxisLog.d("Initiate LocalProxy on available port");
            instance = new LocalProxy(PROXY_PORT_DYNAMIC);
            instance.setName(LocalProxy.class.getSimpleName());
        }
    }

    /**
     * init must have run first, or instance is still null here.
     */
    public static synchronized void startIfNeeded() {
        if (!isProxyThreadStarted) {
            AxisLog.d("Starting LocalProxy");
            instance.start();
            isProxyThreadStarted = true;
        }
    }

    public static int getMappedPort() {
        if(mappedPort == 0) {
            AxisLog.e("Mapped port is uninitialized, remoteaccess will not function properly for caller");
        }
        return mappedPort;
    }

    /**
     * Return mapped url with new host and port from proxy.
     */
    public synchronized static Uri tryModifyUrl(String url, String serialNumber, TaskCancellation cancellation) {
        AxisLog.v("Proxy URL before: " + removeCredentials(url));
        Uri mappedUrl;
        Uri ourUrl = Uri.parse(url);
        // A URL is changed only if its host is exactly localhost and its port equals the bound
        // port. Uri.getPort gives -1 when no port is written, so such URLs pass through unchanged.
        if(LocalProxy.PROXY_HOST.equals(ourUrl.getHost()) && getMappedPort() == ourUrl.getPort()) {
            long requestId = configureRequestCleanup(cancellation);
            mappedUrl = ourUrl.buildUpon()
                .appendQueryParameter("X_AXIS_DEVICE_SECRET", CryptoHelper.hash(serialNumber, salt))
                .appendQueryParameter("X_AXIS_DEVICE_SERIAL_NUMBER", serialNumber)
                .appendQueryParameter("X_AXIS_PROXY_REQUEST_ID", String.valueOf(requestId))
                .build();
        } else {
            mappedUrl = ourUrl;
        }
        AxisLog.v("Proxy URL after: " + removeCredentials(mappedUrl.toString()));
        return mappedUrl;
    }

    /**
     * Return header hash map for remote access.
     */
    public static Map<String, String> generateProxyHeaderMap(String url, String serialNumber, TaskCancellation cancellation) {
        // Only add headers if url matches mapped port.
        Uri uri = Uri.parse(url);
        // Stays null, not empty, for URLs that don't target the proxy, so callers must check for
        // null.
        Map<String, String> headers = null;
        if(LocalProxy.PROXY_HOST.equals(uri.getHost()) && getMappedPort() == uri.getPort()) {
            long requestId = configureRequestCleanup(cancellation);
            headers = new HashMap<>();
            headers.put("X_AXIS_DEVICE_SECRET", CryptoHelper.hash(serialNumber, salt));
            headers.put("X_AXIS_DEVICE_SERIAL_NUMBER", serialNumber);
            headers.put("X_AXIS_PROXY_REQUEST_ID", String.valueOf(requestId));
        }
        return headers;
    }

    /**
     * Add remote access headers for http connection.
     */
    public synchronized static void configureProxyHeaders(
        HttpURLConnection connection,
        String serialNumber,
        TaskCancellation cancellation) {
        // Only add headers if url matches mapped port.
        Uri uri = Uri.parse(connection.getURL().toString());
        // Same localhost-and-port test as the other tagging methods, inverted to return early.
        if(!LocalProxy.PROXY_HOST.equals(uri.getHost()) || getMappedPort() != uri.getPort()) {
            // Do not add any headers on non-proxy calls.
            return;
        }

        long requestId = configureRequestCleanup(cancellation);
        connection.setRequestProperty("X_AXIS_DEVICE_SECRET", CryptoHelper.hash(serialNumber, salt));
        connection.setRequestProperty("X_AXIS_DEVICE_SERIAL_NUMBER", serialNumber);
        connection.setRequestProperty("X_AXIS_PROXY_REQUEST_ID", String.valueOf(requestId));
    }

    @Override
    public void run() {
        AxisLog.d("Proxy thread started.");

        ServerSocket serverSocket;
        InetAddress addr;
        try {
            addr = InetAddress.getByName(PROXY_HOST);
            // Backlog 0 makes ServerSocket use its default queue length; binding to the loopback
            // address accepts only local connections.
            serverSocket = new ServerSocket(proxyPort, 0, addr);

            // Store port we just got from creating ServerSocket
            mappedPort = serverSocket.getLocalPort();
            AxisLog.d("Proxy now successfully listening for Connections on port: " + getMappedPort());
        } catch (IOException e) {
            AxisLog.e("Proxy failed to start server socket on port: " + getMappedPort(), e);
            // Resetting to 0 means URLs with a real port no longer match, so tagging stops.
            mappedPort = 0;
            return;
        }

        // Look for and handle incoming connection requests
        while (true) {
            Socket s;
            try {
                s = serverSocket.accept();
                AxisLog.v("Client connected: " + s);
            } catch (IOException e) {
                AxisLog.e("Proxy failed to start server socket on port: " + getMappedPort(), e);
                mappedPort = 0;
                try {
                    serverSocket.close();
                } catch (IOException closeException) {
                    AxisLog.e("Proxy failed to close server socket", closeException);
                }
                return;
            }

            // One thread per accepted client, so a slow client does not hold up the accept loop.
            ClientThread clientThread = new ClientThread(s);
            clientThread.setName(ClientThread.class.getSimpleName());
            clientThread.start();
        }
    }

    public static void registerDataChannelListener(DataChannelListener listener) {
        dataChannelListeners.add(listener);
    }

    public static void unregisterDataChannelListener(DataChannelListener listener) {
        dataChannelListeners.remove(listener);
    }

    /**
     * Changes go only through register and unregister; iterating the backing CopyOnWriteArrayList
     * walks a snapshot even if listeners change meanwhile.
     */
    static synchronized List<DataChannelListener> getDataChannelListeners() {
        // Odd, but we need unmodifiable for thread safety covering our internal impl.
        return Collections.unmodifiableList(dataChannelListeners);
    }

    static synchronized TaskCancellation getCancellation(long requestId) {
        AxisLog.v("Getting cancellation for requestId=" + requestId);
        TaskCancellation cancellation = cancellationCache.get(requestId);
        // Null when the id was never issued or its entry was already removed by the 55-second
        // cleanup.
        if(cancellation == null) {
            AxisLog.e("Where is cancellation for requestId=" + requestId);
        }
        return cancellation;
    }

    /**
     * Example: the first call after class load gets id 0, and its entry is removed 55000 ms later,
     * after which getCancellation(0) returns null. cancellation must be non-null, since
     * ConcurrentHashMap rejects null values.
     */
    private static long configureRequestCleanup(TaskCancellation cancellation) {
        // Makes sure the accept thread is running; startIfNeeded starts it at most once.
        startIfNeeded();

        long index = requestIdIndex.getAndIncrement();
        AxisLog.v("Adding cancellation to cache key=" + index);
        cancellationCache.put(index, cancellation);
        cleanupExecutor.schedule(
            cancellationCacheCleanupRunnable(index),
            CACHE_CLEANUP_TIMEOUT_MILLIS,
            TimeUnit.MILLISECONDS);
        return index;
    }

    private static Runnable cancellationCacheCleanupRunnable(final long requestId) {
        return new Runnable() {
            @Override
            public void run() {
                // Should always be valid clean up even if not used due to no cancellation set for task.
                synchronized (LocalProxy.class) {
                    AxisLog.v("Cleanup remove for requestId=" + requestId);
                    cancellationCache.remove(requestId);
                    AxisLog.v("Cancellation cache size=" + cancellationCache.size());
                }
            }
        };
    }

    private static String removeCredentials(String urlString) {
        return urlString.replaceAll("\\//.*?:.*?\\@", "//<redacted>:<redacted>@")
                .replaceAll("X_AXIS_DEVICE_SECRET=[^&#]*", "X_AXIS_DEVICE_SECRET=<redacted>");
    }

    /**
     * Notify clients about connection information when Data Channel is connected/disconnected.
     */
    public interface DataChannelListener {
        void onDataChannelConnected(DataChannel.ConnectionType connectionType, Uri uri);

        void onDataChannelDisconnected(Uri uri);
    }
}
