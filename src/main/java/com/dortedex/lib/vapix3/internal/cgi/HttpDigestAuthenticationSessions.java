package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The digest session last used per device, shared by all threads, so a later request to the same
 * device can send its credentials at once instead of waiting for a challenge. Devices are keyed by
 * VapixDevice.equals, which includes the password, so new credentials start a new session.
 */
final class HttpDigestAuthenticationSessions {
    private static final Map<VapixDevice, HttpDigestAuthenticationSession> SESSIONS = new ConcurrentHashMap<>();

    private HttpDigestAuthenticationSessions() {
    }

    /**
     * Returns null when no session is known for the device.
     */
    static HttpDigestAuthenticationSession getSessionForDevice(VapixDevice device) {
        return SESSIONS.get(device);
    }

    /**
     * A null session forgets the device's session.
     */
    static void setSessionForDevice(VapixDevice device, HttpDigestAuthenticationSession session) {
        if (session == null) {
            SESSIONS.remove(device);
        } else {
            SESSIONS.put(device, session);
        }
    }
}
