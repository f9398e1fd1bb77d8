/*
 * Holds one video source record exchanged as JSON through Gson, with each @SerializedName key
 * spelled the same as its field. All twelve fields start as null and can be filled by Gson, by the
 * void setters, or by the same-named fluent methods that return this so calls can be chained. Only
 * addDeviceLinkListItem builds state of its own, creating the link list lazily on first use.
 * equals, hashCode and toString each cover all twelve fields, so a new field has to be added to
 * all three to stay consistent.
 */
package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Represents a detailed video source including all relveant attributes from the related camera (joined from the \"oneclick\" table). The video source can be seen as a virtual camera that produces a video feed, where a physical Axis camera unit can have many cameras inside it. This class is an extension of the VideoSource class.")
public class VideoSourceDetail {

    /**
     * This annotation fixes the JSON key, so the Java field can be renamed without changing the
     * wire format, but editing the string changes which key Gson reads and writes.
     */
    @SerializedName("cameraSerialNumber")
    private String cameraSerialNumber = null;

    /**
     * Boxed so that a key missing from the JSON leaves the field null instead of 0; the getter's
     * documentation marks it as required, but nothing in this class enforces that.
     */
    @SerializedName("videoSourceIndex")
    private Long videoSourceIndex = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("videoSourceAddress")
    private String videoSourceAddress = null;

    /**
     * Both ports are boxed Integers that stay null when the JSON omits them, so callers must check
     * for null before unboxing.
     */
    @SerializedName("httpPort")
    private Integer httpPort = null;

    @SerializedName("httpsPort")
    private Integer httpsPort = null;

    /**
     * Null until a list is set or the first item is added, so readers of getDeviceLinkList must
     * handle null as well as an empty list.
     */
    @SerializedName("deviceLinkList")
    private List<DeviceLink> deviceLinkList = null;

    /**
     * The five fields from here on carry no descriptive API documentation; they are optional plain
     * values that default to null.
     */
    @SerializedName("externalAddress")
    private String externalAddress = null;

    @SerializedName("externalPort")
    private Integer externalPort = null;

    @SerializedName("hostName")
    private String hostName = null;

    @SerializedName("localAddress")
    private String localAddress = null;

    @SerializedName("localPort")
    private Integer localPort = null;

    /**
     * Fluent counterpart of setCameraSerialNumber: it assigns the value and returns this, so a
     * chain such as new VideoSourceDetail().cameraSerialNumber(s).videoSourceIndex(0L) builds a
     * record in one expression.
     */
    public VideoSourceDetail cameraSerialNumber(String cameraSerialNumber) {
        this.cameraSerialNumber = cameraSerialNumber;
        return this;
    }

    /**
     * The serial number of the camera that provides this video source. This value may never be changed.
     *
     * @return cameraSerialNumber
     **/
    @ApiModelProperty(example = "ACCC8E232AB6", required = true, value = "The serial number of the camera that provides this video source. This value may never be changed.")
    public String getCameraSerialNumber() {
        return cameraSerialNumber;
    }

    public void setCameraSerialNumber(String cameraSerialNumber) {
        this.cameraSerialNumber = cameraSerialNumber;
    }

    public VideoSourceDetail videoSourceIndex(Long videoSourceIndex) {
        this.videoSourceIndex = videoSourceIndex;
        return this;
    }

    /**
     * The index of this particular video source for the camera. Used to handle cameras that provide several different video sources. This value may never be changed.
     *
     * @return videoSourceIndex
     **/
    @ApiModelProperty(example = "0", required = true, value = "The index of this particular video source for the camera. Used to handle cameras that provide several different video sources. This value may never be changed.")
    public Long getVideoSourceIndex() {
        return videoSourceIndex;
    }

    public void setVideoSourceIndex(Long videoSourceIndex) {
        this.videoSourceIndex = videoSourceIndex;
    }

    public VideoSourceDetail name(String name) {
        this.name = name;
        return this;
    }

    /**
     * The name of this video source.
     *
     * @return name
     **/
    @ApiModelProperty(example = "IR link for corridor", required = true, value = "The name of this video source.")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VideoSourceDetail videoSourceAddress(String videoSourceAddress) {
        this.videoSourceAddress = videoSourceAddress;
        return this;
    }

    /**
     * The address used for this video source.
     *
     * @return videoSourceAddress
     **/
    @ApiModelProperty(example = "192.168.0.100", required = true, value = "The address used for this video source.")
    public String getVideoSourceAddress() {
        return videoSourceAddress;
    }

    public void setVideoSourceAddress(String videoSourceAddress) {
        this.videoSourceAddress = videoSourceAddress;
    }

    public VideoSourceDetail httpPort(Integer httpPort) {
        this.httpPort = httpPort;
        return this;
    }

    /**
     * The HTTP port used for this video source.
     *
     * @return httpPort
     **/
    @ApiModelProperty(example = "80", value = "The HTTP port used for this video source.")
    public Integer getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(Integer httpPort) {
        this.httpPort = httpPort;
    }

    public VideoSourceDetail httpsPort(Integer httpsPort) {
        this.httpsPort = httpsPort;
        return this;
    }

    /**
     * The HTTPS port used for this video source.
     *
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
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list show through this object and affect equals and hashCode.
     */
    public VideoSourceDetail deviceLinkList(List<DeviceLink> deviceLinkList) {
        this.deviceLinkList = deviceLinkList;
        return this;
    }

    /**
     * Creates an ArrayList on the first call while the list is null, then appends to it. If a list
     * was supplied earlier through deviceLinkList or setDeviceLinkList, the item goes into that
     * caller-owned list, and an unmodifiable list throws UnsupportedOperationException here.
     */
    public VideoSourceDetail addDeviceLinkListItem(DeviceLink deviceLinkListItem) {
        if (this.deviceLinkList == null) {
            this.deviceLinkList = new ArrayList<DeviceLink>();
        }
        this.deviceLinkList.add(deviceLinkListItem);
        return this;
    }

    /**
     * Get deviceLinkList
     *
     * @return deviceLinkList
     **/
    @ApiModelProperty(value = "")
    public List<DeviceLink> getDeviceLinkList() {
        // Returns the stored list instance, so a caller that modifies the result changes this
        // object's state.
        return deviceLinkList;
    }

    public void setDeviceLinkList(List<DeviceLink> deviceLinkList) {
        this.deviceLinkList = deviceLinkList;
    }

    public VideoSourceDetail externalAddress(String externalAddress) {
        this.externalAddress = externalAddress;
        return this;
    }

    /**
     * @return externalAddress
     **/
    @ApiModelProperty(value = "TODO: jdoe")
    public String getExternalAddress() {
        return externalAddress;
    }

    public void setExternalAddress(String externalAddress) {
        this.externalAddress = externalAddress;
    }

    public VideoSourceDetail externalPort(Integer externalPort) {
        this.externalPort = externalPort;
        return this;
    }

    /**
     * @return externalPort
     **/
    @ApiModelProperty(value = "TODO: jdoe")
    public Integer getExternalPort() {
        return externalPort;
    }

    public void setExternalPort(Integer externalPort) {
        this.externalPort = externalPort;
    }

    public VideoSourceDetail hostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    /**
     * @return hostName
     **/
    @ApiModelProperty(value = "TODO: jdoe")
    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public VideoSourceDetail localAddress(String localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    /**
     * @return localAddress
     **/
    @ApiModelProperty(value = "TODO: jdoe")
    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public VideoSourceDetail localPort(Integer localPort) {
        this.localPort = localPort;
        return this;
    }

    /**
     * @return localPort
     **/
    @ApiModelProperty(value = "TODO: jdoe")
    public Integer getLocalPort() {
        return localPort;
    }

    public void setLocalPort(Integer localPort) {
        this.localPort = localPort;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        // Identity shortcut, so comparing an object with itself skips the twelve field
        // comparisons.
        if (this == o) {
            return true;
        }
        // Requiring the exact same class, rather than using instanceof, means a subclass instance
        // never equals a VideoSourceDetail, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VideoSourceDetail videoSourceDetail = (VideoSourceDetail) o;
        // Objects.equals treats two nulls as equal, so two freshly created, unfilled objects
        // compare equal. The link lists are compared element by element through List.equals, which
        // depends on DeviceLink's own equals.
        return Objects.equals(this.cameraSerialNumber, videoSourceDetail.cameraSerialNumber) &&
                Objects.equals(this.videoSourceIndex, videoSourceDetail.videoSourceIndex) &&
                Objects.equals(this.name, videoSourceDetail.name) &&
                Objects.equals(this.videoSourceAddress, videoSourceDetail.videoSourceAddress) &&
                Objects.equals(this.httpPort, videoSourceDetail.httpPort) &&
                Objects.equals(this.httpsPort, videoSourceDetail.httpsPort) &&
                Objects.equals(this.deviceLinkList, videoSourceDetail.deviceLinkList) &&
                Objects.equals(this.externalAddress, videoSourceDetail.externalAddress) &&
                Objects.equals(this.externalPort, videoSourceDetail.externalPort) &&
                Objects.equals(this.hostName, videoSourceDetail.hostName) &&
                Objects.equals(this.localAddress, videoSourceDetail.localAddress) &&
                Objects.equals(this.localPort, videoSourceDetail.localPort);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hashes. A null
        // field is allowed here, and changing a field or the shared link list after the object is
        // placed in a hash-based collection changes this value.
        return Objects.hash(cameraSerialNumber, videoSourceIndex, name, videoSourceAddress, httpPort, httpsPort, deviceLinkList, externalAddress, externalPort, hostName, localAddress, localPort);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each value goes through toIndentedString, so the multi-line output of nested values such
        // as DeviceLink entries stays indented under its key.
        sb.append("class VideoSourceDetail {\n");

        sb.append("    cameraSerialNumber: ").append(toIndentedString(cameraSerialNumber)).append("\n");
        sb.append("    videoSourceIndex: ").append(toIndentedString(videoSourceIndex)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    videoSourceAddress: ").append(toIndentedString(videoSourceAddress)).append("\n");
        sb.append("    httpPort: ").append(toIndentedString(httpPort)).append("\n");
        sb.append("    httpsPort: ").append(toIndentedString(httpsPort)).append("\n");
        sb.append("    deviceLinkList: ").append(toIndentedString(deviceLinkList)).append("\n");
        sb.append("    externalAddress: ").append(toIndentedString(externalAddress)).append("\n");
        sb.append("    externalPort: ").append(toIndentedString(externalPort)).append("\n");
        sb.append("    hostName: ").append(toIndentedString(hostName)).append("\n");
        sb.append("    localAddress: ").append(toIndentedString(localAddress)).append("\n");
        sb.append("    localPort: ").append(toIndentedString(localPort)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }
}
