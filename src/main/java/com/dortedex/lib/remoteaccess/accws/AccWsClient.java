package com.dortedex.lib.remoteaccess.accws;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.accws.data.AccWsSiteResources;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, sends and parses AccWS requests. The synchronous methods block on the network; the async
 * ones hand the work to tasks and report through listeners.
 */
public class AccWsClient {

    private final JsonClient jsonClient;
    private final OauthHeaderHelper oauthHeaderHelper;

    /**
     * Creates an AccWS client with the default Oauth header helper
     */
    public AccWsClient() {
        // The default helper is read once and stored in a final field, so a helper set later on
        // RemoteAccessManager is not seen by this instance.
        this(RemoteAccessManager.getOauthHeaderHelper());
    }

    /**
     * Creates an AccWS client.
     *
     * @param oauthHeaderHelper An interface that is used to generate authorization headers used in the AccWS calls
     */
    public AccWsClient(OauthHeaderHelper oauthHeaderHelper) {
        this(new JsonClient(), oauthHeaderHelper);
    }

    /**
     * Same as {@link #AccWsClient(OauthHeaderHelper)} but can be used to provide your own JsonClient.
     */
    public AccWsClient(JsonClient jsonClient, OauthHeaderHelper oauthHeaderHelper) {
        // Neither argument is checked; a null helper fails only when an authorized request is
        // built.
        this.jsonClient = jsonClient;
        this.oauthHeaderHelper = oauthHeaderHelper;
    }

    /**
     * Asynchronous method (returns immediately). Fetches the blob from ACC WS and notifies the given listener.
     * @param getBlobListener The listener will be notified when the task has finished
     * @param errorListener The listener will be notified if the get blob request failed with an exception
     * @param cancellationToken Used to cancel the task.
     */
    public void getBlobAsync(GetBlobListener getBlobListener, ErrorListener errorListener, final TaskCancellation cancellationToken) {

        // The host comes from SiteResourcesUrlHolder at call time rather than from a parameter, so
        // whatever host it holds when this runs is the one used.
        JsonTask jsonTask = JsonTask.INSTANCE;
        jsonTask.fetchBlobAsync(jsonClient, SiteResourcesUrlHolder.getAccwsHost(), oauthHeaderHelper, getBlobListener, errorListener, cancellationToken, false, 45000L);
    }

    /**
     * Unlike the other calls, this takes its certificate manager and signature helper from
     * RemoteAccessManager rather than from parameters.
     */
    public void getTurnCredentialsAsync(TurnCredentialsListener turnCredentialsListener, TurnCredentialsErrorListener turnCredentialsErrorListener, String serialNumber, TaskCancellation cancellationToken) throws JSONException {

            Map<String, String> headerData = new HashMap<>();
            // Computed on the calling thread before the task starts, so this work is not
            // cancellable through the token.
            String clientSignature = RemoteAccessManager.getSHA512WithRSAHelper().getClientSignature(serialNumber);
            headerData.put(AccWsApi.ACC_WS_CLIENT_SIGNATURE_HEADER_FIELD_NAME, clientSignature);

            TurnCredentialsRequestBody turnCredentialsRequestBody = new TurnCredentialsRequestBody(serialNumber, RemoteAccessManager.getCertificateManager().getPemDataBase64());
            AxisLog.d("Getting Turn Credentials for " + serialNumber);
            // The path is a literal that includes the version, not built from
            // AccWsApi.ACC_WS_API_VERSION, so changing that constant does not change this URL.
            TurnCredentialsTask discoveryTask = new TurnCredentialsTask(turnCredentialsListener,turnCredentialsErrorListener,oauthHeaderHelper,SiteResourcesUrlHolder.getAccwsHost(), cancellationToken,headerData,turnCredentialsRequestBody, "/1.0/Client/GetDeviceSignalChannel");
            discoveryTask.execute();
    }

    /**
     * Asynchronous method (returns immediately).
     * Fetches the AccWS site resources and notifies the given listener.
     *
     * @param siteResourcesUrlListener The listener will be notified when the task has finished
     * @param errorListener The listener will be notified if the task failed with an exception
     * @param cancellationToken Used to cancel the task.
     * @param region The host to fetch the site resources from
     */
    public void getAccWsSiteResourcesAsync(SiteResourcesUrlListener siteResourcesUrlListener, ErrorListener errorListener, final TaskCancellation cancellationToken, String region) {
        JsonTask jsonTask = JsonTask.INSTANCE;
        // The region string is used directly as the host to query.
        jsonTask.fetchSiteResourcesAsync(jsonClient, region, siteResourcesUrlListener, errorListener, cancellationToken, true, 5000L);
    }

    /**
     * Synchronous call, should be used from a non UI thread.
     * Fetches a salt from ACC WS.
     * @return The salt fetched as a String object.
     * @throws MalformedURLException This exception is thrown if the accWsHost can not be converted to a valid URL.
     * @throws AccWsNoContactException The AccWS server could not be reached.
     * @throws AccWsServerResponseException The AccWS returned an unsupported status code.
     * @throws AccWsBadRequestException The AccWS returned a bad request status code.
     * @throws AccWsUnauthorizedException The AccWS denied the authorization request.
     */
    public String getSalt(String accWsHost) throws MalformedURLException, AccWsNoContactException, AccWsServerResponseException, AccWsUnauthorizedException, AccWsBadRequestException {

        //Build request.
        JsonRequest getSaltRequest = AccWsRequestBuilder.buildGetSaltRequest(accWsHost);

        //Send request.
        JSONObject getSaltResponse = jsonClient.sendRequest(getSaltRequest);

        //Parse the response.
        return AccWsResponseParser.parseAccWsGetSaltResponse(getSaltResponse);
    }

    /**
     * Synchronous call, should be used from a non UI thread.
     * Fetches the site resources from ACC WS.
     * @return An object with the url:s used by AccWS needed for further operations by the client.
     * @throws MalformedURLException This exception is thrown if the accWsHost can not be converted to a valid URL.
     * @throws AccWsNoContactException The AccWS server could not be reached.
     * @throws AccWsServerResponseException The AccWS returned an unsupported status code.
     * @throws AccWsBadRequestException The AccWS returned a bad request status code.
     * @throws AccWsUnauthorizedException The AccWS denied the authorization request.
     */
    public AccWsSiteResources getSiteResources(String accWsHost) throws MalformedURLException, AccWsNoContactException, AccWsServerResponseException, AccWsUnauthorizedException, AccWsBadRequestException {

        //Build request.
        JsonRequest getSiteResourcesRequest = AccWsRequestBuilder.buildGetSiteResourcesRequest(accWsHost);

        //Send request.
        JSONObject getSiteResourcesResponse = jsonClient.sendRequest(getSiteResourcesRequest);

        //Parse the response.
        return AccWsResponseParser.parseAccWsGetSiteResourcesResponse(getSiteResourcesResponse);
    }

    /**
     * Synchronous call, should be used from a non UI thread.
     * @param accWsHost The accWS url.
     * @param salt The salt received from calling getSalt.
     * @param  desiredUnilPassword A desired password that you want to set to the unil account.
     * @param  deviceSerialNumber The serial number of the device.
     * @param deviceSignature The signature of a device.
     * @param certificateManager An interface that is used to generate certificates and sign data.
     * @param sha512WithRSAHelper An interface that is used to generate the client signature used for device handling in AccWS.
     * @return An UnilUser object parsed from the response
     */
    public UnilUser u3aAddUser(String accWsHost, String salt,
                               String desiredUnilPassword,
                               String deviceSerialNumber,
                               byte[] deviceSignature,
                               CertificateManager certificateManager,
                               SHA512WithRSAHelper sha512WithRSAHelper) throws MalformedURLException, AccWsException {
        //Generate the data required for build request
        String clientPublicKeyBase64Pem = certificateManager.getPemDataBase64();
        // Uses the certificate manager and helper passed in, not the RemoteAccessManager ones, so
        // the public key and signature come from the same caller-chosen source.
        String clientSignature = sha512WithRSAHelper.getClientSignature(deviceSerialNumber);

        //Build request.
        JsonRequest u3aAddUserRequest = AccWsRequestBuilder.buildU3aAddUserRequest(oauthHeaderHelper, accWsHost, clientSignature ,clientPublicKeyBase64Pem, salt, desiredUnilPassword, deviceSerialNumber, deviceSignature);

        //Send request.
        JSONObject u3aAddUserResponse = jsonClient.sendRequest(u3aAddUserRequest);


        //Parse the response.
        return AccWsResponseParser.parseAccWsU3aAddUserResponse(u3aAddUserResponse);
    }

    /**
     * Synchronous call, should be used from a non UI thread.
     * Login into AccWS via OAuth.
     * @param accWsHost The AccWS host.
     * @param userName A username.
     * @param password A password
     * @return An OAuthCredentials object with the token and the secret
     */
    public OAuthCredentials oauthLogin(String accWsHost, String userName, String password) throws MalformedURLException, AccWsException {

        //Build request.
        JsonRequest oauthLoginRequest = AccWsRequestBuilder.buildOauthLoginRequest(oauthHeaderHelper, accWsHost, userName, password);

        //Send request.
        JSONObject oauthLoginResponse = jsonClient.sendRequest(oauthLoginRequest);

        //Parse the response.
        return AccWsResponseParser.parseAccWsOauthLoginResponse(oauthLoginResponse);
    }

    /**
     * Synchronous call, should be used from a non UI thread. Returns the parsed "Certificate"
     * field of a GET to Client/CreateCertificate.
     */
    public byte[] getAppCertificateAndPrivateKey(String accWsHost) throws AccWsException {
        try {
            JsonRequest request = AccWsRequestBuilder.buildCreateCertificateRequest(oauthHeaderHelper, accWsHost);
            JSONObject jsonObject = jsonClient.sendRequest(request);
            byte[] certificateData = AccWsResponseParser.parseAccWsCreateCertificateResponse(jsonObject);
            AxisLog.d("App certificate parsed");
            return certificateData;
        } catch (MalformedURLException e) {
            // Wrapped so that callers only handle AccWsException, unlike the other synchronous
            // methods, which declare MalformedURLException.
            throw new AccWsException(e);
        }
    }

    /**
     * Store the blob of data to Accws to persist this data.
     * @param accWsHost The AccWS host.
     * @param date The date of the blob, 0 is sent if null
     * @param blobData The serialized blob data
     * @return a long date if Accws succeed to update blob data
     */
    public Long saveBlob(String accWsHost, Long date, String blobData) throws MalformedURLException, AccWsException {
        //Build request
        JsonRequest saveBlobRequest = AccWsRequestBuilder.buildSaveBlobRequest(oauthHeaderHelper, accWsHost, date, blobData);

        // Send request
        JSONObject saveBlobResponse = jsonClient.sendRequest(saveBlobRequest);

        // Parse the response
        return AccWsResponseParser.parseAccWsSaveBlobResponse(saveBlobResponse);
    }

    /*
    * Synchronous call, should be used from a non UI thread.
    */
    public Blob getBlob(String accWsHost) throws MalformedURLException, AccWsException {
        //Build request.
        JsonRequest getBlobRequest = AccWsRequestBuilder.buildGetBlobRequest(oauthHeaderHelper, accWsHost);

        //Send request.
        JSONObject getBlobResponse = jsonClient.sendRequest(getBlobRequest);

        //Parse the response.
        return AccWsResponseParser.parseAccWsGetBlobResponse(getBlobResponse);

    }

}
