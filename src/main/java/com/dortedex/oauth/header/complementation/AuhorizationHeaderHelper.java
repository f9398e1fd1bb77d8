/*
 * Builds a signed OAuth 1.0 Authorization header for one request using HMAC-SHA1.
 * createSignedRequestHeader draws one nonce and one timestamp. It joins the common oauth_
 * parameters and the token into a sorted parameter string, and SignatureHelper signs that string.
 * The same nonce and timestamp are then reused to format the header value, so the sent values
 * match the signed ones. One OAuthUrlHelper is shared with the SignatureHelper, so both encode
 * alike.
 */
package com.dortedex.oauth.header.complementation;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class AuhorizationHeaderHelper {
    private OAuthUrlHelper urlHelper;
    private SignatureHelper signatureHelper;

    public AuhorizationHeaderHelper() {
        urlHelper = new OAuthUrlHelper();
        signatureHelper = new SignatureHelper(urlHelper);
    }

    public Map<String, String> createSignedRequestHeader(String httpMethod, String requestUrl, ConsumerCredentials consumerCredentials,  TokenCredentials tokenCredentials) {
        String nonce = NonceGenerator.generateNonce();
        // Whole seconds since the epoch, truncated by integer division; for example, 5999 ms gives
        // "5".
        String timeStamp = Long.toString((new Date().getTime()) / 1000);
        String normalizedRequestParameters = buildRequestParameters(nonce, timeStamp, tokenCredentials.getToken(), consumerCredentials.getKey());
        String signature = signatureHelper.generateSignature(httpMethod, requestUrl, normalizedRequestParameters, consumerCredentials.getSecret(), tokenCredentials.getSecret());
        TreeMap<String, String> authorizationHeader = new TreeMap<String, String>();
        // The returned map holds only the Authorization entry, whose value starts with "OAuth ".
        authorizationHeader.put(OAuthConstants.OAUTH_AUTHORIZATION_HEADER_KEY, buildAuthorizationHeaderParameters(nonce, timeStamp, signature, tokenCredentials.getToken(), consumerCredentials.getKey()));

        return authorizationHeader;
    }

    private String buildRequestParameters(String nonce, String timeStamp, String accessToken, String consumerKey) {
        TreeMap<String, String> parameters = buildCommonParameters(nonce, timeStamp, consumerKey);
        parameters.put(OAuthConstants.OAUTH_TOKEN_KEY, accessToken);

        return urlHelper.normalizeRequestParameters(parameters);
    }

    /**
     * Both builders use this, so the signed and sent parameter sets match. TreeMap keeps keys in
     * alphabetical order, which fixes the order of the joined parameters.
     */
    private TreeMap<String, String> buildCommonParameters(String nonce, String timeStamp, String consumerKey) {
        TreeMap<String, String> parameters = new TreeMap<String, String>();

        parameters.put(OAuthConstants.OAUTH_VERSION_KEY, OAuthConstants.OAUTH_VERSION);
        parameters.put(OAuthConstants.OAUTH_NONCE_KEY, nonce);
        parameters.put(OAuthConstants.OAUTH_TIMESTAMP_KEY, timeStamp);
        parameters.put(OAuthConstants.OAUTH_SIGNATURE_METHOD_KEY, OAuthConstants.OAUTH_SIGNATURE_METHOD);
        parameters.put(OAuthConstants.OAUTH_CONSUMER_KEY_KEY, consumerKey);

        return parameters;
    }

    private String buildAuthorizationHeaderParameters(String nonce, String timeStamp, String signature, String accessToken, String consumerKey) {
        TreeMap<String, String> parameters = buildCommonParameters(nonce, timeStamp, consumerKey);
        // Only the signature is percent-encoded here, so Base64 '+', '/' and '=' become %2B, %2F
        // and %3D. The other values are inserted as given.
        parameters.put(OAuthConstants.OAUTH_SIGNATURE_KEY, urlHelper.urlEncode(signature));
        parameters.put(OAuthConstants.OAUTH_TOKEN_KEY, accessToken);

        StringBuilder builder = new StringBuilder();

        for(Map.Entry<String, String> entry: parameters.entrySet()) {
            // TreeMap keys are unique, so only the first entry skips the separator. The result
            // looks like oauth_consumer_key="k", oauth_nonce="n", and so on.
            if(!entry.equals(parameters.firstEntry())) {
                builder.append(", ");
            }

            builder.append(entry.getKey() + "=\"" + entry.getValue() + "\"");
        }

        return OAuthConstants.OAUTH_KEY + " " + builder.toString();
    }
}
