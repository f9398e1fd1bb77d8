/*
 * Describes a device that sends event data as four string fields, which Gson maps to and from the
 * capitalised JSON keys named in each SerializedName annotation. The Swagger annotations mark
 * every field as required. Callers fill the object through the setters or by deserialising it, and
 * read it through the getters. Equality, hashing and the text form all cover the same four fields,
 * so two instances with equal field values are interchangeable as map keys or set members.
 */
package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "A device that will be sending event data.")
public class Device  {

  /**
   * Gson uses the annotated key, not the Java field name, and each field starts null, so a key
   * that is absent from the JSON leaves its field null.
   */
  @SerializedName("SenderId")
  private String senderId = null;

  @SerializedName("Secret")
  private String secret = null;

  @SerializedName("EventType")
  private String eventType = null;

  @SerializedName("DeviceSignature")
  private String deviceSignature = null;

   /**
   * The unique identifier for a device. (Serial)
   * @return senderId
  **/
  @ApiModelProperty(required = true, value = "The unique identifier for a device. (Serial)")

  public String getSenderId() {
    return senderId;
  }

  public void setSenderId(String senderId) {
    this.senderId = senderId;
  }

   /**
   * The public key for a device, from a key (re-)generated during one-time-setup. (Fingerprint)
   * @return secret
  **/
  @ApiModelProperty(required = true, value = "The public key for a device, from a key (re-)generated during one-time-setup. (Fingerprint)")

  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

   /**
   * An event type for which the device can send out notifications.
   * @return eventType
  **/
  @ApiModelProperty(required = true, value = "An event type for which the device can send out notifications.")

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

   /**
   * Base64(RSA-SHA1(key&#x3D;bin(SaltedNSKEY), data&#x3D;&#39;SenderId&#x3D;&lt;serial&gt;&amp;Secret&#x3D;&lt;secret&gt;&amp;EventType&#x3D;&lt;event&gt;&#39;)) Where SaltedNSKEY&#x3D;RSA-SHA1(key&#x3D;bin(NSKEY), data&#x3D;SALT)
   * @return deviceSignature
  **/
  @ApiModelProperty(required = true, value = "Base64(RSA-SHA1(key=bin(SaltedNSKEY), data='SenderId=<serial>&Secret=<secret>&EventType=<event>')) Where SaltedNSKEY=RSA-SHA1(key=bin(NSKEY), data=SALT)")

  public String getDeviceSignature() {
    return deviceSignature;
  }

  public void setDeviceSignature(String deviceSignature) {
    this.deviceSignature = deviceSignature;
  }


  @Override
  public boolean equals(Object o) {
    // The identity check comes first because it costs nothing and makes a device equal to itself
    // even when every field is null.
    if (this == o) {
      return true;
    }
    // Comparing exact classes rather than using instanceof means a subclass instance never equals
    // a plain Device.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Device device = (Device) o;
    // Each clause treats two nulls as equal and a null against a non-null as unequal, and all four
    // fields must match for the result to be true.
    return !(senderId != null ? !senderId.equals(device.senderId) : device.senderId != null) &&
        !(secret != null ? !secret.equals(device.secret) : device.secret != null) &&
        !(eventType != null ? !eventType.equals(device.eventType) : device.eventType != null) &&
        !(deviceSignature != null ? !deviceSignature.equals(device.deviceSignature) : device.deviceSignature != null);
  }

  @Override
  public int hashCode() {
    // Null fields contribute 0, which keeps the hash consistent with equals; with all four fields
    // null the result is 0.
    int result = senderId != null ? senderId.hashCode() : 0;
    // Multiplying by 31 before adding makes field order matter: for example, swapping the values
    // of senderId and secret usually changes the hash.
    result = 31 * result + (secret != null ? secret.hashCode() : 0);
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    result = 31 * result + (deviceSignature != null ? deviceSignature.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Device {\n");
    
    // Each field goes on its own indented line, and a field that is null prints as the word null.
    sb.append("    senderId: ").append(toIndentedString(senderId)).append("\n");
    sb.append("    secret: ").append(toIndentedString(secret)).append("\n");
    sb.append("    eventType: ").append(toIndentedString(eventType)).append("\n");
    sb.append("    deviceSignature: ").append(toIndentedString(deviceSignature)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Only newlines after the first line get the extra four spaces, so a nested multi-line value
    // lines up under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
