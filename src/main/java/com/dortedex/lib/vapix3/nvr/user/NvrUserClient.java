package com.dortedex.lib.vapix3.nvr.user;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.nvr.GeneralSuccessResponseParser;
import com.dortedex.lib.vapix3.nvr.NvrExceptionFactory;

import java.util.Map;

/**
 * Creates and updates NVR user accounts.
 */
public class NvrUserClient {
    /**
     * Codes are compared as exact strings in UserNvrExceptionFactory, so "40" matches but "040"
     * falls to the default.
     */
    private static final String ERROR_CODE_SYSTEM_LEVEL_ERROR = "10";
    private static final String ERROR_CODE_INVALID_USERNAME_OR_PASSWORD = "20";
    private static final String ERROR_CODE_USER_DOES_NOT_EXIST = "30";
    private static final String ERROR_CODE_USER_ALREADY_EXISTS = "40";

    static final String CREATE_CGI_PATH = "axis-cgi/nvr/user/create.cgi";

    static final String UPDATE_CGI_PATH = "axis-cgi/nvr/user/update.cgi";

    private final CgiClient cgiClient;
    private final GeneralSuccessResponseParser generalSuccessResponseParser;

    public NvrUserClient() {
        this(new CgiClient());
    }

    public NvrUserClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
        // The parser gets a user-specific factory, so the error codes of these cgis map to the
        // exceptions below.
        this.generalSuccessResponseParser = new GeneralSuccessResponseParser(new UserNvrExceptionFactory());
    }

    /**
     * Create a user on the NVR with the username and password specified.
     *
     * @param device device to request a user creation on
     * @param username new user username
     * @param password new user password
     * @param cancellationToken allows for cancelling the returned task
     *
     * @return task tracking the requested action
     */
    public Task<Void> createUserAsync(VapixDevice device, String username, String password, CancellationToken cancellationToken) {
        // Create and update send identical parameters; only the cgi path differs.
        return callGeneralSuccessCgiAsync(device, CREATE_CGI_PATH, RequestBuilder.makeCreateUserRequest(username, password), cancellationToken);
    }

    /**
     * Update a user on the NVR with the username and password specified.
     *
     * @param device device to request a user update on
     * @param username user username
     * @param password user password
     * @param cancellationToken allows for cancelling the returned task
     *
     * @return task tracking the requested action
     */
    public Task<Void> updateUserAsync(VapixDevice device, String username, String password, CancellationToken cancellationToken) {
        return callGeneralSuccessCgiAsync(device, UPDATE_CGI_PATH, RequestBuilder.makeUpdateUserRequest(username, password), cancellationToken);
    }

    /**
     * onSuccess runs the parser only when the request succeeded, and a faulted or cancelled
     * request passes straight through. An exception from the parser faults the returned task.
     */
    private Task<Void> callGeneralSuccessCgiAsync(VapixDevice device, String cgi, Map<String, String> params, CancellationToken cancellationToken) {
        return cgiClient.getDataAsync(device, cgi, params, cancellationToken)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // Decodes with the platform default charset.
                        String xml = new String(task.getResult());
                        generalSuccessResponseParser.validateNvrResponse(xml);
                        return null;
                    }
                });
    }

    /**
     * 20 and 30 are request errors and 40 has its own type. 10 and any unknown code are server
     * errors.
     */
    private static class UserNvrExceptionFactory implements NvrExceptionFactory {
        @Override
        public Exception createException(String errorCode, String message) {
            switch (errorCode) {
                case ERROR_CODE_SYSTEM_LEVEL_ERROR:
                    return new InvalidServerResponseVapixException(message);
                case ERROR_CODE_INVALID_USERNAME_OR_PASSWORD:
                    return new InvalidRequestVapixException(message);
                case ERROR_CODE_USER_DOES_NOT_EXIST:
                    return new InvalidRequestVapixException(message);
                case ERROR_CODE_USER_ALREADY_EXISTS:
                    return new UserAlreadyExistsException(message);
                default:
                    return new InvalidServerResponseVapixException(message);
            }
        }
    }
}
