package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Detailed information about a site used when updating an entire site.
 */
@ApiModel(description = "Detailed information about a site used when updating an entire site. TODO: jdoe Explain what a site is...")


public class SiteDetailRequest   {
  /**
   * The SerializedName strings are the JSON keys. Renaming a Java field keeps the wire format, but
   * changing a string breaks it.
   */
  @SerializedName("id")
  private Long id = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("version")
  private Long version = null;

  /**
   * Starts as an empty list rather than null, so addVideoSourceListItem can append without a null
   * check and Gson writes [] instead of leaving the key out.
   */
  @SerializedName("videoSourceList")
  private List<VideoSource> videoSourceList = new ArrayList<VideoSource>();

  @SerializedName("nonCameraDeviceList")
  private List<NonCameraDevice> nonCameraDeviceList = new ArrayList<NonCameraDevice>();

  @SerializedName("certificateList")
  private List<Certificate> certificateList = new ArrayList<Certificate>();

  /**
   * Same effect as setId, but returns this so calls can be chained.
   */
  public SiteDetailRequest id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * The unique identifier for the site. Used as siteId in URLs.
   * @return id
  **/
  @ApiModelProperty(example = "1593", required = true, value = "The unique identifier for the site. Used as siteId in URLs.")
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public SiteDetailRequest name(String name) {
    this.name = name;
    return this;
  }

   /**
   * The name of the site.
   * @return name
  **/
  @ApiModelProperty(example = "Kalles hemmakameror", required = true, value = "The name of the site.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public SiteDetailRequest version(Long version) {
    this.version = version;
    return this;
  }

   /**
   * The version of this site that this object represents. This is used for making sure that the site has not changed in the database while a client has been in off-line mode. The version is updated every time a PUT operation is performed on the site.
   * @return version
  **/
  @ApiModelProperty(example = "1", required = true, value = "The version of this site that this object represents. This is used for making sure that the site has not changed in the database while a client has been in off-line mode. The version is updated every time a PUT operation is performed on the site.")
  public Long getVersion() {
    return version;
  }

  public void setVersion(Long version) {
    this.version = version;
  }

  public SiteDetailRequest videoSourceList(List<VideoSource> videoSourceList) {
    // Keeps the caller's list itself, not a copy, so later changes on either side are shared.
    // Passing null makes addVideoSourceListItem throw NullPointerException.
    this.videoSourceList = videoSourceList;
    return this;
  }

  /**
   * Appends in place to whatever list is held. That list may be one the caller passed in, and if
   * it is unmodifiable the add throws UnsupportedOperationException.
   */
  public SiteDetailRequest addVideoSourceListItem(VideoSource videoSourceListItem) {
    this.videoSourceList.add(videoSourceListItem);
    return this;
  }

   /**
   * List of video sources for cameras in the site. A video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it.
   * @return videoSourceList
  **/
  @ApiModelProperty(required = true, value = "List of video sources for cameras in the site. A video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it.")
  public List<VideoSource> getVideoSourceList() {
    return videoSourceList;
  }

  public void setVideoSourceList(List<VideoSource> videoSourceList) {
    this.videoSourceList = videoSourceList;
  }

  public SiteDetailRequest nonCameraDeviceList(List<NonCameraDevice> nonCameraDeviceList) {
    this.nonCameraDeviceList = nonCameraDeviceList;
    return this;
  }

  public SiteDetailRequest addNonCameraDeviceListItem(NonCameraDevice nonCameraDeviceListItem) {
    this.nonCameraDeviceList.add(nonCameraDeviceListItem);
    return this;
  }

   /**
   * A list of devices that are not cameras. It is modelled separately from cameras because of legacy implementations that we cannot change. An example of a non-camera device is a ACR (Axis Camera Recorder) that can be used for accessing a video feed from Sultan cameras. In previous versions the feed has always been accessed directly from the camera, but the Sultan cameras have limited resources and cannot send a feed to both the ACR and another viewer. Thus the feed always has to be accessed from the ACR for those cameras (or the recording would be lost during the period when the feed is being watched).
   * @return nonCameraDeviceList
  **/
  @ApiModelProperty(required = true, value = "A list of devices that are not cameras. It is modelled separately from cameras because of legacy implementations that we cannot change. An example of a non-camera device is a ACR (Axis Camera Recorder) that can be used for accessing a video feed from Sultan cameras. In previous versions the feed has always been accessed directly from the camera, but the Sultan cameras have limited resources and cannot send a feed to both the ACR and another viewer. Thus the feed always has to be accessed from the ACR for those cameras (or the recording would be lost during the period when the feed is being watched).")
  public List<NonCameraDevice> getNonCameraDeviceList() {
    return nonCameraDeviceList;
  }

  public void setNonCameraDeviceList(List<NonCameraDevice> nonCameraDeviceList) {
    this.nonCameraDeviceList = nonCameraDeviceList;
  }

  public SiteDetailRequest certificateList(List<Certificate> certificateList) {
    this.certificateList = certificateList;
    return this;
  }

  public SiteDetailRequest addCertificateListItem(Certificate certificateListItem) {
    this.certificateList.add(certificateListItem);
    return this;
  }

   /**
   * A list of HTTPS certificates for devices.
   * @return certificateList
  **/
  @ApiModelProperty(required = true, value = "A list of HTTPS certificates for devices.")
  public List<Certificate> getCertificateList() {
    return certificateList;
  }

  public void setCertificateList(List<Certificate> certificateList) {
    this.certificateList = certificateList;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof keeps equality symmetric. A subclass instance, or a
    // SiteDetailResponse holding the same values, never equals this one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SiteDetailRequest siteDetailRequest = (SiteDetailRequest) o;
    // Lists are compared with List.equals, so the same items in a different order make two
    // requests unequal, and a null list never equals an empty one.
    return Objects.equals(this.id, siteDetailRequest.id) &&
        Objects.equals(this.name, siteDetailRequest.name) &&
        Objects.equals(this.version, siteDetailRequest.version) &&
        Objects.equals(this.videoSourceList, siteDetailRequest.videoSourceList) &&
        Objects.equals(this.nonCameraDeviceList, siteDetailRequest.nonCameraDeviceList) &&
        Objects.equals(this.certificateList, siteDetailRequest.certificateList);
  }

  @Override
  public int hashCode() {
    // Uses exactly the fields equals compares, so equal objects hash alike. Adding to a list
    // changes the hash, so don't mutate an instance while it is a key in a hash-based collection.
    return Objects.hash(id, name, version, videoSourceList, nonCameraDeviceList, certificateList);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SiteDetailRequest {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    version: ").append(toIndentedString(version)).append("\n");
    sb.append("    videoSourceList: ").append(toIndentedString(videoSourceList)).append("\n");
    sb.append("    nonCameraDeviceList: ").append(toIndentedString(nonCameraDeviceList)).append("\n");
    sb.append("    certificateList: ").append(toIndentedString(certificateList)).append("\n");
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
    // Indents every line after the first by four spaces so nested toString output lines up; "a\nb"
    // becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
