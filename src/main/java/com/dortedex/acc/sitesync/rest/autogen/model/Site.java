package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Basic information about a site, as listed in a SiteCollection.
 */
@ApiModel(description = "Basic information about a site, as listed in a SiteCollection.")
public class Site {
  @SerializedName("id")
  private Long id = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("version")
  private Integer version = null;

   /**
   * The unique identifier for the site. Used as siteId in URLs.
   * @return id
  **/
  @ApiModelProperty(example = "1593", required = true, value = "The unique identifier for the site. Used as siteId in URLs.")
  public Long getId() {
    return id;
  }

   /**
   * The name of the site.
   * @return name
  **/
  @ApiModelProperty(example = "Kalles hemmakameror", required = true, value = "The name of the site.")
  public String getName() {
    return name;
  }

   /**
   * The version of the site. It is updated every time the site is changed.
   * @return version
  **/
  @ApiModelProperty(example = "1", required = true, value = "The version of the site. It is updated every time the site is changed.")
  public Integer getVersion() {
    return version;
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Site {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    version: ").append(toIndentedString(version)).append("\n");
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
