/*
 * Computes an OAuth HMAC-SHA1 signature. generateSignatureBase builds the string to sign from the
 * method, URL and joined parameters using the shared OAuthUrlHelper. computeHash then signs that
 * string with the joined secrets and returns it as Base64 text.
 */
package com.dortedex.oauth.header.complementation;

import android.util.Base64;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureHelper {
    private OAuthUrlHelper urlHandler;

    public SignatureHelper(OAuthUrlHelper urlHandler) {
        this.urlHandler = urlHandler;
    }

    public String generateSignature(String httpMethod, String url, String requestParameters, String consumerSecret, String tokenSecret) {
        return computeHash(consumerSecret, tokenSecret, generateSignatureBase(httpMethod, url, requestParameters));
    }

    public String generateSignatureBase(String httpMethod, String url, String requestParameters) {
        String upperMethod = httpMethod.toUpperCase(Locale.getDefault());
        String encodedUrl = "&" + urlHandler.urlEncode(url);
        // The joined parameters are encoded as one string, so their '&' and '=' become %26 and
        // %3D.
        String encodedParameters = "&" + urlHandler.urlEncode(requestParameters);

        return upperMethod + encodedUrl + encodedParameters;
    }

    private String computeHash(String consumerSecret, String tokenSecret, String data) {
        String computedValue = "";
        // Consumer and token secrets are joined by '&'; an empty token secret still leaves the
        // trailing '&'.
        String key = consumerSecret + "&" + tokenSecret;

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("US-ASCII"), mac.getAlgorithm());

            mac.init(secret);

            computedValue = Base64.encodeToString(mac.doFinal(data.getBytes("US-ASCII")), Base64.DEFAULT);
        } catch (Exception e) {
            // On any failure the message is printed and an empty string is returned.
            System.out.println(OAuthConstants.OAUTH_LOG_TAG + "Could not compute hash: " + e.getMessage());
        }

        // Strips the line breaks that Base64.DEFAULT adds.
        return  computedValue.replace("\n", "");
    }
}
