package com.dortedex.lib.notification.server.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Holds the session salt under the JSON key "Salt".
 */
@ApiModel(description = "An object containing a salt.")
public class Salt  {

  @SerializedName("Salt")
  private String salt = null;

  public String getSalt() {
    return salt;
  }
}
