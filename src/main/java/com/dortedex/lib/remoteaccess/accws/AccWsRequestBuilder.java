/*
 * Turns an AccWS host and call arguments into JsonRequest objects for the client. Each method
 * builds the URL through createUrl, and every method except the salt and site-resources ones signs
 * that URL string plus the HTTP method name with OauthHeaderHelper and stores the result in the
 * Authorization header. Bodies are JSONObjects keyed by AccWsApi constants. The method name that
 * is signed must match the createGet, createPut or createPost call that follows, since the
 * signature covers the method string.
 */
package com.dortedex.lib.remoteaccess.accws;

import android.net.Uri;
import android.util.Base64;

import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AccWsRequestBuilder {
    private AccWsRequestBuilder() {
        // Prevent instantiation
    }

    /**
     * Unsigned GET with no extra headers or body.
     */
    static JsonRequest buildGetSaltRequest(String accWsHost) throws MalformedURLException {
        URL getSaltUrl = createUrl(accWsHost, AccWsApi.ACC_WS_API_VERSION, AccWsApi.ACC_WS_GET_SALT_REQUEST_PATH);
        return JsonRequest.createGetRequest(getSaltUrl);
    }

    /**
     * Also unsigned, like the salt request; only the path differs.
     */
    static JsonRequest buildGetSiteResourcesRequest(String accWsHost) throws MalformedURLException {
        URL getSiteResourcesUrl = createUrl(accWsHost, AccWsApi.ACC_WS_API_VERSION, AccWsApi.ACC_WS_GET_SITE_RESOURCES_REQUEST_PATH);
        return JsonRequest.createGetRequest(getSiteResourcesUrl);
    }

    /**
     * Builds a PUT carrying two headers: the OAuth authorization computed over the URL and PUT,
     * and the client signature passed in by the caller.
     */
    static JsonRequest buildU3aAddUserRequest(OauthHeaderHelper oauthHeaderHelper, String accWsHost, String clientSignature,
                                              String clientPublicKeyBase64PEM, String salt,
                                              String desiredUnilPassword, String deviceSerialNumber, byte[] deviceSignature) throws MalformedURLException, AccWsException {

        Map<String, String> headerProperties = new HashMap<>();
        URL u3aAddUserUrl = createUrl(accWsHost, AccWsApi.ACC_WS_API_VERSION, AccWsApi.ACC_WS_UNIL_U3A_ADD_USER_REQUEST_PATH);
        // Sign the endpoint url and the HTTP method.
        String authorization = oauthHeaderHelper.generateAuthorization(u3aAddUserUrl.toString(), JsonRequest.HttpMethod.PUT.toString());
        headerProperties.put(AccWsApi.ACC_WS_AUTORIZATION_HEADER_FIELD_NAME, authorization);
        headerProperties.put(AccWsApi.ACC_WS_CLIENT_SIGNATURE_HEADER_FIELD_NAME,clientSignature);

        // When sending this request to the accWS, the signature from the device would have to be in Base64.
        String base64EncodedDeviceSignature = Base64.encodeToString(deviceSignature, Base64.NO_WRAP);
        // The device signature was Base64-encoded with NO_WRAP just above, so its JSON value holds
        // no line breaks.
        JSONObject body = new JSONObject();
        try {
            body.put(AccWsApi.UNIL_U3A_ADD_USER_REQUEST_NAME_SERIALNUMBER, deviceSerialNumber);
            body.put(AccWsApi.UNIL_U3A_ADD_USER_REQUEST_NAME_SALT, salt);
            body.put(AccWsApi.UNIL_U3A_ADD_USER_REQUEST_NAME_PASSWORD, desiredUnilPassword);
            body.put(AccWsApi.UNIL_U3A_ADD_USER_REQUEST_NAME_CLIENTPUBLICKEY, clientPublicKeyBase64PEM);
            body.put(AccWsApi.UNIL_U3A_ADD_USER_REQUEST_NAME_DEVICESIGNATURE, base64EncodedDeviceSignature);
        } catch (JSONException e) {
            // JSONException is converted to the checked AccWsException; only its text is kept,
            // appended to the message.
            throw new AccWsException("Failed to build U3A UNIL add user request: " + e);
        }
        return JsonRequest.createPutRequest(body, u3aAddUserUrl, headerProperties);
    }

    /**
     * Builds a signed POST whose body holds the user name and password under the AccWsApi login
     * keys.
     */
    static JsonRequest buildOauthLoginRequest(OauthHeaderHelper oauthHeaderHelper, String accWsHost, String userName, String password) throws MalformedURLException, AccWsException {

        Map<String, String> headerProperties = new HashMap<>();
        URL ouathLoginUrl = createUrl(accWsHost, AccWsApi.ACC_WS_API_VERSION, AccWsApi.ACC_WS_OAUTH_LOGIN_REQUEST_PATH);
        // Sign the endpoint url and the HTTP method.
        String authorization = oauthHeaderHelper.generateAuthorization(ouathLoginUrl.toString(),JsonRequest.HttpMethod.POST.toString());
        headerProperties.put(AccWsApi.ACC_WS_AUTORIZATION_HEADER_FIELD_NAME, authorization);

        JSONObject body = new JSONObject();
        try {
            body.put(AccWsApi.OAUTH_LOGIN_REQUEST_NAME_USERNAME, userName);
            body.put(AccWsApi.OAUTH_LOGIN_REQUEST_NAME_PASSWORD, password);
        } catch (JSONException e) {
            throw new AccWsException("Failed to build OAuth login request: " + e);
        }
        return JsonRequest.createPostRequest(body, ouathLoginUrl, headerProperties);
    }

    /**
     * Signed GET with no body, signed over GET to match createGetRequest.
     */
    static JsonRequest buildCreateCertificateRequest(OauthHeaderHelper oauthHeaderHelper, String accWsHost) throws MalformedURLException {
        Map<String, String> headerProperties = new HashMap<>();
        URL certificateUrl = createUrl(accWsHost, AccWsApi.ACC_WS_API_VERSION, AccWsApi.ACC_WS_CREATE_CERTIFICATE_REQUEST_PATH);
        String authorization = oauthHeaderHelper.generateAuthorization(certificateUrl.toString(), JsonRequest.HttpMethod.GET.toString());
        headerProperties.put(AccWsApi.ACC_WS_AUTORIZATION_HEADER_FIELD_NAME, authorization);
        return JsonRequest.createGetRequest(certificateUrl, headerProperties);
    }

    static JsonRequest buildSaveBlobRequest(OauthHeaderHelper oauthHeaderHelper, String accWsHost, Long date, String blobData) throws MalformedURLException {
        Map<String, String> headerProperties = new HashMap<>();
        URL saveBlobUrl = createUrl(accWsHost, AccWsApi.ACC_WS_API_VERSION, AccWsApi.ACC_WS_SAVE_BLOB_REQUEST_PATH);
        // Sign the endpoint url and the HTTP method.
        String authorization = oauthHeaderHelper.generateAuthorization(saveBlobUrl.toString(), JsonRequest.HttpMethod.POST.toString());
        headerProperties.put(AccWsApi.ACC_WS_AUTORIZATION_HEADER_FIELD_NAME, authorization);
        JSONObject body = new JSONObject();
        try {
            // A null date is sent as 0, e.g. saveBlob(host, null, "x") sends Date 0 and Blob "x".
            body.put(AccWsApi.SAVE_BLOB_REQUEST_NAME_DATE, date == null ? 0L : date);
            body.put(AccWsApi.SAVE_BLOB_REQUEST_NAME_BLOB_DATA, blobData);
        } catch (JSONException e) {
            // Unlike the other builders, a JSONException here becomes an unchecked
            // IllegalArgumentException, so the method declares only MalformedURLException.
            throw new IllegalArgumentException("Programming error, failed to build Save blob request, error: " + e, e);
        }
        return JsonRequest.createPostRequest(body, saveBlobUrl, headerProperties);
    }

    /**
     * Signed GET like the certificate request, differing only in path.
     */
    static JsonRequest buildGetBlobRequest(OauthHeaderHelper oauthHeaderHelper, String accWsHost) throws MalformedURLException {
        Map<String, String> headerProperties = new HashMap<>();
        URL getBlobUrl = createUrl(accWsHost, AccWsApi.ACC_WS_API_VERSION, AccWsApi.ACC_WS_GET_BLOB_REQUEST_PATH);
        // Sign the endpoint url and the HTTP method.
        String authorization = oauthHeaderHelper.generateAuthorization(getBlobUrl.toString(), JsonRequest.HttpMethod.GET.toString());
        headerProperties.put(AccWsApi.ACC_WS_AUTORIZATION_HEADER_FIELD_NAME, authorization);
        return JsonRequest.createGetRequest(getBlobUrl, headerProperties);
    }


    private static URL createUrl(String accWsHostAndPort, String apiVersion, String requestPath) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(accWsHostAndPort).buildUpon().appendEncodedPath(apiVersion).appendEncodedPath(requestPath);
        return new URL(builder.build().toString());
    }
}
