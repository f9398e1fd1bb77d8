/*
 * Holds the API version, header names, request paths and JSON field names used to build AccWS
 * URLs, headers and bodies and to read the replies; the private constructor keeps it a
 * constants-only class.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsApi {
    /**
     * createUrl puts this segment between host and path, giving for example
     * <host>/1.0/Session/GetSalt.
     */
    static final String ACC_WS_API_VERSION = "1.0";
    /**
     * Header carrying the value from OauthHeaderHelper.generateAuthorization; the salt and
     * site-resources requests are sent without it.
     */
    public final static String ACC_WS_AUTORIZATION_HEADER_FIELD_NAME = "Authorization";
    /**
     * Among the builders, only the u3a add-user request sets this header, to the client signature
     * the client computes from the device serial number.
     */
    static final String ACC_WS_CLIENT_SIGNATURE_HEADER_FIELD_NAME = "Client-Signature";

    /* Paths */
    static final String ACC_WS_GET_SALT_REQUEST_PATH = "Session/GetSalt";
    /**
     * Paths are relative to the version segment, so they carry no leading slash.
     */
    static final String ACC_WS_GET_SITE_RESOURCES_REQUEST_PATH = "Session/GetSiteResources";
    static final String ACC_WS_OAUTH_LOGIN_REQUEST_PATH = "Session/OAuth/Login";
    static final String ACC_WS_CREATE_CERTIFICATE_REQUEST_PATH = "Client/CreateCertificate";
    static final String ACC_WS_UNIL_U3A_ADD_USER_REQUEST_PATH = "unil/u3a";

    //Save blob
    static final String ACC_WS_SAVE_BLOB_REQUEST_PATH = "Client/SaveBlob";
    /**
     * Request and response both use the key "Date" for the blob date.
     */
    static final String SAVE_BLOB_REQUEST_NAME_DATE = "Date";
    static final String SAVE_BLOB_REQUEST_NAME_BLOB_DATA = "Blob";
    static final String SAVE_BLOB_RESPONSE_NAME_DATE = "Date";
    static final String SAVE_BLOB_RESPONSE_NAME_STATUS = "Status";

    //Add unil user
    static final String UNIL_U3A_ADD_USER_REQUEST_NAME_SERIALNUMBER = "SerialNumber";
    /**
     * Keys of the add-user JSON body; the device signature value is Base64 text, not raw bytes.
     */
    static final String UNIL_U3A_ADD_USER_REQUEST_NAME_SALT = "Salt";
    static final String UNIL_U3A_ADD_USER_REQUEST_NAME_PASSWORD = "Password";
    static final String UNIL_U3A_ADD_USER_REQUEST_NAME_CLIENTPUBLICKEY = "ClientPublicKey";
    static final String UNIL_U3A_ADD_USER_REQUEST_NAME_DEVICESIGNATURE = "DeviceSignature";
    static final String UNIL_U3A_ADD_USER_RESPONSE_NAME_UNILID = "UnilId";
    static final String UNIL_U3A_ADD_USER_RESPONSE_NAME_USERNAME = "Username";
    static final String UNIL_U3A_ADD_USER_RESPONSE_NAME_STATUS = "Status";

    //Get blob
    static final String ACC_WS_GET_BLOB_REQUEST_PATH = "Client/GetBlob";
    static final String GET_BLOB_RESPONSE_NAME_DATE = "Date";
    static final String GET_BLOB_RESPONSE_NAME_BLOB = "Blob";
    /**
     * The four-character text null, not a null reference.
     */
    public final static String GET_BLOB_RESPONSE_BLOB_VALUE_MISSING = "null";
    public final static String GET_BLOB_RESPONSE_NAME_BLOB_APP_CERTIFICATE = "ApplicationCertificate";
    public final static String GET_BLOB_RESPONSE_NAME_BLOB_DEVICE_CERTIFICATES = "DeviceCertificates";

    //Get Salt
    static final String GET_SALT_RESPONSE_NAME_SALT = "salt";

    //GetSiteResources
    static final String GET_SITE_RESOURCES_RESPONSE_NAME_ACCWS = "Accws";
    static final String GET_SITE_RESOURCES_RESPONSE_NAME_OAUTH = "Oauth";

    //Login
    static final String OAUTH_LOGIN_REQUEST_NAME_USERNAME = "Username";
    /**
     * Login body keys; the reply carries the token and secret under the two keys that follow.
     */
    static final String OAUTH_LOGIN_REQUEST_NAME_PASSWORD = "Password";
    static final String OAUTH_LOGIN_RESPONSE_NAME_SECRET = "Secret";
    static final String OAUTH_LOGIN_RESPONSE_NAME_TOKEN = "Token";

    //Create certificate
    static final String ACC_WS_CREATE_CERTIFICATE_RESPONSE_DATA = "Certificate";

    // Prevent instantiation
    private AccWsApi() {}
}
