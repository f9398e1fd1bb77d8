package com.dortedex.acc.sitesync.rest.autogen.model;

import io.swagger.annotations.ApiModel;

/**
 * The response of a site deletion. Nothing reads its content.
 */
@ApiModel(description = "The response of a site deletion.")
public class Result {
}
