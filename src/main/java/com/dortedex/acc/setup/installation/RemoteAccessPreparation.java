/*
 * Prepares every DeviceInstallationData entry in the given map for remote access. It refreshes
 * site resources, gets a salt from the ACC WS host and stores it on each entry, makes sure an
 * application certificate exists (fetching one from ACC WS if not), and then marks each entry as
 * remote-access possible. Each step runs only if the previous one succeeded, so after a failure
 * the later steps never touch the entries. handleError then logs an AccWsException and completes
 * normally, while any other error type is thrown as a RuntimeException. The map's entries are
 * changed in place.
 */
package com.dortedex.acc.setup.installation;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsBoltsClient;
import com.dortedex.acc.accws.AccWsSiteResourceSupport;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

class RemoteAccessPreparation {

    private final AccWsBoltsClient accWsClient;
    private final AccWsSiteResourceSupport accWsSiteResourceSupport;
    private final AuthPrefsHelper authPrefsHelper;

    RemoteAccessPreparation() {
        // Creates its own collaborators; the other constructor takes them from the caller.
        this(new AccWsBoltsClient(), new AccWsSiteResourceSupport(), new AuthPrefsHelper());
    }

    RemoteAccessPreparation(AccWsBoltsClient accWsClient, AccWsSiteResourceSupport accWsSiteResourceSupport, AuthPrefsHelper authPrefsHelper) {
        this.accWsClient = accWsClient;
        this.accWsSiteResourceSupport = accWsSiteResourceSupport;
        this.authPrefsHelper = authPrefsHelper;
    }

    Task<Void> prepareForRemoteAccessInstallationAsync(final Map<String, DeviceInstallationData> dataMap) {
        return accWsSiteResourceSupport.refreshSiteResourcesAsync()
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // The host is read from SiteResourcesUrlHolder only after the refresh
                        // above has succeeded, because this continuation runs only on success.
                        return prepareSaltAsync(SiteResourcesUrlHolder.getAccwsHost(), dataMap);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws AccWsException {
                        return prepareCertificateAndKeyAsync(SiteResourcesUrlHolder.getAccwsHost());
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return prepareRemoteAccessPossibleAsync(dataMap);
                    }
                })
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // continueWith runs after both success and failure; handleError decides
                        // whether a failure is swallowed.
                        return RemoteAccessPreparation.this.handleError(task);
                    }
                });
    }

    private Task<Void> prepareSaltAsync(String accWsHost, final Map<String, DeviceInstallationData> dataMap) {
        return accWsClient.getSaltAsync(accWsHost)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) {
                        AxisLog.d("Salt obtained from ACC WS");
                        // Every entry gets the same salt.
                        updateWithSalt(dataMap, task.getResult());
                        return null;
                    }
                });
    }

    private void updateWithSalt(Map<String, DeviceInstallationData> dataMap, String salt) {
        for (DeviceInstallationData data : dataMap.values()) {
            data.setRemoteAccessSalt(salt);
        }
    }

    private Task<Void> prepareRemoteAccessPossibleAsync(final Map<String, DeviceInstallationData> dataMap) {
        return hasOauthAccessTokenAsync()
                .continueWith(new Continuation<Boolean, Void>() {
                    @Override
                    public Void then(Task<Boolean> task) throws AccWsException {

                        // A failed token lookup counts as having no token instead of failing the
                        // chain; short-circuiting means getResult is not read from a faulted task.
                        boolean hasOauthAccessToken = !task.isFaulted() && task.getResult();
                        // An AccWsException thrown here faults this task, and the error then
                        // reaches handleError.
                        boolean hasAppCertificate = hasAppCertificate();

                        AxisLog.d("Do we have an OAuth access token? " + hasOauthAccessToken);
                        AxisLog.d("Do we have an application certificate? " + hasAppCertificate);

                        updateWithRemoteAccessPossible(hasOauthAccessToken, hasAppCertificate, dataMap);

                        return null;
                    }
                });
    }

    private Task<Void> prepareCertificateAndKeyAsync(String accwsHost) throws AccWsException {
        boolean hasAppCertificate = hasAppCertificate();

        // If a certificate is already present, the network fetch is skipped and the step succeeds
        // at once.
        if (hasAppCertificate) {
            return Task.forResult(null);
        }

        return accWsClient.getCertificateAndKeyAsync(accwsHost)
                .onSuccessTask(new Continuation<PKCS12Helper, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<PKCS12Helper> task) throws Exception {
                        PKCS12Helper pkcs12Helper = task.getResult();

                        // Init CertificateAndSHAHelper with certificate data provided by ACC WS
                        Map<String, String> serverFingerprints = new HashMap<>();
                        RemoteAccessManager.initCertificateAndSHAHelper(pkcs12Helper, serverFingerprints);

                        AxisLog.d("Certificate parsed and remote access manager initialized.");

                        // Bolts treats a null task returned from a continuation as a completed
                        // task with a null result.
                        return null;
                    }
                });
    }

    private Task<Boolean> hasOauthAccessTokenAsync() {
        // The stored-token check runs on a background thread.
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return authPrefsHelper.isAccessTokenStored();
            }
        });
    }

    private boolean hasAppCertificate() throws AccWsException {
        CertificateManager certificateManager = RemoteAccessManager.getCertificateManager();
        // A missing certificate manager counts as having no certificate.
        return certificateManager != null && certificateManager.hasAppCertificate();
    }

    private void updateWithRemoteAccessPossible(boolean hasOauthAccessToken, boolean hasAppCertificate,
                                                Map<String, DeviceInstallationData> dataMap) {
        for (DeviceInstallationData data : dataMap.values()) {
            // All three conditions must hold; for example, with a salt set and a stored token but
            // no app certificate, the entry is marked not possible.
            data.setRemoteAccessPossible((data.getRemoteAccessSalt() != null) && hasOauthAccessToken && hasAppCertificate);
        }
    }

    private Void handleError(Task<Void> task) {
        if (!task.isFaulted()) {
            return null;
        }

        // Any error that is not an AccWsException, including runtime exceptions, is wrapped and
        // thrown from the continuation, which faults the returned task.
        if (!(task.getError() instanceof AccWsException)) {
            throw new RuntimeException("Programming error of type: " + task.getError().getClass(), task.getError());
        }

        AxisLog.e("Something went wrong with the remote access preparation, proceed with the " +
                "rest of the installation. Here is the error: " + task.getError().getMessage());

        // The preparation then completes successfully, so the caller continues the installation
        // even though the steps after the failure were skipped.
        return null;
    }
}
