package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a video source from a camera. The video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it. Thus it is common to have several video sources for one camera.
 */
@ApiModel(description = "Represents a video source from a camera. The video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it. Thus it is common to have several video sources for one camera.")


public class VideoSource   {
  /**
   * The SerializedName strings are the JSON keys; renaming a Java field is harmless, but changing
   * a string breaks the wire format.
   */
  @SerializedName("cameraSerialNumber")
  private String cameraSerialNumber = null;

  @SerializedName("videoSourceIndex")
  private Long videoSourceIndex = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("videoSourceAddress")
  private String videoSourceAddress = null;

  /**
   * Boxed so null can mean no port was given. Both ports are optional, unlike the serial number,
   * index, name and address.
   */
  @SerializedName("httpPort")
  private Integer httpPort = null;

  @SerializedName("httpsPort")
  private Integer httpsPort = null;

  /**
   * Unlike the list fields in the site classes, this one starts null and is optional, so null
   * means no links were given. It is created only on the first addDeviceLinkListItem.
   */
  @SerializedName("deviceLinkList")
  private List<DeviceLink> deviceLinkList = null;

  /**
   * Chainable form of setCameraSerialNumber, returning this.
   */
  public VideoSource cameraSerialNumber(String cameraSerialNumber) {
    this.cameraSerialNumber = cameraSerialNumber;
    return this;
  }

   /**
   * The serial number of the camera that provides this video source. This value may never be changed.
   * @return cameraSerialNumber
  **/
  @ApiModelProperty(example = "ACCC8E232AB6", required = true, value = "The serial number of the camera that provides this video source. This value may never be changed.")
  public String getCameraSerialNumber() {
    return cameraSerialNumber;
  }

  public void setCameraSerialNumber(String cameraSerialNumber) {
    this.cameraSerialNumber = cameraSerialNumber;
  }

  public VideoSource videoSourceIndex(Long videoSourceIndex) {
    this.videoSourceIndex = videoSourceIndex;
    return this;
  }

   /**
   * The index of this particular video source for the camera. Used to handle cameras that provide several different video sources. This value may never be changed.
   * @return videoSourceIndex
  **/
  @ApiModelProperty(example = "0", required = true, value = "The index of this particular video source for the camera. Used to handle cameras that provide several different video sources. This value may never be changed.")
  public Long getVideoSourceIndex() {
    return videoSourceIndex;
  }

  public void setVideoSourceIndex(Long videoSourceIndex) {
    this.videoSourceIndex = videoSourceIndex;
  }

  public VideoSource name(String name) {
    this.name = name;
    return this;
  }

   /**
   * The name of this video source.
   * @return name
  **/
  @ApiModelProperty(example = "IR link for corridor", required = true, value = "The name of this video source.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public VideoSource videoSourceAddress(String videoSourceAddress) {
    this.videoSourceAddress = videoSourceAddress;
    return this;
  }

   /**
   * The address used for this video source.
   * @return videoSourceAddress
  **/
  @ApiModelProperty(example = "192.168.0.100", required = true, value = "The address used for this video source.")
  public String getVideoSourceAddress() {
    return videoSourceAddress;
  }

  public void setVideoSourceAddress(String videoSourceAddress) {
    this.videoSourceAddress = videoSourceAddress;
  }

  public VideoSource httpPort(Integer httpPort) {
    this.httpPort = httpPort;
    return this;
  }

   /**
   * The HTTP port used for this video source.
   * @return httpPort
  **/
  @ApiModelProperty(example = "80", value = "The HTTP port used for this video source.")
  public Integer getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(Integer httpPort) {
    this.httpPort = httpPort;
  }

  public VideoSource httpsPort(Integer httpsPort) {
    this.httpsPort = httpsPort;
    return this;
  }

   /**
   * The HTTPS port used for this video source.
   * @return httpsPort
  **/
  @ApiModelProperty(example = "443", value = "The HTTPS port used for this video source.")
  public Integer getHttpsPort() {
    return httpsPort;
  }

  public void setHttpsPort(Integer httpsPort) {
    this.httpsPort = httpsPort;
  }

  /**
   * Stores the given list itself, not a copy. Passing null resets to no links, and the next
   * addDeviceLinkListItem then creates a new list.
   */
  public VideoSource deviceLinkList(List<DeviceLink> deviceLinkList) {
    this.deviceLinkList = deviceLinkList;
    return this;
  }

  public VideoSource addDeviceLinkListItem(DeviceLink deviceLinkListItem) {
    // Creates the list lazily so a source without links keeps deviceLinkList null rather than an
    // empty list.
    if (this.deviceLinkList == null) {
      this.deviceLinkList = new ArrayList<DeviceLink>();
    }
    this.deviceLinkList.add(deviceLinkListItem);
    return this;
  }

   /**
   * Get deviceLinkList
   * @return deviceLinkList
  **/
  @ApiModelProperty(value = "")
  public List<DeviceLink> getDeviceLinkList() {
    return deviceLinkList;
  }

  public void setDeviceLinkList(List<DeviceLink> deviceLinkList) {
    this.deviceLinkList = deviceLinkList;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VideoSource videoSource = (VideoSource) o;
    // A null deviceLinkList and an empty one are not equal. A source whose list was created and
    // then cleared differs from one that never had links, and link order also matters.
    return Objects.equals(this.cameraSerialNumber, videoSource.cameraSerialNumber) &&
        Objects.equals(this.videoSourceIndex, videoSource.videoSourceIndex) &&
        Objects.equals(this.name, videoSource.name) &&
        Objects.equals(this.videoSourceAddress, videoSource.videoSourceAddress) &&
        Objects.equals(this.httpPort, videoSource.httpPort) &&
        Objects.equals(this.httpsPort, videoSource.httpsPort) &&
        Objects.equals(this.deviceLinkList, videoSource.deviceLinkList);
  }

  @Override
  public int hashCode() {
    // Covers exactly the fields equals compares, including the possibly null link list, so equal
    // sources hash alike.
    return Objects.hash(cameraSerialNumber, videoSourceIndex, name, videoSourceAddress, httpPort, httpsPort, deviceLinkList);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class VideoSource {\n");
    
    sb.append("    cameraSerialNumber: ").append(toIndentedString(cameraSerialNumber)).append("\n");
    sb.append("    videoSourceIndex: ").append(toIndentedString(videoSourceIndex)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    videoSourceAddress: ").append(toIndentedString(videoSourceAddress)).append("\n");
    sb.append("    httpPort: ").append(toIndentedString(httpPort)).append("\n");
    sb.append("    httpsPort: ").append(toIndentedString(httpsPort)).append("\n");
    sb.append("    deviceLinkList: ").append(toIndentedString(deviceLinkList)).append("\n");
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
    // Each line after the first gets four extra spaces so a nested DeviceLink list lines up;
    // "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
