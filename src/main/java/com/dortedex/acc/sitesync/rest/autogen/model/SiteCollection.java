package com.dortedex.acc.sitesync.rest.autogen.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The sites the signed-in user has access to.
 */
@ApiModel(description = "The sites the signed-in user has access to.")
public class SiteCollection {
  @SerializedName("siteList")
  private List<Site> siteList = new ArrayList<Site>();

   /**
   * List of sites.
   * @return siteList
  **/
  @ApiModelProperty(required = true, value = "List of sites.")
  public List<Site> getSiteList() {
    return siteList;
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SiteCollection {\n");
    
    sb.append("    siteList: ").append(toIndentedString(siteList)).append("\n");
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
