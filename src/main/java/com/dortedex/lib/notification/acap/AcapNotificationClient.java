/*
 * Sends a configure operation through AcapApi and turns the outcome into a response object or a
 * typed exception. configureAcap builds a fresh Retrofit service with the given credentials for
 * every call and wraps the parameters with a fixed version and action. It then runs the request
 * through executeCall, which maps transport errors, runtime errors and non-success HTTP codes onto
 * the AcapNotificationsException family.
 */
package com.dortedex.lib.notification.acap;

import com.dortedex.lib.http.retrofit.ApiServiceFactory;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsException;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsInvalidRequestException;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsNoContactException;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsUnauthorizedException;
import com.dortedex.lib.notification.acap.exceptions.AcapNotificationsUnexpectedErrorException;
import com.dortedex.lib.notification.acap.model.AcapConfigurationParameters;
import com.dortedex.lib.notification.acap.model.AcapConfigurationResponse;
import com.dortedex.lib.notification.acap.model.AcapOperation;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class AcapNotificationClient {
    private static final String CONFIGURE_ACTION = "configure";
    private static final String API_VERSION = "1.0";
    private static final long REQUEST_TIMEOUT_MILLIS = 30000;

    private final boolean enableLogging;

    public AcapNotificationClient(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    public AcapConfigurationResponse configureAcap(String acamUrl, String user, String password, AcapConfigurationParameters parameters) throws AcapNotificationsException {
        AcapApi api = ApiServiceFactory.createServiceWithAuth(
                AcapApi.class,
                acamUrl,
                user,
                password,
                REQUEST_TIMEOUT_MILLIS,
                enableLogging);
        AcapOperation config = new AcapOperation(API_VERSION, CONFIGURE_ACTION, parameters);
        Call<AcapConfigurationResponse> call = api.configureAcap(config);

        return executeCall(call);
    }

    /**
     * Blocks the calling thread in call.execute(); an IOException means the server could not be
     * reached, and any RuntimeException becomes an unexpected-error exception.
     */
    private <T> T executeCall(Call<T> call) throws AcapNotificationsException {
        try {
            Response<T> response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
            throwExceptionFromResponseCode(response);
        } catch (IOException e) {
            throw new AcapNotificationsNoContactException(e);
        } catch (RuntimeException e) {
            throw new AcapNotificationsUnexpectedErrorException(e);
        }
        // Reached only in the compiler's view, since throwExceptionFromResponseCode throws on
        // every path.
        return null;
    }

    /**
     * A 400 maps to invalid request, 401 and 403 map to unauthorized, and every other non-success
     * code maps to the base exception; each message carries the HTTP reason and code.
     */
    private void throwExceptionFromResponseCode(Response response) throws AcapNotificationsException {
        int responseCode = response.code();
        String responseMessage = response.message();

        switch (responseCode) {
            case 400:
                throw new AcapNotificationsInvalidRequestException("Response message: " + responseMessage + " and code: " + responseCode);
            case 401:
            case 403:
                throw new AcapNotificationsUnauthorizedException("Response message: " + responseMessage + " and code: " + responseCode);
            default:
                throw new AcapNotificationsException("Response message: " + responseMessage + " and code: " + responseCode);
        }
    }
}
