package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The HTTPS certificate public key of a device.
 */
@ApiModel(description = "The HTTPS certificate public key of a device.")
public class Certificate {
  @SerializedName("serialNumber")
  private String serialNumber = null;

  @SerializedName("publicKey")
  private String publicKey = null;

  public Certificate serialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
    return this;
  }

   /**
   * The serial number of the device that the certificate belongs to.
   * @return serialNumber
  **/
  @ApiModelProperty(example = "00408C62FF10", required = true, value = "The serial number of the device that the certificate belongs to.")
  public String getSerialNumber() {
    return serialNumber;
  }

  public Certificate publicKey(String publicKey) {
    this.publicKey = publicKey;
    return this;
  }

   /**
   * The public key of the device's HTTPS certificate.
   * @return publicKey
  **/
  @ApiModelProperty(required = true, value = "The public key of the device's HTTPS certificate.")
  public String getPublicKey() {
    return publicKey;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Certificate certificate = (Certificate) o;
    return Objects.equals(this.serialNumber, certificate.serialNumber) &&
        Objects.equals(this.publicKey, certificate.publicKey);
  }

  @Override
  public int hashCode() {
    return Objects.hash(serialNumber, publicKey);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Certificate {\n");
    
    sb.append("    serialNumber: ").append(toIndentedString(serialNumber)).append("\n");
    sb.append("    publicKey: ").append(toIndentedString(publicKey)).append("\n");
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
