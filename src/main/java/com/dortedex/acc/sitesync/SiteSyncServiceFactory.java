/*
 * Creates clients for both transports. One is a SOAP site service bound to a fixed endpoint with
 * an Authorization header computed for POST to that endpoint. The other is a Retrofit service from
 * ApiServiceFactory. Both use the same 30-second timeout. The async variant builds the SOAP
 * service on a Bolts background thread and hands it to the listener on that thread.
 */
package com.dortedex.acc.sitesync;

import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.sitesync.autogen.SoapBasicHttpBinding_SiteService;
import com.dortedex.acc.sitesync.autogen.SoapIServiceEvents;
import com.dortedex.lib.http.retrofit.ApiServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.ksoap2.HeaderProperty;

class SiteSyncServiceFactory {

    private static final String SOAP_HTTP_METHOD_POST = "POST";
    /**
     * 30 * 1000 = 30000 ms, used for both the SOAP service and the Retrofit services.
     */
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    SoapBasicHttpBinding_SiteService getDefaultSiteService(SoapIServiceEvents callback) {
        SoapBasicHttpBinding_SiteService siteService = new SoapBasicHttpBinding_SiteService(
                callback, "https://soap.company.example/ws/acc/server_site.php", TIMEOUT_MILLIS);
        // The header is computed once when the service is built, so a service that is kept and
        // reused sends that same value on every request.
        siteService.httpHeaders = getHeaderProperties();
        return siteService;
    }

    void getDefaultSiteServiceAsync(final SoapIServiceEvents callback, final SiteServiceFactoryListener listener) {
        // Checked before the background task starts, so a missing listener fails on the caller's
        // thread instead of inside the task.
        if (listener == null) {
            throw new IllegalArgumentException("SiteServiceFactoryListener required as parameter");
        }

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SoapBasicHttpBinding_SiteService siteService = getDefaultSiteService(callback);
                // The listener is called on the background thread, not the UI thread.
                listener.onSiteServiceCreated(siteService);
                return null;
            }
        });
    }

    <T> T getRestfulService(final Class<T> serviceClass,
                            final String baseUrl,
                            final boolean requestLoggingEnabled) {
        return ApiServiceFactory.createService(serviceClass, baseUrl, TIMEOUT_MILLIS, requestLoggingEnabled);
    }

    /**
     * Returns a single Authorization header signed for the SOAP endpoint URL with POST.
     */
    private List<HeaderProperty> getHeaderProperties() {
        final AccWsAuthorizationProvider accWsAuthorizationProvider = new AccWsAuthorizationProvider();
        List<HeaderProperty> headerProperties = new ArrayList<>();
        headerProperties.add(new HeaderProperty(
                "Authorization",
                accWsAuthorizationProvider.generateAuthorization(
                        "https://soap.company.example/ws/acc/server_site.php", SOAP_HTTP_METHOD_POST)));
        return headerProperties;
    }

    interface SiteServiceFactoryListener {
        void onSiteServiceCreated(SoapBasicHttpBinding_SiteService siteService);
    }
}
