package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Holds the notification server URL under the JSON key "NSUrl".
 */
@ApiModel(description = "An object containing the url for the notification server.")
public class NSUrl  {

  @SerializedName("NSUrl")
  private String nSUrl = null;

  public String getNSUrl() {
    return nSUrl;
  }
}
