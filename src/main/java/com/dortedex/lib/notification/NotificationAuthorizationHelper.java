package com.dortedex.lib.notification;

public interface NotificationAuthorizationHelper {
    /**
     * Returns an authorization value for one request, given its HTTP method and URL path.
     */
    String generateAuthorization(String httpMethod, String urlPath);
}
