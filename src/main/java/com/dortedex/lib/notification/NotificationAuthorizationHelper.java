package com.dortedex.lib.notification;

public interface NotificationAuthorizationHelper {
    /**
     * Returns an authorization value for one request, given its full URL and HTTP method.
     */
    String generateAuthorization(String url, String httpMethod);
}
