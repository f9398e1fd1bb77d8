/*
 * Sends one VAPIX request with HTTP digest authentication, resending it once if the device answers
 * with a digest challenge. A session passed in signs the first attempt; a challenge yields a new
 * session built from the response, and the request is rebuilt, signed and resent. The final open
 * connection and the session in use come back together, so the caller reads the response and hands
 * the session to its next call. Cancelling disconnects whichever connection is current at that
 * moment.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.http.httpdigest.HttpUrlConnectionDigestHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

class VapixHttpDigestHelper {

    static Pair<HttpURLConnection, HttpDigestAuthenticationSession> makeRequest(final VapixDevice device, VapixRequest request, int id, HttpDigestAuthenticationSession authenticationSession, CancellationToken cancellationToken) throws IOException {

        // Holds the current connection so the cancel callback also reaches the resent connection;
        // while it is still null, a cancel does nothing.
        final AtomicReference<HttpURLConnection> connectionRef = new AtomicReference<>();
        cancellationToken.register(new Runnable() {
            @Override
            public void run() {
                Task.callInBackground( new Callable<Void>() {
                    @Override
                    public Void call() {
                        HttpURLConnection connection = connectionRef.get();
                        if (connection != null) {
                            connection.disconnect();
                        }
                        return null;
                    }
                });
            }
        });

        connectionRef.set(request.createAndConfigureRequest());
        if (connectionRef.get().getDoOutput() && connectionRef.get().getRequestMethod().equalsIgnoreCase("get")) {
            throw new IllegalArgumentException("Request is illegal, using GET with output");
        }

        // Signs up front with a known session and raises its nonce count after each signed
        // request, so the next use sends a higher count; proxy URLs go out without digest headers.
        if (authenticationSession != null && !device.usesProxyUrl()) {
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(connectionRef.get(),
                    device.getUsername(), device.getPassword(), authenticationSession);
            authenticationSession.incrementNonceCount();
        }

        cancellationToken.throwIfCancellationRequested();
        VapixGlobalConfig.getLogConfigurationInstance().logRequestDetails(id, connectionRef.get());

        request.makeRequest(connectionRef.get());
        boolean challengeReceived;
        try {
            // If checking the response for a challenge fails, the connection is closed before the
            // exception propagates, because the caller never receives it.
            challengeReceived = HttpUrlConnectionDigestHelper.isResponseContainingChallenge(connectionRef.get());
        } catch (Exception e) {
            connectionRef.get().disconnect();
            throw e;
        }
        if (challengeReceived && !device.usesProxyUrl()) {
            AxisLog.d("HTTP digest challenge received for request to " + PasswordRedactor.INSTANCE.redact(connectionRef.get().getURL()));
            connectionRef.get().disconnect();
            // The new session replaces the argument and is the one returned; the first connection
            // is not reused, and a fresh one is created and signed.
            authenticationSession = HttpUrlConnectionDigestHelper.createAuthenticationSessionFromChallenge(connectionRef.get());

            connectionRef.set(request.createAndConfigureRequest());
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(connectionRef.get(),
                    device.getUsername(), device.getPassword(), authenticationSession);
            authenticationSession.incrementNonceCount();

            AxisLog.d("Resending request to " + PasswordRedactor.INSTANCE.redact(connectionRef.get().getURL()));
            cancellationToken.throwIfCancellationRequested();
            request.makeRequest(connectionRef.get());
        }

        return new Pair<>(connectionRef.get(), authenticationSession);
    }
}
