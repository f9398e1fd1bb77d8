/*
 * Drives the multi-step setup of the Remote Access ACAP on one device as a single chain of Bolts
 * tasks. It mixes blocking ACAP client calls, which run in the background, with asynchronous
 * backend and parameter calls. configure generates a fresh random password and salt, then runs
 * each step only after the previous one succeeds, so the first failure or cancellation skips the
 * rest. Steps hand results forward through instance fields: the device signature feeds user
 * creation, the created user feeds the OAuth login, and the credentials feed the token upload.
 * Whatever the outcome, closing the secure connection is started at the end, and the chain's own
 * result is returned.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsBoltsClient;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationClient;
import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationException;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The Remote Access ACAP is configured through
 * {@link com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationClient}.
 * The complete configuration communicates with the device and calls the necessary ACAP endpoints.
 * It also acts as coordinator for the communication with the AccWs backend.
 *
 * 1. Establish connection
 * 2. Send the remote access salt from the installation data to the ACAP.
 * 3. Send the AccWs addresses to the ACAP.
 * 4. Request the signature of the device which is used when creating the U3A user.
 * 5. Use backend to create a U3A user
 * 6. Request the OAuth token at the backend with the username and password of the U3A user, retrying on failure.
 * 7. Send OAuth token to the ACAP.
 * 8. Store the device fingerprint in the installation data.
 * 9. Close the connection.
 */
class RemoteAccessAcapConfiguration {

    /**
     * Length of both the generated device password and the device salt; each character is drawn
     * from the 62 letters and digits below.
     */
    private final static int SALT_PASSWORD_LENGTH = 20;
    private final static char[] VALID_SALT_PASSWORD_CHARACTERS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
    /**
     * Retry bound for the OAuth login: the counter starts at 1 and is compared with <=, so a fault
     * at counter 1 or 2 triggers another try, and at most three logins are made.
     */
    private final static int OAUTH_CREDENTIALS_NUMBER_OF_REQUEST_TRIES = 2;
    /**
     * Wait before every OAuth login attempt, including the first, so a three-attempt run spends at
     * least 6000 ms in delays.
     */
    private final static int OAUTH_CREDENTIALS_REQUEST_DELAY_MILLISECONDS = 2000;
    /**
     * Device parameter read in addU3aUserAsync; its value is sent to the backend as the serial
     * number when the user is created.
     */
    private final static String PARAM_PROPERTIES_SYSTEM_SERIALNUMBER = "properties.system.serialnumber";

    private final RandomStringGenerator randomStringGenerator;
    private final AccWsBoltsClient accWsClient;
    private final ParamClient paramClient;
    private final CertificateManager certificateManager;
    private final SHA512WithRSAHelper sha512WithRSAHelper;
    /**
     * Every ACAP call of a run goes through this same client instance, from opening the secure
     * connection to reading the fingerprint and closing it.
     */
    private AcapConfigurationClient acapConfigurationClient;
    /**
     * Per-run results, each written by one step and read by a later one: the signature by
     * addU3aUserAsync, the user by the OAuth login, and the credentials by sendOAuthToAcapAsync.
     */
    private byte[] deviceSignature;
    private UnilUser unilUser;
    private OAuthCredentials oAuthCredentials;


    public RemoteAccessAcapConfiguration(AcapConfigurationClient acapConfigurationClient,
                                         RandomStringGenerator randomStringGenerator, AccWsBoltsClient accWsClient,
                                         ParamClient paramClient, CertificateManager certificateManager,
                                         SHA512WithRSAHelper sha512WithRSAHelper) {
        this.acapConfigurationClient = acapConfigurationClient;
        this.randomStringGenerator = randomStringGenerator;
        this.accWsClient = accWsClient;
        this.paramClient = paramClient;
        this.certificateManager = certificateManager;
        this.sha512WithRSAHelper = sha512WithRSAHelper;
    }

    public RemoteAccessAcapConfiguration() {
       this(new AcapConfigurationClient(), new RandomStringGenerator(), new AccWsBoltsClient(), new ParamClient(),
               RemoteAccessManager.getCertificateManager(), RemoteAccessManager.getSHA512WithRSAHelper());
    }

    /**
     * The password and salt are generated once per call and captured by the continuations, so the
     * signature request, user creation and OAuth login all use the same pair. The salt sent in the
     * second step is a different value, taken from the installation data.
     */
    public Task<Void> configure(final VapixDevice vapixDevice, final DeviceInstallationData deviceInstallationData,
                                final CancellationToken ct) {
        final String devicePassword = randomStringGenerator.generateRandomStringFromChars(VALID_SALT_PASSWORD_CHARACTERS,
                SALT_PASSWORD_LENGTH);
        final String deviceSalt = randomStringGenerator.generateRandomStringFromChars(VALID_SALT_PASSWORD_CHARACTERS,
                SALT_PASSWORD_LENGTH);

        // Each onSuccessTask runs its step only when the previous task completed without a fault
        // or cancellation; otherwise that fault or cancellation passes unchanged to the final
        // continuation.
        return establishAcapConnectionAsync(vapixDevice.getAddress(), ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return sendSaltToAcapAsync(deviceInstallationData.getRemoteAccessSalt(), ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return sendAccWsAddressesToAcapAsync(ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return requestSignatureFromAcapAsync(devicePassword, deviceSalt, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return addU3aUserAsync(vapixDevice, deviceSalt, devicePassword, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return requestOAuthTokenAsync(devicePassword, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return sendOAuthToAcapAsync(ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return storeFingerprintToInstallationDataAsync(ct, deviceInstallationData);
                    }
                })
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> configurationTask) throws InterruptedException {
                        closeConnectionAsync();
                        return configurationTask;
                    }
                });
    }

    /**
     * Runs the blocking connect call on the Bolts background executor. An
     * AcapConfigurationException it throws faults the task, and a token already cancelled before
     * the call starts cancels the task instead.
     */
    private Task<Void> establishAcapConnectionAsync(final String deviceAddress, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AcapConfigurationException {
                acapConfigurationClient.establishSecureConnectionToDevice(deviceAddress);
                return null;
            }
        }, ct);
    }

    /**
     * Takes no data of its own; the addresses to send come from the client.
     */
    private Task<Void> sendAccWsAddressesToAcapAsync(final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AcapConfigurationException {
                acapConfigurationClient.sendAccWsAddressesToAcap();
                return null;
            }
        }, ct);
    }

    private Task<Void> sendSaltToAcapAsync(final String salt, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AcapConfigurationException {
                acapConfigurationClient.sendSaltToAcap(salt);
                return null;
            }
        }, ct);
    }

    /**
     * The signature is stored in deviceSignature rather than returned, because the Task<Void>
     * chain carries no value to the next step; addU3aUserAsync reads it from that field.
     */
    private Task<Void> requestSignatureFromAcapAsync(final String password, final String salt, CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AcapConfigurationException {
                deviceSignature = acapConfigurationClient.getDeviceSignature(password, salt);
                return null;
            }
        }, ct);
    }

    /**
     * Reads the device serial number through the parameter API. It then asks the backend to create
     * the user with the generated salt and password, the serial number, the signature from the
     * previous step and the signing helpers. The returned user is stored for the OAuth login.
     */
    private Task<Void> addU3aUserAsync(final VapixDevice device, final String deviceSalt,
                                       final String devicePassword, final CancellationToken ct) {
        return paramClient.getParametersAsync(device, ct, PARAM_PROPERTIES_SYSTEM_SERIALNUMBER)
                .onSuccessTask(new Continuation<Map<String, String>, Task<UnilUser>>() {
                    @Override
                    public Task<UnilUser> then(Task<Map<String, String>> task) throws RemoteAccessInstallationException {
                        final Map<String, String> parameterMap = task.getResult();
                        final String deviceSerialNumber = parameterMap.get(PARAM_PROPERTIES_SYSTEM_SERIALNUMBER);

                        // TextUtils.isEmpty is true for both null and an empty string, so a
                        // parameter missing from the map and one returned blank both fail the
                        // step. The exception is thrown inside the continuation, which faults the
                        // task.
                        if(TextUtils.isEmpty(deviceSerialNumber)) {
                            throw new RemoteAccessInstallationException("Failed to get serial number from device: "
                                    + device);
                        }

                        return accWsClient.addUserAsync(SiteResourcesUrlHolder.getAccwsHost(), deviceSalt, devicePassword, deviceSerialNumber,
                                deviceSignature, certificateManager, sha512WithRSAHelper);
                    }
                }, ct)
                .onSuccess(new Continuation<UnilUser, Void>() {
                    @Override
                    public Void then(Task<UnilUser> task) {
                        // Kept in a field because requestOAuthTokenWithCountAsync needs this
                        // user's name to log in.
                        unilUser = task.getResult();
                        AxisLog.d("Unil user created for device: " + device);
                        return null;
                    }
                }, ct);
    }

    /**
     * Starts the retry loop at attempt 1 and, once a login succeeds, stores the credentials for
     * sendOAuthToAcapAsync.
     */
    private Task<Void> requestOAuthTokenAsync(final String password, final CancellationToken ct) {
        return requestOAuthTokenWithCountAsync(password, ct, 1)
                .onSuccess(new Continuation<OAuthCredentials, Void>() {
                    @Override
                    public Void then(Task<OAuthCredentials> task) {
                        oAuthCredentials = task.getResult();
                        return null;
                    }
                }, ct);
    }

    /**
     * Each call waits, logs in with the created user's name and the generated password, and on a
     * fault calls itself with the counter raised by one. The resulting nested chain completes with
     * the first successful login or the last fault.
     */
    private Task<OAuthCredentials> requestOAuthTokenWithCountAsync(final String password, final CancellationToken ct,
                                                           final int tryCounter) {
        return Task.delay(OAUTH_CREDENTIALS_REQUEST_DELAY_MILLISECONDS)
                .onSuccessTask(new Continuation<Void, Task<OAuthCredentials>>() {
                    @Override
                    public Task<OAuthCredentials> then(Task<Void> task) {
                        return accWsClient.oauthLoginAsync(SiteResourcesUrlHolder.getAccwsHost(), unilUser.getUsername(), password);
                    }
                }, ct)
                .continueWithTask(new Continuation<OAuthCredentials, Task<OAuthCredentials>>() {
                    @Override
                    public Task<OAuthCredentials> then(Task<OAuthCredentials> task) {
                        // Only faults are retried; a cancelled task is returned as is. Example: a
                        // login fails at counter 1 (1 <= 2, retry), fails again at counter 2 (2 <=
                        // 2, retry) and fails at counter 3 (3 > 2), so that third fault is
                        // returned.
                        if (task.isFaulted() && tryCounter <= OAUTH_CREDENTIALS_NUMBER_OF_REQUEST_TRIES) {
                            return requestOAuthTokenWithCountAsync(password, ct, tryCounter+1);
                        } else {
                            return task;
                        }
                    }
                }, ct);
    }

    private Task<Void> sendOAuthToAcapAsync(final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AcapConfigurationException {
                // Relies on oAuthCredentials, set by requestOAuthTokenAsync; the chain reaches
                // this step only after that step succeeded.
                acapConfigurationClient.sendOAuthToAcap(oAuthCredentials.getToken(), oAuthCredentials.getSecret());
                return null;
            }
        }, ct);
    }

    private Task<Void> storeFingerprintToInstallationDataAsync(final CancellationToken ct,
                                                               final DeviceInstallationData deviceInstallationData) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AcapConfigurationException {
                // Runs while the secure connection is still open, before the final close, and
                // writes the fingerprint into the installation data object passed to configure.
                deviceInstallationData.setDeviceFingerprint(acapConfigurationClient.getDeviceFingerprint());
                return null;
            }
        }, ct);
    }

    /**
     * Takes no cancellation token, so closing still runs after a cancelled run. Any
     * AcapConfigurationException only faults the returned task, which configure does not observe.
     */
    private Task<Void> closeConnectionAsync() {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AcapConfigurationException {
                acapConfigurationClient.closeSecureConnectionToDevice();
                return null;
            }
        });
    }
}
