/*
 * Retrofit interface that posts an AcapOperation body to a fixed path; the leading slash makes
 * that path absolute on the base URL's host.
 */
package com.dortedex.lib.notification.acap;

import com.dortedex.lib.notification.acap.model.AcapConfigurationResponse;
import com.dortedex.lib.notification.acap.model.AcapOperation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AcapApi {
    @POST("/local/drstn_notifier/drstn_notifier.cgi")
    Call<AcapConfigurationResponse> configureAcap(@Body AcapOperation configuration);
}
