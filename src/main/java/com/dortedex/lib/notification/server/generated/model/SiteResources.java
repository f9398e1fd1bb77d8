/*
 * Holds the two server URLs, for the ACCWS server and the OAUTH server, that Gson reads from and
 * writes to the "Accws" and "Oauth" JSON keys. Equality and hashing compare both strings by value.
 */
package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "An object containing the urls for the ACCWS server and the OAUTH server.")
public class SiteResources  {

  /**
   * A missing JSON key leaves this field at its initial null.
   */
  @SerializedName("Accws")
  private String accws = null;

  @SerializedName("Oauth")
  private String oauth = null;

   /**
   * The url for the ACCWS server.
   * @return accws
  **/
  @ApiModelProperty(required = true, value = "The url for the ACCWS server.")

  public String getAccws() {
    return accws;
  }

  public void setAccws(String accws) {
    this.accws = accws;
  }

   /**
   * The url for the OAUTH server.
   * @return oauth
  **/
  @ApiModelProperty(required = true, value = "The url for the OAUTH server.")

  public String getOauth() {
    return oauth;
  }

  public void setOauth(String oauth) {
    this.oauth = oauth;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SiteResources that = (SiteResources) o;
    // Both URLs must match, and a null only matches another null.
    return !(accws != null ? !accws.equals(that.accws) : that.accws != null) &&
        !(oauth != null ? !oauth.equals(that.oauth) : that.oauth != null);
  }

  @Override
  public int hashCode() {
    // For example, with accws hashing to h and oauth null, the result is 31 * h + 0.
    int result = accws != null ? accws.hashCode() : 0;
    result = 31 * result + (oauth != null ? oauth.hashCode() : 0);
    return result;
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
