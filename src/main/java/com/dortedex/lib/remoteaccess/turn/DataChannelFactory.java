/*
 * Builds a data channel to a device through a TURN server and then tries to upgrade it to a direct
 * TCP connection. The first stage is the control channel: a challenge allocate that yields realm
 * and nonce, an authenticated allocate, and then the refresh thread. The second stage is the
 * relay: a connect request, a connection bind on a new socket, and TLS pinned to the device
 * fingerprint. Only when policy, wifi and device stability allow does a hole punch follow: a
 * binding request learns this host's public address, the device is told that address over the
 * relay and answers with its own, and a connect from the same local port is tried. Each step
 * checks the cancel token first, and each stage closes what it opened when it fails.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SocketTlsEnabler;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalytics;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;
import com.dortedex.lib.remoteaccess.turn.tls.AxisRemoteAccessTrustManager;
import com.dortedex.lib.util.NetworkConnectivityHelper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.ice4j.StunException;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.message.Response;

public class DataChannelFactory {

    /**
     * When the device answers the address exchange with this unspecified address, a direct
     * connection is not attempted.
     */
    private static final String HOLE_PUNCHING_NOT_POSSIBLE_ADDRESS = "0.0.0.0";
    private static final int HOLE_PUNCHING_TIMEOUT_SEC = 4;
    /**
     * The connect timeout for the direct attempt is 4 * 1000 = 4000 ms.
     */
    private static final int HOLE_PUNCHING_TIMEOUT_MILLIS = HOLE_PUNCHING_TIMEOUT_SEC * 1000;

    /**
     * A temporary read timeout used while the direct channel is built on its TLS socket.
     */
    private static final int SSL_HANDSHAKE_TIMEOUT_MILLIS = 5 * 1000;

    /**
     * The allocate error response type. The first allocate is expected to be rejected with it,
     * because that reply carries the realm and nonce; any other error aborts the setup.
     */
    private static final char ALLOCATE_ERROR_RESPONSE = 0x0113;

    /**
     * Try to create a direct P2P connection if allowed, otherwise fallback to relayed turn connection.
     */
    public static DataChannel setupDataChannel(TurnCredentials turnCredentials, TaskCancellation cancelToken, String serialNumber) throws StunException, CancelException {
        DataChannel dataChannel = null;

        // All allocates and connects share the same transaction ID.
        byte[] transactionID = RequestHelper.createTransactionID();

        // A failure here closes the control channel inside the call and propagates, since nothing
        // else has been opened yet.
        Channel controlChannel = setupControlChannel(transactionID, turnCredentials, cancelToken);

        try {
            dataChannel = setupRelayChannel(serialNumber, transactionID, (ControlChannel) controlChannel, turnCredentials, cancelToken);
        } catch (CancelException e) {
            AxisLog.d("Cancelled, cleaning up");
            closeChannelsIfExists(controlChannel);
            throw e;
        } catch (StunException e) {
            // The control channel is closed here because the relay step links it to the data
            // channel only after connection bind succeeds.
            closeChannelsIfExists(controlChannel);
            throw e;
        }

        RemoteAccessAnalytics remoteAccessAnalytics = RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics();

        // Should we try to optimize for leanest connection setup time by skipping hole punching?
        if (RemoteAccessManager.shouldOptimizeConnectionSetupTime(serialNumber)) {
            AxisLog.d("Hole punch disabled from serial number: " + serialNumber + ". Using relayed data channel.");
            // Each early exit returns the relay channel and records a distinct reason label along
            // with the server address.
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_never_tried_disabled", turnCredentials.getSignalServerAddress());
            return dataChannel;
        }

        // Hole punching is only tried on wifi.
        if(!NetworkConnectivityHelper.isConnectedToWifi(RemoteAccessManager.getApplicationContext())){
            AxisLog.d("Not connected to wifi; will not try TCP hole punching! Using relayed data channel instead.");
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_never_tried_no_wifi", turnCredentials.getSignalServerAddress());
            return dataChannel;
        }


        // Should we try to P2P for this device?
        if (PeerToPeerUnstableHelper.isUnstable(serialNumber)) {
            AxisLog.d("Force TURN; will not try TCP hole punching! Using relayed data channel instead.");
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_never_tried_unstable", turnCredentials.getSignalServerAddress());
            return dataChannel;
        }

        // On success the relay channel is closed, which also closes the TURN control channel
        // through its link, and the direct channel (linked to the binding channel) replaces it. On
        // StunException the failure is only recorded and the relay channel is returned, so a
        // failed hole punch still yields a working connection.
        try {
            DataChannel p2PChannel = setupP2PConnection(dataChannel, serialNumber, transactionID, (ControlChannel) controlChannel, turnCredentials, cancelToken);
            closeChannelsIfExists(dataChannel);
            dataChannel = p2PChannel;
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_successful", turnCredentials.getSignalServerAddress());
        } catch (CancelException ce) {
            AxisLog.d("Cancelled, cleaning up");
            // Closing the relay channel also closes the control channel linked to it, so nothing
            // from either stage is left open.
            closeChannelsIfExists(dataChannel);
            throw ce;
        } catch (StunException e) {
            remoteAccessAnalytics.logDataChannelCreated("hole_punch_failed", turnCredentials.getSignalServerAddress());
        }

        return dataChannel;
    }

    private static ControlChannel setupControlChannel(byte[] transactionID, TurnCredentials turnCredentials, TaskCancellation cancelToken) throws CancelException, StunException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        // The variable stays null until construction, so the cleanup below can tell whether there
        // is anything to close.
        ControlChannel controlChannel = null;

        try {
            controlChannel = new ControlChannel(turnCredentials.getSignalServerAddress(), turnCredentials.getSignalServerPort());

            controlChannel.connect();

            // Order matters here. The realm and nonce must be stored on the channel before
            // sendAllocateRequest reads them, and the refresh starts only once the allocation has
            // succeeded.
            IntegrityData integrityData = sendEmptyAllocateRequest(controlChannel, turnCredentials, cancelToken);

            controlChannel.setIntegrityData(integrityData);

            sendAllocateRequest(controlChannel, transactionID, cancelToken);

            controlChannel.startRefreshControlChannel(integrityData);

        } catch (StunException se) {
            closeChannelsIfExists(controlChannel);
            throw se;
        } catch (CancelException ce) {
            closeChannelsIfExists(controlChannel);
            throw ce;
        }

        return controlChannel;
    }

    /**
     * Null entries are skipped, so callers can pass channels that were never created.
     */
    private static void closeChannelsIfExists(Channel... channels) {
        for (Channel ch : channels) {
            if (ch != null) {
                ch.close();
            }
        }
    }

    /**
     * Any exception, including one caused by a null socket, is only logged, so cleanup does not
     * replace the exception being rethrown.
     */
    private static void closeSocketIfExists(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            AxisLog.exception(e);
        }
    }

    private static DataChannel setupRelayChannel(String serialNumber, byte[] transactionID, ControlChannel controlChannel, TurnCredentials turnCredentials, TaskCancellation cancelToken) throws StunException, CancelException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        DataChannel dataChannel = null;
        try {
            // Connect asks the server for a peer connection and returns its id. Connection bind
            // then opens a second TCP connection to the server that carries that peer's data. Only
            // after that is the channel linked and wrapped in TLS.
            int connectId = sendConnectRequest(controlChannel, transactionID, turnCredentials, cancelToken);
            dataChannel = sendConnectionBindRequest(connectId, controlChannel, turnCredentials, cancelToken);
            dataChannel.setControlChannel(controlChannel);
            enableTlsOnDataChannel(dataChannel, serialNumber, cancelToken);
        } catch (CancelException ce) {
            AxisLog.d("Cancelled, cleaning up");
            // Once linked, closing the data channel also closes the control channel. Failures
            // before the link leave that cleanup to the caller.
            closeChannelsIfExists(dataChannel);
            throw ce;
        } catch (StunException se) {
            AxisLog.d("The relay data channel couldn't be established. Closing control channel.");
            closeChannelsIfExists(dataChannel);
            throw se;
        }

        return dataChannel;
    }

    private static DataChannel setupP2PConnection(DataChannel dataChannel, String serialNumber, byte[] transactionID, ControlChannel controlChannel, TurnCredentials turnCredentials, TaskCancellation cancelToken) throws StunException, CancelException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        Channel bindingChannel = null;
        try {
            // This is a separate connection to the same server, and its local port is reused for
            // the punch.
            bindingChannel = new Channel(turnCredentials.getSignalServerAddress(), turnCredentials.getSignalServerPort());
            bindingChannel.connect(true);

            // The binding response gives this host's public address as the server sees it. That
            // address is sent to the device over the relay, and the reply is the device address to
            // dial.
            TransportAddress bindingAddress = sendBindingRequest(bindingChannel, controlChannel, transactionID, cancelToken);
            TransportAddress holepunchAddress = sendMappedAddressRequest(dataChannel, bindingAddress, cancelToken);

            if (HOLE_PUNCHING_NOT_POSSIBLE_ADDRESS.equals(holepunchAddress.getHostAddress())) {
                AxisLog.d("Hole Punching skipped, device address was: " + HOLE_PUNCHING_NOT_POSSIBLE_ADDRESS);
                // The StunException makes the caller fall back to the relay channel.
                throw new StunException();
            }

            AxisLog.d("Trying Hole Punching on address: " + holepunchAddress);
            dataChannel = tcpHolePunching(bindingChannel, dataChannel, holepunchAddress, serialNumber, cancelToken);
        } catch (StunException e) {
            AxisLog.d("TCP hole punching failed.");
            // Only the binding channel is closed on failure; the relay data channel stays with the
            // caller to keep or close.
            closeChannelsIfExists(bindingChannel);
            throw e;
        } catch (CancelException ce) {
            closeChannelsIfExists(bindingChannel);
            throw ce;
        }

        return dataChannel;
    }

    private static IntegrityData sendEmptyAllocateRequest(ControlChannel controlChannel, TurnCredentials turnCredentials, TaskCancellation cancelToken) throws StunException, CancelException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }
        AxisLog.v("SendEmptyAllocateRequest");

        // The first allocate carries no credentials.
        byte[] encodedMessage = RequestHelper.createEmptyAllocateRequest();

        Response response = controlChannel.sendTurnMessage(encodedMessage);

        // A success response or the allocate error is accepted. Its realm and nonce are then
        // combined with the username and password to form the integrity data.
        if (response.isErrorResponse() && response.getMessageType() != ALLOCATE_ERROR_RESPONSE) {
            AxisLog.e(response.toString());
            throw new StunException("Wrong error with empty allocate-request!");
        } else {
            byte[] realm = ResponseHelper.parseRealmAttribute(response);
            byte[] nonce = ResponseHelper.parseNonceAttribute(response);
            return new IntegrityData(turnCredentials.getUsername(), turnCredentials.getPassword(), realm, nonce);
        }
    }

    private static void sendAllocateRequest(ControlChannel controlChannel, byte[] transactionID, TaskCancellation cancelToken) throws StunException, CancelException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("SendAllocateRequest");

        IntegrityData integrityData = controlChannel.getIntegrityData();

        // The request reuses the shared transaction id, so the connect and binding requests later
        // in the flow carry the same id.
        byte[] encodedMessage = RequestHelper.createAllocateRequest(integrityData, transactionID);

        Response response = controlChannel.sendTurnMessage(encodedMessage);

        if (response.isErrorResponse()) {
            AxisLog.e(response.toString());
            throw new StunException("Error with allocate-request!");
        }

    }

    private static int sendConnectRequest(ControlChannel controlChannel, byte[] transactionID, TurnCredentials turnCredentials, TaskCancellation cancelToken)
            throws StunException, CancelException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }
        AxisLog.v("Send Connect");

        IntegrityData integrityData = controlChannel.getIntegrityData();
        byte[] encodedMessage = RequestHelper.createConnectRequest(integrityData, turnCredentials, transactionID);

        Response response = controlChannel.sendTurnMessage(encodedMessage);

        if (response.isErrorResponse()) {
            AxisLog.e(response.toString());
            throw new StunException("Error with connect-request!");
        } else {
            List<Attribute> attributelist = response.getAttributes();
            for (Attribute attribute : attributelist) {
                AxisLog.v(attribute.getName());
            }
            // This id ties the later connection bind, sent on a new socket, to the peer connection
            // created here.
            return ResponseHelper.parseConnectionId(response);
        }
    }

    private static DataChannel sendConnectionBindRequest(int connectionId, ControlChannel controlChannel, TurnCredentials turnCredentials, TaskCancellation cancelToken)
            throws StunException, CancelException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }
        AxisLog.v("Send Connection bind");

        // This request goes over a new TCP connection to the server rather than over the control
        // channel; once bound, that connection becomes the relay data channel.
        DataChannel dataChannel = new DataChannel(turnCredentials.getSignalServerAddress(), turnCredentials.getSignalServerPort(), DataChannel.ConnectionType.TURN);

        dataChannel.connect();

        IntegrityData integrityData = controlChannel.getIntegrityData();
        byte[] encodedMessage = RequestHelper.createConnectionBindRequest(integrityData, connectionId);
        Response response = dataChannel.sendTurnMessage(encodedMessage);

        if (response.isErrorResponse()) {
            AxisLog.e(response.toString());
            // On either failure the new socket is closed here, because the caller never receives
            // the channel.
            closeChannelsIfExists(dataChannel);
            throw new StunException("Error with connection bind-request!");
        } else if (!ResponseHelper.containsMessageIntegrity(response)) {
            String errorMessage = "ConnectionBind-request did not get a MessageIntegrity-response!";
            AxisLog.e(errorMessage);
            closeChannelsIfExists(dataChannel);
            throw new StunException(errorMessage);
        }

        return dataChannel;
    }

    private static TransportAddress sendBindingRequest(Channel bindingChannel, ControlChannel controlChannel,
                                                       byte[] transactionID, TaskCancellation cancelToken)
            throws StunException, CancelException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }
        AxisLog.v ("SendBindingRequest");

        IntegrityData integrityData = controlChannel.getIntegrityData();

        byte[] bindingRequestBytes = RequestHelper.createBindingRequest(integrityData, transactionID);
        Response bindingResponse = bindingChannel.sendTurnMessage(bindingRequestBytes);

        if (bindingResponse.isErrorResponse()) {
            AxisLog.e(bindingResponse.toString());
            throw new StunException("Error with binding-request!");
        } else {
            // The address parsing takes the same transaction id that was used in the request.
            return ResponseHelper.parseXorMappedAddress(bindingResponse, transactionID);
        }
    }

    private static TransportAddress sendMappedAddressRequest(DataChannel dataChannel, TransportAddress bindingAddress, TaskCancellation cancelToken)
            throws StunException, CancelException {

        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        AxisLog.v("sendMappedAddressRequest");

        byte[] request = DataChannelMessageHelper.createExchangePublicAddressMessage(4, bindingAddress.getAddressBytes(), bindingAddress.getPort());

        byte[] acapMappedAddressResponse = dataChannel.sendAcapMessage(request);

        // A null reply from the device counts as a failure.
        if (acapMappedAddressResponse == null) {
            throw new StunException("Error with sending mapped address-request!");
        }

        return ResponseHelper.parseMappedAddress(acapMappedAddressResponse);

    }

    private static DataChannel tcpHolePunching(Channel bindingChannel, DataChannel dataChannel, TransportAddress cameraAddress, String serialNumber, TaskCancellation cancelToken)
            throws CancelException, StunException {
        if (cancelToken.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        Socket connectSocket = new Socket();
        DataChannel p2PChannel = null;

        try {
            // Binding to the binding channel's local port with address reuse makes the outgoing
            // connection leave from the port whose public mapping the server reported.
            connectSocket.setReuseAddress(true);
            connectSocket.bind(new InetSocketAddress(bindingChannel.socket.getLocalPort()));
            AxisLog.v("P2P-socket timeout set to: " + HOLE_PUNCHING_TIMEOUT_MILLIS + " ms.");
            // The connect waits at most 4000 ms; a timeout or refusal falls into the generic catch
            // and becomes a StunException.
            connectSocket.connect(new InetSocketAddress(cameraAddress.getAddress().getHostAddress(), cameraAddress.getPort()), HOLE_PUNCHING_TIMEOUT_MILLIS);

            AxisLog.d("P2P-connection success! Hole punching worked.");

            // TLS is set up on the raw socket before the channel is built, pinned to the device
            // fingerprint just as on the relay path.
            Socket sslSocket = enableTlsOnSocket(connectSocket, serialNumber, cancelToken);

            // Use a temporary timeout while the channel is set up, then restore the original one
            int socketTimeout = sslSocket.getSoTimeout();
            sslSocket.setSoTimeout(SSL_HANDSHAKE_TIMEOUT_MILLIS);

            p2PChannel = new DataChannel(sslSocket, DataChannel.ConnectionType.P2P);
            sslSocket.setSoTimeout(socketTimeout);

            // The binding channel becomes this channel's linked channel, so closing the direct
            // channel also closes it.
            p2PChannel.setControlChannel(bindingChannel);

            return p2PChannel;
        } catch (CancelException ce) {
            closeSocketIfExists(connectSocket);
            throw ce;
        } catch (Exception e) {
            AxisLog.d("P2P failed to connect " + cameraAddress.getAddress().getHostAddress() + ":" + cameraAddress.getPort() + ". Using relayed data channel instead.");
            closeChannelsIfExists(p2PChannel);
            closeSocketIfExists(connectSocket);
            AxisLog.exception(e);
            throw new StunException("P2P failed to connect.");
        }

    }

    private static void enableTlsOnDataChannel(DataChannel dataChannel, String serialNumber, TaskCancellation taskCancellation) throws StunException, CancelException {

        if (taskCancellation.isCancelled()) {
            AxisLog.d("cancelled");
            throw new CancelException();
        }

        Socket acapSocket = dataChannel.getSocket();
        // The relay socket is replaced by its TLS-wrapped counterpart, and setTlsSocket also gives
        // that socket a 30 s read timeout.
        Socket sslSocket = enableTlsOnSocket(acapSocket, serialNumber, taskCancellation);

        dataChannel.setTlsSocket(sslSocket);
    }

    private static Socket enableTlsOnSocket(Socket socket, String serialNumber, TaskCancellation taskCancellation) throws StunException, CancelException {
        String fingerprint = RemoteAccessManager.getCertificateManager().getDeviceFingerprint(serialNumber);

        // A device without a stored fingerprint cannot be verified, so the TLS step fails before
        // any handshake begins.
        if (fingerprint == null) {
            throw new StunException("Device fingerprint not found for serial number: " + serialNumber);
        }

        // The trust manager is built from the fingerprint, and the handshake can be cancelled
        // through the token.
        SocketTlsEnabler socketTlsEnabler = new SocketTlsEnabler(new AxisRemoteAccessTrustManager(fingerprint));
        return socketTlsEnabler.enableTlsOnSocket(socket, taskCancellation);
    }
}
