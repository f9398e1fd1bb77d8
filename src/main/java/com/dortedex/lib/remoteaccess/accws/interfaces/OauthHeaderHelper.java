/*
 * Builds an authorization header value for a given URL and HTTP method.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces;

public interface OauthHeaderHelper {
    String generateAuthorization(String url, String httpMethod);
}
