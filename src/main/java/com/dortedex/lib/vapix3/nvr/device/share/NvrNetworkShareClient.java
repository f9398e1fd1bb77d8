package com.dortedex.lib.vapix3.nvr.device.share;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.List;
import java.util.Map;

/**
 * Sends network share requests to the NVR's share CGI endpoints and turns each XML reply into a
 * result or an exception.
 */
public class NvrNetworkShareClient {
    private final CgiClient cgiClient;

    /**
     * Constructor.
     */
    public NvrNetworkShareClient() {
        // Builds its own CgiClient. The other constructor takes one from the caller.
        this(new CgiClient());
    }

    public NvrNetworkShareClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * add network share.
     *
     * @param nvrDevice The nvr device.
     * @param macAddress The id of the device to be added to the NVR.
     * @param networkShareUsername The network shares username.
     * @param networkSharePassword The network shares password.
     * @param networkShareDescription The network shares description.
     * @param quota The quota for the network share.
     * @param ct Cancellation token.
     * @return Task with network share info.
     */
    public Task<NvrAddedNetworkShareResponse> addNetworkShareAsync(final VapixDevice nvrDevice,
                                                       final String macAddress,
                                                       final String networkShareUsername,
                                                       final String networkSharePassword,
                                                       final String networkShareDescription,
                                                       final int quota,
                                                       CancellationToken ct) {
        String url = "axis-cgi/nvr/device/share/add.cgi";
        // Username, password and description are left out of the request when null. Quota is
        // always sent, even when it is zero or negative.
        Map<String, String> requestParams = RequestBuilder.makeAddNetworkShareRequest(macAddress, networkShareUsername,
                networkSharePassword, networkShareDescription, quota);
        // Runs only after a successful request. A failed or cancelled one passes straight through,
        // and parser exceptions fault the returned task.
        return cgiClient.getDataAsync(nvrDevice, url, requestParams, ct)
                .onSuccess(new Continuation<byte[], NvrAddedNetworkShareResponse>() {
                    @Override
                    public NvrAddedNetworkShareResponse then(Task<byte[]> task) throws InvalidServerResponseVapixException,
                            InvalidRequestVapixException {
                        String response = new String(task.getResult());
                        ResponseParser responseParser = new ResponseParser();
                        // May return null when the NVR answers with code 40 and sends no
                        // CreateNetworkShareSuccess element.
                        return responseParser.parseAddNetworkShareResponse(response);
                    }
                });
    }

    /**
     * add network share without network share username and password.
     *
     * @param nvrDevice The nvr device.
     * @param macAddress The id of the device to be added to the NVR.
     * @param networkShareDescription The network shares description.
     * @param quota The quota for the network share.
     * @param ct Cancellation token.
     * @return Task with network share info.
     */
    public Task<NvrAddedNetworkShareResponse> addNetworkShareAsync(final VapixDevice nvrDevice,
                                                       final String macAddress,
                                                       final String networkShareDescription,
                                                       final int quota,
                                                       CancellationToken ct) {
        String url = "axis-cgi/nvr/device/share/add.cgi";
        // Same request as the overload above, but without username and password keys.
        Map<String, String> requestParams = RequestBuilder.makeAddNetworkShareRequest(macAddress,
                networkShareDescription, quota);
        return cgiClient.getDataAsync(nvrDevice, url, requestParams, ct)
                .onSuccess(new Continuation<byte[], NvrAddedNetworkShareResponse>() {
                    @Override
                    public NvrAddedNetworkShareResponse then(Task<byte[]> task) throws InvalidServerResponseVapixException,
                            InvalidRequestVapixException {
                        String response = new String(task.getResult());
                        ResponseParser responseParser = new ResponseParser();
                        return responseParser.parseAddNetworkShareResponse(response);
                    }
                });
    }

    /**
     * list all network shares in a NVR.
     *
     * @param nvrDevice nvr device.
     * @param ct Cancellation token.
     * @return Task with list of network shares.
     */
    public Task<List<NvrListedNetworkShareResponse>> listNetworkSharesAsync(final VapixDevice nvrDevice, CancellationToken ct) {
        String url = "axis-cgi/nvr/device/share/list.cgi";
        Map<String, String> requestParams = RequestBuilder.makeListNetworkSharesRequest();

        // Share entries are optional in the reply, so a list with no entries is possible.
        return cgiClient.getDataAsync(nvrDevice, url, requestParams, ct)
                .onSuccess(new Continuation<byte[], List<NvrListedNetworkShareResponse>>() {
                    @Override
                    public List<NvrListedNetworkShareResponse> then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        String response = new String(task.getResult());
                        ResponseParser responseParser = new ResponseParser();
                        return responseParser.parseListNetworkSharesResponse(response);
                    }
                });
    }

    /**
     * Updates a network share.
     * @param nvrDevice The nvr device.
     * @param macAddress The id of the network share to be updated in the NVR.
     * @param networkShareUsername The network shares username. Ignored if null.
     * @param networkSharePassword The network shares password. Ignored if null.
     * @param networkShareDescription The network shares description. Ignored if null.
     * @param networkShareQuota The quota for the network share. Ignored if zero or negative.
     * @param ct Cancellation token.
     * @return Task that completes when the network share has been updated.
     */
    public Task<Void> updateNetworkShare(final VapixDevice nvrDevice,
                                         final String macAddress,
                                         final String networkShareUsername,
                                         final String networkSharePassword,
                                         final String networkShareDescription,
                                         final int networkShareQuota,
                                         CancellationToken ct) {
        String url = "axis-cgi/nvr/device/share/update.cgi";
        // Only non-null strings and a quota above zero are sent. For example, a quota of 0 or -1
        // adds no quota parameter at all.
        Map<String, String> requestParams = RequestBuilder.makeUpdateNetworkShareRequest(macAddress, networkShareUsername,
                networkSharePassword, networkShareDescription, networkShareQuota);
        return cgiClient.getDataAsync(nvrDevice, url, requestParams, ct).onSuccess(new Continuation<byte[], Void>() {
            @Override
            public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException,
                    InvalidRequestVapixException {
                String response = new String(task.getResult());
                ResponseParser responseParser = new ResponseParser();
                // Completes normally on GeneralSuccess and also on error code 40.
                responseParser.validateUpdateNetworkShareResponse(response);
                return null;
            }
        });
    }

    /**
     * Updates a network share without changing username and password.
     * @param nvrDevice The nvr device.
     * @param macAddress The id of the network share to be updated in the NVR.
     * @param networkShareDescription The network shares description. Ignored if null.
     * @param networkShareQuota The quota for the network share. Ignored if zero or negative.
     * @param ct Cancellation token.
     * @return Task that completes when the network share has been updated.
     */
    public Task<Void> updateNetworkShare(final VapixDevice nvrDevice,
                                         final String macAddress,
                                         final String networkShareDescription,
                                         final int networkShareQuota,
                                         CancellationToken ct) {

        // Null credentials omit the username and password keys. Besides schemaversion, the request
        // then carries only mac, description if non-null, and quota if above zero.
        return updateNetworkShare(nvrDevice, macAddress, null, null, networkShareDescription,
                                  networkShareQuota, ct);
    }
}
