/*
 * Shared constants: OAuth endpoint paths, header and query keys, consumer credentials, media and
 * file-provider names, and the two stream profile names.
 */
package com.dortedex.acc.helpers;

public class Constants {
    /**
     * Each endpoint path starts with a slash and carries no host.
     */
    public static final String OAUTH_LOGIN_URL = "/oauth/v1.0/login.php";
    public static final String OAUTH_AUTHORIZE_URL = "/oauth/v1.0/authorize";
    public static final String OAUTH_REQUEST_URL = "/oauth/v1.0/request_token";
    public static final String OAUTH_ACCESS_URL = "/oauth/v1.0/access_token";

    // OAuth Authorization header key.
    public static final String OAUTH_AUTHORIZATION_HEADER_KEY = "Authorization";

    // Query key for OAuth verifier callback.
    public static final String OAUTH_VERIFIER = "oauth_verifier";

    /**
     * Unlike the paths above, this is a full scheme-and-host URI for the OAuth callback.
     */
    public static final String OAUTH_CALLBACK_URL = "axis-oauth://callback"; // NON-NLS

    // OAuth consumer key and consumer secret.
    public static final String OAUTH_CONSUMER_KEY = "YOUR_OAUTH_CONSUMER_KEY";
    public static final String OAUTH_CONSUMER_SECRET = "YOUR_OAUTH_CONSUMER_SECRET";

    /**
     * IntentHelper.startCameraOverviewActivity substitutes this when a site password is the empty
     * string.
     */
    public static final String DEFAULT_SITE_PASSWORD = "pass";
    public static final String ACC_MEDIA_DIRECTORY_NAME = "AXIS Camera Companion";
    public static final String IMAGE_EXTENSION = ".png";
    public static final int SNAPSHOT_NOTIFICATION_ID = 0;
    public static final String FILE_PROVIDER_AUTHORITY = "com.dortedex.acc.fileprovider";

    public static final String STREAM_PROFILE_NAME_HIGH = "ACC_High";
    public static final String STREAM_PROFILE_NAME_LOW = "ACC_Low";
}
