/*
 * Finds which of several username and password pairs the device at an address accepts. Each pair
 * is tried in list order by asking the device for its serial number parameter, and the first pair
 * whose request succeeds becomes the result. The tries are chained as tasks, so each one waits for
 * the previous one to end.
 */
package com.dortedex.acc.setup;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.List;
import java.util.Map;

public class CredentialsVerifier {

    /**
     * Any readable parameter would do; the request only tests whether the credentials are
     * accepted.
     */
    private static final String PARAM_PROPERTIES_SYSTEM_SERIAL_NUMBER = "properties.system.serialnumber";
    private ParamClient paramClient;

    public CredentialsVerifier() {
        this(new ParamClient());
    }

    /**
     * Lets a caller supply its own ParamClient; the no-argument constructor creates a default one.
     */
    public CredentialsVerifier(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    public Task<PasswordAuthentication> verifyCredentialsAsync(List<PasswordAuthentication> passwordAuthentications,
                                                               final InetSocketAddress deviceAddress,
                                                               CancellationToken cancellationToken,
                                                               final String serialNumber) {
        final InetSocketAddress finalAddress = deviceAddress;
        final CancellationToken finalCt = cancellationToken;
        // Seeds the chain with a finished task holding neither result nor error, which the first
        // step recognises as the start. An empty list returns this seed, so the result is null.
        Task<PasswordAuthentication> verificationChain = Task.forResult(null);
        for (final PasswordAuthentication finalPasswordAuthentication : passwordAuthentications) {
            verificationChain = verificationChain
                    .continueWithTask(new Continuation<PasswordAuthentication, Task<PasswordAuthentication>>() {
                        public Task<PasswordAuthentication> then(Task<PasswordAuthentication> previousTask)
                                throws Exception {
                            // Example with A, B, C: A is tried first; if A is rejected as invalid,
                            // B is tried; if B succeeds, C's step sees a result and passes it on.
                            // If every pair is rejected, the task fails with the last rejection.
                            if (isFirstTask(previousTask) || previousTask.getError() instanceof InvalidCredentialsVapixException) {
                                return verifyUsernameAndPasswordAsync(finalPasswordAuthentication, finalAddress, finalCt, serialNumber);
                            } else {
                                // A success, or an error that is not a credentials rejection such
                                // as a network failure, skips every remaining pair.
                                return previousTask;
                            }
                        }
                    });
        }
        return verificationChain;
    }

    private Task<PasswordAuthentication> verifyUsernameAndPasswordAsync(PasswordAuthentication passwordAuthentication,
                                                                        InetSocketAddress deviceAddress,
                                                                        CancellationToken cancellationToken,
                                                                        String serialNumber) {
        // An unresolved address is passed on by host name, and a resolved one by its numeric IP
        // string.
        final VapixDevice device = new VapixDevice(deviceAddress.isUnresolved() ? deviceAddress.getHostName() : deviceAddress.getAddress().getHostAddress(), deviceAddress.getPort(), passwordAuthentication.getUserName(), new String(passwordAuthentication.getPassword()), serialNumber);
        Task<Map<String, String>> parametersTask = paramClient.getParametersAsync(device, cancellationToken, PARAM_PROPERTIES_SYSTEM_SERIAL_NUMBER);
        // Errors and cancellation pass straight through onSuccess. On success the credentials of
        // the device built here are returned, and the parameter values are ignored.
        return parametersTask.onSuccess(new Continuation<Map<String, String>, PasswordAuthentication>() {

            public PasswordAuthentication then(Task<Map<String, String>> task) throws Exception {
                return device.getCredentials();
            }
        });
    }

    /**
     * True only for the seed task, or any finished task with neither result nor error.
     */
    private boolean isFirstTask(Task task) {
        return task.getResult() == null && task.getError() == null;
    }
}
