package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Represents a device that is not a camera. It is modelled separately from cameras because of legacy implementations that we cannot change. An example of a non-camera device is a ACR (Axis Camera Recorder) that can be used for accessing a video feed from Sultan cameras. In previous versions the feed has always been accessed directly from the camera, but the Sultan cameras have limited resources and cannot send a feed to both the ACR and another viewer. Thus the feed always has to be accessed from the ACR for those cameras (or the recording would be lost during the period when the feed is being watched).
 */
@ApiModel(description = "Represents a device that is not a camera. It is modelled separately from cameras because of legacy implementations that we cannot change. An example of a non-camera device is a ACR (Axis Camera Recorder) that can be used for accessing a video feed from Sultan cameras. In previous versions the feed has always been accessed directly from the camera, but the Sultan cameras have limited resources and cannot send a feed to both the ACR and another viewer. Thus the feed always has to be accessed from the ACR for those cameras (or the recording would be lost during the period when the feed is being watched).")
public class NonCameraDevice {
  /**
   * The SerializedName strings are the JSON keys. Renaming a Java field keeps the wire format, but
   * editing a key changes it. Every field starts null.
   */
  @SerializedName("serialNumber")
  private String serialNumber = null;

  @SerializedName("productAddress")
  private String productAddress = null;

  /**
   * An Integer, so a null can appear here even though the model marks the port as required;
   * nothing in this class checks it.
   */
  @SerializedName("httpPort")
  private Integer httpPort = null;

  /**
   * Null means no HTTPS port is configured, so readers must test for null before unboxing.
   */
  @SerializedName("httpsPort")
  private Integer httpsPort = null;

  @SerializedName("type")
  private String type = null;

  @SerializedName("name")
  private String name = null;

  /**
   * Fluent setters return this so calls can be chained. None of them check their input.
   */
  public NonCameraDevice serialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
    return this;
  }

  /**
   * The serial number of the device. This value may never be changed.
   * @return serialNumber
  **/
  @ApiModelProperty(example = "ACCC8E5F740D", required = true, value = "The serial number of the device. This value may never be changed.")
  public String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Nothing here enforces the rule that the serial number may never change; any caller can
   * overwrite it.
   */
  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public NonCameraDevice productAddress(String productAddress) {
    this.productAddress = productAddress;
    return this;
  }

  /**
   * The address of the non camera device. Can be an IP address or a DNS name.
   * @return productAddress
  **/
  @ApiModelProperty(example = "192.168.0.1", required = true, value = "The address of the non camera device. Can be an IP address or a DNS name.")
  public String getProductAddress() {
    return productAddress;
  }

  public void setProductAddress(String productAddress) {
    this.productAddress = productAddress;
  }

  public NonCameraDevice httpPort(Integer httpPort) {
    this.httpPort = httpPort;
    return this;
  }

  /**
   * The HTTP port exposed by the device.
   * @return httpPort
  **/
  @ApiModelProperty(example = "80", required = true, value = "The HTTP port exposed by the device.")
  public Integer getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(Integer httpPort) {
    this.httpPort = httpPort;
  }

  public NonCameraDevice httpsPort(Integer httpsPort) {
    this.httpsPort = httpsPort;
    return this;
  }

  /**
   * The HTTPS port exposed by the device. Null is used to signal that no HTTPS port has been configured.
   * @return httpsPort
  **/
  @ApiModelProperty(example = "443", value = "The HTTPS port exposed by the device. Null is used to signal that no HTTPS port has been configured.")
  public Integer getHttpsPort() {
    return httpsPort;
  }

  public void setHttpsPort(Integer httpsPort) {
    this.httpsPort = httpsPort;
  }

  public NonCameraDevice type(String type) {
    this.type = type;
    return this;
  }

  /**
   * The type of the device. This value may never be changed.
   * @return type
  **/
  @ApiModelProperty(example = "AxisNvr", required = true, value = "The type of the device. This value may never be changed.")
  public String getType() {
    return type;
  }

  /**
   * Nothing here enforces the rule that the type may never change; any caller can overwrite it.
   */
  public void setType(String type) {
    this.type = type;
  }

  public NonCameraDevice name(String name) {
    this.name = name;
    return this;
  }

  /**
   * The name of the device as specified by the end user.
   * @return name
  **/
  @ApiModelProperty(example = "Kalles home gateway", required = true, value = "The name of the device as specified by the end user.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  /**
   * All six fields take part, and nulls compare equal, so two devices without an HTTPS port can
   * still be equal. Only the exact class matches.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NonCameraDevice nonCameraDevice = (NonCameraDevice) o;
    return Objects.equals(this.serialNumber, nonCameraDevice.serialNumber) &&
        Objects.equals(this.productAddress, nonCameraDevice.productAddress) &&
        Objects.equals(this.httpPort, nonCameraDevice.httpPort) &&
        Objects.equals(this.httpsPort, nonCameraDevice.httpsPort) &&
        Objects.equals(this.type, nonCameraDevice.type) &&
        Objects.equals(this.name, nonCameraDevice.name);
  }

  /**
   * Uses the same fields as equals; change both together, or equal objects could hash differently.
   */
  @Override
  public int hashCode() {
    return Objects.hash(serialNumber, productAddress, httpPort, httpsPort, type, name);
  }


  @Override
  public String toString() {
    // Gives one field per line, with nested line breaks indented under their field.
    StringBuilder sb = new StringBuilder();
    sb.append("class NonCameraDevice {\n");
    
    sb.append("    serialNumber: ").append(toIndentedString(serialNumber)).append("\n");
    sb.append("    productAddress: ").append(toIndentedString(productAddress)).append("\n");
    sb.append("    httpPort: ").append(toIndentedString(httpPort)).append("\n");
    sb.append("    httpsPort: ").append(toIndentedString(httpsPort)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field, such as an unset httpsPort, prints as the text "null".
    if (o == null) {
      return "null";
    }
    // Every line break gains four spaces, so a multi-line name stays under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
