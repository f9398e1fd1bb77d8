package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Detailed information about a site used when returning an entire site.
 */
@ApiModel(description = "Detailed information about a site used when returning an entire site. TODO: jdoe Explain what a site is...")


public class SiteDetailResponse   {
  /**
   * The SerializedName strings are the JSON keys and match SiteDetailRequest. Changing one here
   * alone means clients read responses and write requests under different names.
   */
  @SerializedName("id")
  private Long id = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("version")
  private Long version = null;

  /**
   * Holds VideoSourceDetail, not the VideoSource used by SiteDetailRequest. The key is the same
   * but the element type differs. It starts empty so addVideoSourceListItem needs no null check.
   */
  @SerializedName("videoSourceList")
  private List<VideoSourceDetail> videoSourceList = new ArrayList<VideoSourceDetail>();

  @SerializedName("nonCameraDeviceList")
  private List<NonCameraDevice> nonCameraDeviceList = new ArrayList<NonCameraDevice>();

  @SerializedName("certificateList")
  private List<Certificate> certificateList = new ArrayList<Certificate>();

  /**
   * Chainable form of setId, returning this.
   */
  public SiteDetailResponse id(Long id) {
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

  public SiteDetailResponse name(String name) {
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

  public SiteDetailResponse version(Long version) {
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

  public SiteDetailResponse videoSourceList(List<VideoSourceDetail> videoSourceList) {
    // The given list is stored as is, without copying. Passing null makes addVideoSourceListItem
    // throw NullPointerException, and passing an unmodifiable list makes it throw
    // UnsupportedOperationException.
    this.videoSourceList = videoSourceList;
    return this;
  }

  /**
   * Mutates the held list directly, including one supplied by the caller through the setter or
   * fluent method.
   */
  public SiteDetailResponse addVideoSourceListItem(VideoSourceDetail videoSourceListItem) {
    this.videoSourceList.add(videoSourceListItem);
    return this;
  }

   /**
   * List of video sources for cameras in the site. A video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it.
   * @return videoSourceList
  **/
  @ApiModelProperty(required = true, value = "List of video sources for cameras in the site. A video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it.")
  public List<VideoSourceDetail> getVideoSourceList() {
    return videoSourceList;
  }

  public void setVideoSourceList(List<VideoSourceDetail> videoSourceList) {
    this.videoSourceList = videoSourceList;
  }

  public SiteDetailResponse nonCameraDeviceList(List<NonCameraDevice> nonCameraDeviceList) {
    this.nonCameraDeviceList = nonCameraDeviceList;
    return this;
  }

  public SiteDetailResponse addNonCameraDeviceListItem(NonCameraDevice nonCameraDeviceListItem) {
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

  public SiteDetailResponse certificateList(List<Certificate> certificateList) {
    this.certificateList = certificateList;
    return this;
  }

  public SiteDetailResponse addCertificateListItem(Certificate certificateListItem) {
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
    // getClass rather than instanceof means a SiteDetailRequest with identical values is never
    // equal to this response, and neither is a subclass.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SiteDetailResponse siteDetailResponse = (SiteDetailResponse) o;
    // Compares lists element by element in order, so a reordered list gives an unequal response. A
    // null list and an empty list are also unequal.
    return Objects.equals(this.id, siteDetailResponse.id) &&
        Objects.equals(this.name, siteDetailResponse.name) &&
        Objects.equals(this.version, siteDetailResponse.version) &&
        Objects.equals(this.videoSourceList, siteDetailResponse.videoSourceList) &&
        Objects.equals(this.nonCameraDeviceList, siteDetailResponse.nonCameraDeviceList) &&
        Objects.equals(this.certificateList, siteDetailResponse.certificateList);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares. Mutating a list changes the hash, so an instance
    // stored in a HashSet or used as a map key must not be changed.
    return Objects.hash(id, name, version, videoSourceList, nonCameraDeviceList, certificateList);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SiteDetailResponse {\n");
    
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
    // Only the first line is left unindented; a two-line nested value "x\ny" is appended as "x\n
    // y". A null value prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

}
