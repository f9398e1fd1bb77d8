package com.dortedex.lib.vapix3.disks.networkshare;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.List;

/**
 * Wraps the network share CGIs of a device. Each call goes through CgiClient and parses the raw
 * response in a Bolts onSuccess continuation. If the request fails or is cancelled, that
 * continuation is skipped and the returned task carries the same error or cancellation.
 */
public class NetworkShareClient {
    /**
     * Paths are relative to the device and are combined with it by CgiClient.
     */
    static final String ADD_NETWORK_SHARE_CGI_PATH = "/axis-cgi/disks/networkshare/add.cgi";
    static final String MODIFY_NETWORK_SHARE_CGI_PATH = "/axis-cgi/disks/networkshare/modify.cgi";
    static final String LIST_NETWORK_SHARES_CGI_PATH = "/axis-cgi/disks/networkshare/list.cgi";
    static final String BIND_NETWORK_SHARE_CGI_PATH = "/axis-cgi/disks/networkshare/bind.cgi";
    static final String UNBIND_NETWORK_SHARE_CGI_PATH = "/axis-cgi/disks/networkshare/unbind.cgi";


    private final CgiClient cgiClient;

    /**
     * Builds its own CgiClient. The other constructor lets callers supply a configured or
     * substitute client.
     */
    public NetworkShareClient() {
        this(new CgiClient());
    }

    public NetworkShareClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Creates a new entry of a NAS (network attached storage) on the device.
     *
     * @param device device to call
     * @param niceName nicename
     * @param address network share address
     * @param shareName network share name
     * @param userName user name
     * @param password password
     * @return Task which returns the value parsed from the add response.
     */
    public Task<String> addNetworkShareAsync(VapixDevice device,
                                             String niceName,
                                             String address,
                                             String shareName,
                                             String userName,
                                             String password,
                                             CancellationToken ct) {
        return cgiClient.getDataAsync(
                device,
                ADD_NETWORK_SHARE_CGI_PATH,
                RequestBuilder.makeAddNetworkShareRequest(niceName, address, shareName, userName,
                        password), ct)
                .onSuccess(new Continuation<byte[], String>() {
                    @Override
                    public String then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // The body is decoded with the platform default charset, so non-ASCII text
                        // in a response depends on the runtime's default.
                        String response = new String(task.getResult());
                        // A parser exception thrown here faults the returned task instead of
                        // reaching the caller directly.
                        return NetworkShareResponseParser.parseAddNetworkShareResponse(response);
                    }
                });
    }

    /**
     * Modifies a NAS (network attached storage) on the device.
     *
     * @param device device to call
     * @param shareId network share id
     * @param niceName nicename
     * @param address network share address
     * @param shareName network share name
     * @param userName user name
     * @param password password
     * @return Task which would indicate success with Void output and failure with an Exception (Vapix names for this:
     *          InvalidRequestVapixException and InvalidServerResponseVapixException).
     */
    public Task<Void> modifyNetworkShareAsync(VapixDevice device,
                                              String shareId,
                                              String niceName,
                                              String address,
                                              String shareName,
                                              String userName,
                                              String password,
                                              CancellationToken ct) {
        return cgiClient.getDataAsync(
                device,
                MODIFY_NETWORK_SHARE_CGI_PATH,
                RequestBuilder.makeModifyAddNetworkShareRequest(
                        shareId, niceName, address, shareName, userName, password),
                ct)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        String response = new String(task.getResult());
                        // The returned value is only a completion marker. A bad response is
                        // reported by the exception thrown here.
                        NetworkShareResponseParser.validateModifyNetworkShareResponse(response);
                        return null;
                    }
                });
    }

    /**
     * Binds a specified NAS (network attached storage) on the device.
     *
     * @param device device to call
     * @param networkShareId Network share id
     * @param automaticMount Automatic mount policy (true/false)
     * @return Task which returns the value parsed from the bind response.
     */
    public Task<String> bindNetworkShareAsync(VapixDevice device,
                                              String networkShareId,
                                              boolean automaticMount,
                                              CancellationToken ct) {
        return cgiClient.getDataAsync(
                device,
                BIND_NETWORK_SHARE_CGI_PATH,
                RequestBuilder.makeBindNetworkShareRequest(networkShareId, automaticMount),
                ct)
                .onSuccess(new Continuation<byte[], String>() {
                    @Override
                    public String then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        String response = new String(task.getResult());
                        // The returned string is whatever the parser extracts from the bind
                        // response. The automatic mount flag is only sent, never checked.
                        return NetworkShareResponseParser.parseBindNetworkShareResponse(response);
                    }
                });
    }

    /**
     * Unbinds a specified NAS (network attached storage) on the device.
     *
     * @param device device to call
     * @param networkShareId Network share id
     * @return Task which indicates success or failure (Void return type and Exception in case of failure).
     */
    public Task<Void> unbindNetworkShareAsync(VapixDevice device,
                                              String networkShareId,
                                              CancellationToken ct) {
        return cgiClient.getDataAsync(
                device,
                UNBIND_NETWORK_SHARE_CGI_PATH,
                RequestBuilder.makeUnbindNetworkShareRequest(networkShareId),
                ct)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task)
                            throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        String response = new String(task.getResult());
                        // As with modify, success means no exception and the task result is null.
                        NetworkShareResponseParser.validateUnbindNetworkShareResponse(response);
                        return null;
                    }
                });
    }

    /**
     * Lists all network shares on the device
     *
     * @param device device to call
     * @return connected network shares
     */
    public Task<List<VapixNetworkShare>> listNetworkSharesAsync(VapixDevice device, CancellationToken ct) {
        return cgiClient.getDataAsync(
                device,
                LIST_NETWORK_SHARES_CGI_PATH,
                RequestBuilder.makeListNetworkShareRequest(),
                ct)
                .onSuccessTask(new Continuation<byte[], Task<List<VapixNetworkShare>>>() {
                    @Override
                    public Task<List<VapixNetworkShare>> then(Task<byte[]> task) throws Exception {
                        String response = new String(task.getResult());
                        List<VapixNetworkShare> networkShares =
                                NetworkShareResponseParser.parseListNetworkShareResponse(response);
                        return Task.forResult(networkShares);
                    }
                });
    }
}
