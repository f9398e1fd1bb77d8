package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Server model for a subscription of this app to one event type of one device, under the JSON
 * keys "SenderId" and "EventType".
 */
@ApiModel(description = "A subscription to an event type from a device.")
public class Subscription  {

  @SerializedName("SenderId")
  private String senderId = null;

  @SerializedName("EventType")
  private String eventType = null;

  public void setSenderId(String senderId) {
    this.senderId = senderId;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }
}
