/*
 * Runs the site list and site detail REST requests synchronously on the caller's thread. Each
 * request gets a Retrofit SiteApi service from the factory, builds an Authorization value for the
 * exact URL from SiteSyncRestUrlBuilder with GET, and executes the call. executeCall returns the
 * body on success and otherwise throws a typed SiteSyncException: a missing body or unmapped
 * status gives the base type, 400 gives invalid request, 401 or 403 gives unauthorized, and
 * IOException gives no-contact. The signed URL and the service base address must match, or the
 * signature covers a different request than the one sent.
 */
package com.dortedex.acc.sitesync;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.sitesync.rest.autogen.api.SiteApi;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

class SiteSyncRestClient {

    // Set to true to enable network contact logging
    private static final boolean REST_REQUEST_LOGGING_ENABLED = false;

    private SiteSyncServiceFactory siteSyncServiceFactory;
    private AccWsAuthorizationProvider accWsAuthorizationProvider;

    SiteSyncRestClient() {
        this(new SiteSyncServiceFactory(), new AccWsAuthorizationProvider());
    }

    SiteSyncRestClient(final SiteSyncServiceFactory siteSyncServiceFactory,
                       final AccWsAuthorizationProvider accWsAuthorizationProvider) {
        this.siteSyncServiceFactory = siteSyncServiceFactory;
        this.accWsAuthorizationProvider = accWsAuthorizationProvider;
    }

    /**
     * Blocks until the response arrives or fails.
     */
    SiteCollection getSites() throws SiteSyncException {
        SiteApi service = getRestfulService(SiteApi.class);
        final String url = SiteSyncRestUrlBuilder.buildGetSitesUrl();
        final String auth = accWsAuthorizationProvider.generateAuthorization(url, "GET");
        Call<SiteCollection> getSitesCall = service.getSites(auth);
        return executeCall(getSitesCall);
    }

    SiteDetailResponse getSiteDetails(final String siteId) throws SiteSyncException {
        Long id;
        try {
            // The id must parse as a decimal long: "42" becomes 42L, while "abc" throws the
            // unchecked IllegalArgumentException rather than a SiteSyncException. The string form
            // is still used for the signed URL.
            id = Long.valueOf(siteId);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Failed to parse site id " + siteId, exception);
        }

        SiteApi service = getRestfulService(SiteApi.class);
        final String url = SiteSyncRestUrlBuilder.buildGetSiteDetailsUrl(siteId);
        final String auth = accWsAuthorizationProvider.generateAuthorization(url, "GET");
        Call<SiteDetailResponse> siteCall = service.getSiteDetails(auth, id);
        return executeCall(siteCall);
    }

    /**
     * A new service is requested from the factory for each call.
     */
    private <T> T getRestfulService(final Class<T> serviceClass) {
        return siteSyncServiceFactory.getRestfulService(
                serviceClass, "https://gateway.api.company.example/oauth1-ext/device-repository/v1/",
                REST_REQUEST_LOGGING_ENABLED);
    }

    private <T> T executeCall(final Call<T> call) throws SiteSyncException {
        try {
            Response<T> response = call.execute();
            // Retrofit treats codes 200 to 299 as successful.
            if (response.isSuccessful()) {
                final T responseBody = response.body();
                if (responseBody == null) {
                    throw new SiteSyncException("Response missing body, error body: " + response.errorBody());
                }
                return responseBody;
            } else {
                // This call always throws, so the line after the try block is never reached.
                throwExceptionFromResponseCode(response);
            }
        } catch (IOException e) {
            throw new SiteSyncNoContactException(e);
        }

        // Java requires a return or throw here because it cannot see that
        // throwExceptionFromResponseCode never returns normally.
        throw new SiteSyncException("Unreachable statement reached");
    }

    /**
     * Maps the HTTP status to an exception type. For example, 403 with message "Forbidden" becomes
     * SiteSyncUnauthorizedException("Response message: Forbidden and code: 403"), and 404 or 500
     * becomes a plain SiteSyncException.
     */
    private void throwExceptionFromResponseCode(final Response response) throws SiteSyncException {
        final int responseCode = response.code();
        final String message = response.message();
        switch (responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                throw new SiteSyncInvalidRequestException("Response message: " + message +
                        " and code: " + responseCode);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // fall-through
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new SiteSyncUnauthorizedException("Response message: " + message +
                        " and code: " + responseCode);
            default:
                throw new SiteSyncException("Response message: " + message +
                        " and code: " + responseCode);
        }
    }
}
