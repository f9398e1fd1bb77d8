package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Server model for one installed app that receives push notifications, under the JSON keys
 * "ApplicationType" and "ConsumerToken".
 */
@ApiModel(description = "An application instance that will be receiving notifications.")
public class ApplicationInstance  {

  @SerializedName("ApplicationType")
  private String applicationType = null;

  @SerializedName("ConsumerToken")
  private String consumerToken = null;

  public void setApplicationType(String applicationType) {
    this.applicationType = applicationType;
  }

  public void setConsumerToken(String consumerToken) {
    this.consumerToken = consumerToken;
  }
}
