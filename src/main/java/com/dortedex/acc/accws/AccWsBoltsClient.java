/*
 * Turns blocking ACC WS calls into Bolts tasks. Each method captures its arguments and runs the
 * matching AccWsClient call on the Bolts background executor, so the call's return value or thrown
 * exception becomes the task's result or error. The class keeps no state besides the one
 * AccWsClient, and it leaves any order between calls to the caller.
 */
package com.dortedex.acc.accws;

import bolts.Task;

import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

/**
 * Wraps each blocking AccWsClient call in a Bolts background task. Every failure reaches the task
 * as an AccWsException; a host that is no valid URL (for example before the site resources are
 * known) is wrapped in one.
 */
public class AccWsBoltsClient {
    private final AccWsClient accWsClient;

    /**
     * The default constructor builds its own AccWsClient; the other constructor lets a caller
     * supply one.
     */
    public AccWsBoltsClient() {
        this(new AccWsClient());
    }

    public AccWsBoltsClient(AccWsClient accWsClient) {
        this.accWsClient = accWsClient;
    }

    public Task<String> getSaltAsync(final String accWsHost) {
        // The host is not checked up front; a malformed one only surfaces inside the task, as a
        // faulted result.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws AccWsException {
                try {
                    return accWsClient.getSalt(accWsHost);
                } catch (MalformedURLException e) {
                    throw new AccWsException(e);
                }
            }
        });
    }

    /**
     * Every argument is passed unchanged to u3aAddUser. This class neither fetches nor checks the
     * salt; getSaltAsync is the method here that yields one.
     */
    public Task<UnilUser> addUserAsync(final String accWsHost, final String salt,
                                       final String desiredUnilPassword, final String deviceSerialNumber,
                                       final byte[] deviceSignature,
                                       final CertificateManager certificateManager,
                                       final SHA512WithRSAHelper sha512WithRSAHelper) {
        return Task.callInBackground(new Callable<UnilUser>() {
            @Override
            public UnilUser call() throws AccWsException {
                try {
                    return accWsClient.u3aAddUser(accWsHost, salt, desiredUnilPassword,
                            deviceSerialNumber, deviceSignature, certificateManager, sha512WithRSAHelper);
                } catch (MalformedURLException e) {
                    throw new AccWsException(e);
                }
            }
        });
    }

    public Task<OAuthCredentials> oauthLoginAsync(final String accWsHost, final String userName,
                                                  final String password) {
        return Task.callInBackground(new Callable<OAuthCredentials>() {
            @Override
            public OAuthCredentials call() throws AccWsException {
                try {
                    return accWsClient.oauthLogin(accWsHost, userName, password);
                } catch (MalformedURLException e) {
                    throw new AccWsException(e);
                }
            }
        });
    }

    /**
     * The application certificate and its private key come as PKCS#12 data, opened with the blob
     * password.
     */
    public Task<PKCS12Helper> getCertificateAndKeyAsync(final String accWsHost) {
        return Task.callInBackground(new Callable<PKCS12Helper>() {
            @Override
            public PKCS12Helper call() throws AccWsException {
                // The download and the PKCS#12 opening both run inside the background task, so an
                // exception from either one faults the task.
                byte[] certificateAndKey = accWsClient.getAppCertificateAndPrivateKey(accWsHost);
                return new PKCS12Helper(certificateAndKey, CertificateManager.BLOB_PASSWORD);
            }
        });
    }

    /**
     * Completes with the blob date the server stored.
     */
    public Task<Long> saveBlobAsync(final String accWsHost, final Long date, final String blobData) {
        return Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws AccWsException {
                try {
                    return accWsClient.saveBlob(accWsHost, date, blobData);
                } catch (MalformedURLException e) {
                    throw new AccWsException(e);
                }
            }
        });
    }
}
