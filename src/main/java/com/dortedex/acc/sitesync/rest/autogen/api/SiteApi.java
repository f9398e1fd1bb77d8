/*
 * Declares the Retrofit calls for the site endpoints, with paths relative to the Retrofit base
 * URL. Each method returns a Call that does nothing until it is executed or enqueued.
 */
package com.dortedex.acc.sitesync.rest.autogen.api;

import com.dortedex.acc.sitesync.rest.autogen.model.Result;
import com.dortedex.acc.sitesync.rest.autogen.model.Site;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailRequest;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SiteApi {
  /**
   * Only getSiteDetails and getSites send an Authorization header; the create, delete and update
   * calls declare none here.
   */
  @POST("sites")
  Call<SiteDetailResponse> createSite(@Body Site site);

  /**
   * Deletion targets one version of a site, so both ids go into the path, e.g. siteId 12 and
   * version 3 give sites/12/versions/3.
   */
  @DELETE("sites/{siteId}/versions/{version}")
  Call<Result> deleteSite(@Path("siteId") Long siteId, @Path("version") Long version);

  @GET("sites/{siteId}")
  Call<SiteDetailResponse> getSiteDetails(@Header("Authorization") String authorization, @Path("siteId") Long siteId);

  @GET("sites")
  Call<SiteCollection> getSites(@Header("Authorization") String authorization);

  /**
   * Sends a SiteDetailRequest body rather than a Site, and returns the same response type as
   * createSite.
   */
  @PUT("sites/{siteId}")
  Call<SiteDetailResponse> updateSite(@Path("siteId") Long siteId, @Body SiteDetailRequest site);
}
