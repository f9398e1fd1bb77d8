/*
 * Holds the fixed OAuth 1.0 parameter names, header name and values shared by the header, URL and
 * signature helpers.
 */
package com.dortedex.oauth.header.complementation;

public class OAuthConstants {
    public static final String OAUTH_VERSION = "1.0";
    public static final String OAUTH_SIGNATURE_METHOD = "HMAC-SHA1";
    /**
     * Prefix for the message SignatureHelper prints when hashing fails.
     */
    public static final String OAUTH_LOG_TAG = "AxisOAuth";

    public static final String OAUTH_KEY = "OAuth";
    public static final String OAUTH_TOKEN_KEY = "oauth_token";
    public static final String OAUTH_TOKEN_SECRET_KEY = "oauth_token_secret";
    public static final String OAUTH_CONSUMER_KEY_KEY = "oauth_consumer_key";
    public static final String OAUTH_VERSION_KEY = "oauth_version";
    public static final String OAUTH_NONCE_KEY = "oauth_nonce";
    public static final String OAUTH_TIMESTAMP_KEY = "oauth_timestamp";
    public static final String OAUTH_SIGNATURE_METHOD_KEY = "oauth_signature_method";
    public static final String OAUTH_AUTHORIZATION_HEADER_KEY = "Authorization";
    public static final String OAUTH_SIGNATURE_KEY = "oauth_signature";

    /**
     * The unreserved set for urlEncode: these characters pass through unchanged, and every other
     * byte is percent-escaped.
     */
    public static final String UNRESERVED_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";
}
