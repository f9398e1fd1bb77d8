/*
 * Serves one accepted local socket: it reads and checks the request header, then opens a data
 * channel through RemoteAccessClient and relays bytes over it. run() parses the header for the
 * serial number, request id and secret, hooks itself into the LocalProxy cancellation for that
 * request id, and starts an asynchronous connect with itself as the IceConnectionListener.
 * onDataChannelConnected starts ForwardToAcapThread and, unless the request is a one-way tunnel
 * POST, ForwardFromAcapThread, which calls close() when its side ends. Outside cancellation,
 * connect errors and header failures all end by closing the client socket.
 */
package com.dortedex.lib.remoteaccess.proxy;

import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.interfaces.IceConnectionListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.internal.proxy.ProxyQueryParameters;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.lib.remoteaccess.turn.RemoteAccessClient;
import com.dortedex.lib.security.crypto.CryptoHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Acts both as the cancel listener registered with the request's TaskCancellation and as the
 * listener for the asynchronous connect.
 */
class ClientThread extends Thread implements TaskCancellation.OnCancelListener, IceConnectionListener {

    /**
     * Looked up lowercased in the parsed header map, and under this exact name as a query
     * parameter, by isRtspRequest.
     */
    private static final String PARAM_ACCEPT_KEY = "Accept";

    /**
     * Closing it is how every failure and cancellation path ends this client; it also makes
     * blocked reads in the forwarding threads fail.
     */
    private final Socket clientSocket;
    /**
     * Created in run() only after the header checks and the cancellation hook succeed; close()
     * relies on it being set.
     */
    private RemoteAccessClient remoteAccessClient;
    /**
     * Request target parsed from the first header line; passed to every DataChannelListener on
     * connect and disconnect.
     */
    private Uri uri;
    /**
     * Kept from onDataChannelConnected so that close() and the disconnect notice can read its id
     * and connection type.
     */
    private DataChannel dataChannel;
    /**
     * Starts empty and is replaced in validateHeaderInformation; getSerialNumber never returns
     * null, so the connect always gets a value.
     */
    private String serialNumber = "";
    /**
     * Owned by this client and handed to RemoteAccessClient; once it is cancelled,
     * onDataChannelConnected ignores a late channel.
     */
    private final TaskCancellation iceCancellation = new TaskCancellation();
    /**
     * Decides whether ForwardFromAcapThread is started; set for every request in
     * validateHeaderInformation.
     */
    private boolean shouldReadFromAcap = true;
    /**
     * Replays the already consumed header ahead of the rest of the socket input, so the forwarded
     * bytes match what the client sent.
     */
    private InputStream clientIn;
    private BufferedOutputStream clientOut;
    /**
     * Key into LocalProxy.getCancellation; parsed from a header field or the query in
     * validateHeaderInformation.
     */
    private long requestId;

    /**
     * Constructor of the client thread.
     *
     * @param socket <code>Socket</code>
     */
    public ClientThread(Socket socket) {
        this.clientSocket = socket;
    }

    @Override
    public void onCancel() {
        // The work runs on a separate thread because TaskCancellation.cancel() calls this while
        // holding its lock, and cancelling ICE and closing the socket inline would keep that
        // caller waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AxisLog.v("Starting ice cancellation.");

                // cancel ice negotiation
                iceCancellation.cancel();

                // close client socket
                AxisLog.v("Cancelled - Closing client socket");
                // Closing the socket makes blocked reads on the client input fail, which ends the
                // forwarding loops.
                closeClientSocket();
            }
        }).start();
    }

    @Override
    public void run() {
        try {
            // The same id appears in both forwarding threads' names through getThreadId.
            setName("ClientThread-" + getId());
            clientSocket.setKeepAlive(true);

            // Must come first: it sets requestId, serialNumber and uri, which the cancellation
            // lookup and the connect below need; any bad header throws here.
            clientIn = validateHeaderInformation(new BufferedInputStream(clientSocket.getInputStream()));
            clientOut = new BufferedOutputStream(clientSocket.getOutputStream());

            // null means LocalProxy holds no cancellation for this id; the connect then proceeds
            // with no outside way to cancel it.
            TaskCancellation clientCancellation = LocalProxy.getCancellation(requestId);
            if (clientCancellation != null) {
                // addListener fires onCancel at once if the request is already cancelled, which
                // closes the socket; the check below then skips the connect.
                clientCancellation.addListener(this);

                if (clientCancellation.isCancelled()) {
                    return;
                }
            } else {
                AxisLog.e("clientCancellation is null.");
            }

            // The connect reports back through onDataChannelConnected or onError on this object.
            remoteAccessClient = new RemoteAccessClient(iceCancellation);
            remoteAccessClient.connectToAsync(serialNumber, this);
        } catch (Exception e) {
            // Catches header parse errors, a missing serial number or request id, a wrong secret
            // and socket setup failures.
            AxisLog.exceptionWithStackTrace(e);

            closeClientSocket();

            // Stops any connect already started, so a channel it delivers later is dropped by
            // onDataChannelConnected.
            if (!iceCancellation.isCancelled()) {
                iceCancellation.cancel();
            }
        }
    }

    @Override
    public void onDataChannelConnected(DataChannel dataChannel) {
        // A channel arriving after cancellation is dropped without forwarding or closing anything.
        if (iceCancellation.isCancelled()) {
            return;
        }

        // A null channel is how a failed connect is reported here.
        if (dataChannel != null) {
            this.dataChannel = dataChannel;
            // Listeners hear of the connection before any bytes are relayed.
            notifyDataChannelConnected(dataChannel);
            // get the pipes. the connections.
            InputStream serverIn = new BufferedInputStream(dataChannel.getDataInputStream());

            BufferedOutputStream serverOut = new BufferedOutputStream(dataChannel.getDataOutputStream());

            // Uses the header-replaying clientIn, so the request header is the first thing sent
            // over the channel.
            setupForwarding(clientIn, clientOut, serverIn, serverOut);

        } else {
            AxisLog.d("Connection to acap failed for some reason. Close the client socket.");
            closeClientSocket();
        }
    }

    @Override
    public void onError() {
        // Connect failure only closes the client socket.
        closeClientSocket();
    }

    /**
     * Synchronized because forwarding threads call it from their own threads. Status: forceClose
     * gives BROKEN whatever dirty is; otherwise dirty=true gives DIRTY and dirty=false gives OK.
     * Listeners are told first, then the client socket closes, then the status goes to
     * remoteAccessClient.close.
     */
    public synchronized void close(ForwardingThread thread, boolean dirty, boolean forceClose) {
        AxisLog.v("Close from: " + thread.getName() + ", dirty: " + dirty + ", force:" + forceClose +
            dataChannel.getFormattedId());
        DataChannel.Status status;
        if (dirty) {
            status = DataChannel.Status.DIRTY;
        } else {
            status = DataChannel.Status.OK;
        }
        if (forceClose) {
            status = DataChannel.Status.BROKEN;
            AxisLog.d("Closing client socket since close was forced from ForwardFromAcapThread (bad header read)");
        }
        notifyDataChannelDisconnected();
        AxisLog.v("Closing remoteAccessClient");
        closeClientSocket();
        remoteAccessClient.close(status);
    }

    /**
     * Reads up to and including the first CRLF CRLF, or to end of stream, takes serial number,
     * request id and secret from header fields or else from query parameters, and throws if any of
     * them is missing or wrong.
     */
    protected InputStream validateHeaderInformation(InputStream inputStream) throws Exception {

        String headerDelimiter = "\r\n\r\n";
        StringBuilder header = new StringBuilder();

        int read;
        // One byte at a time, so nothing past the header is taken from the stream and the returned
        // stream continues exactly where the body begins.
        while (header.indexOf(headerDelimiter) == -1 && (read = inputStream.read()) > -1) {
            header.append((char) read);
        }

        String headerString = header.toString();
        // Lines split on LF keep their trailing CR; trim() in parseHeaderFields removes it, and
        // the request line's CR stays with the protocol token.
        Scanner scanner = new Scanner(headerString).useDelimiter("\\n");
        String requestField = scanner.next();
        final HashMap<String, String> headerMap = parseHeaderFields(scanner);
        // Second token of the request line, e.g. /live?id=7 from GET /live?id=7 HTTP/1.1; a
        // request line without a space throws ArrayIndexOutOfBoundsException, which ends run().
        uri = Uri.parse(requestField.split(" ")[1]);
        serialNumber = getSerialNumber(uri, headerMap);
        requestId = getRequestId(uri, headerMap);
        // Runs after the serial number is known, since the expected value is derived from it.
        verifySecret(uri, headerMap, serialNumber);

        // Only the RTSP tunnel's POST, whose body is the tunnel type, can run one-way: if its
        // Accept value is not the tunnel type too, nothing is read back from the device.
        if (headerString.startsWith("POST")) {
            // Example: a POST with content-type application/x-rtsp-tunnelled and Accept text/plain
            // gives false; the same POST without Accept gives true, because isRtspRequest treats a
            // missing Accept as a match.
            shouldReadFromAcap = isRtspRequest(uri, headerMap)
                    || !"application/x-rtsp-tunnelled".equals(headerMap.get("content-type"));
        } else {
            shouldReadFromAcap = true;
        }

        AxisLog.d("Serial number: " + serialNumber + " is using ICE.");
        // ISO-8859-1 maps each char back to the byte it was read from.
        return new SequenceInputStream(Collections.enumeration(Arrays.asList(
            new ByteArrayInputStream(headerString.getBytes(StandardCharsets.ISO_8859_1)),
            inputStream
        )));
    }

    /**
     * Called once per connect, before forwarding starts; the listeners come from LocalProxy's
     * shared list.
     */
    private void notifyDataChannelConnected(DataChannel dataChannel) {
        for (LocalProxy.DataChannelListener listener : LocalProxy.getDataChannelListeners()) {
            listener.onDataChannelConnected(dataChannel.getConnectionType(), uri);
            AxisLog.v("Data channel connected. Type: " + dataChannel.getConnectionType());
        }
    }

    /**
     * Reached only through close(), after dataChannel has been set.
     */
    private void notifyDataChannelDisconnected() {
        for (LocalProxy.DataChannelListener listener : LocalProxy.getDataChannelListeners()) {
            listener.onDataChannelDisconnected(uri);
            AxisLog.v("Data channel disconnected. Type: " + dataChannel.getConnectionType());
        }
    }

    /**
     * Reached from several paths; Socket.close() on an already closed socket has no effect, so
     * repeated calls only log.
     */
    private void closeClientSocket() {
        AxisLog.v("Closing clientSocket");
        try {
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (IOException e) {
            AxisLog.exception(e);
        }
    }

    /**
     * A header value wins over the query parameter; the header key is looked up lowercased because
     * parseHeaderFields lowercases keys, while the query lookup uses the exact name.
     */
    private String getSerialNumber(final Uri uri, final HashMap<String, String> headerMap) {
        String localSerialNumber = headerMap.get(ProxyQueryParameters.PARAM_SERIAL_KEY.toLowerCase());
        if (localSerialNumber == null) {
            localSerialNumber = uri.getQueryParameter(ProxyQueryParameters.PARAM_SERIAL_KEY);
        }
        if (localSerialNumber == null) {
            throw new IllegalArgumentException("No serial number provided with request.");
        }
        return localSerialNumber;
    }

    /**
     * Same lookup order as getSerialNumber; a non-numeric value makes Long.parseLong throw
     * NumberFormatException, which run() catches.
     */
    private long getRequestId(final Uri uri, final HashMap<String, String> headerMap) {
        String requestIdString = headerMap.get(ProxyQueryParameters.PARAM_REQUEST_ID_KEY.toLowerCase());
        if (requestIdString == null) {
            requestIdString = uri.getQueryParameter(ProxyQueryParameters.PARAM_REQUEST_ID_KEY);
        }
        if (requestIdString == null) {
            throw new IllegalArgumentException("No request id provided with request");
        }
        return Long.parseLong(requestIdString);
    }

    /**
     * Returns true when Accept is absent from both the header and the query, or when it equals the
     * tunnel type exactly, case included.
     */
    private boolean isRtspRequest(final Uri uri, final HashMap<String, String> headerMap) {
        String actionString = headerMap.get(PARAM_ACCEPT_KEY.toLowerCase());
        if (actionString == null) {
            actionString = uri.getQueryParameter(PARAM_ACCEPT_KEY);
        }
        if (actionString == null) {
            return true;
        }
        return actionString.equals("application/x-rtsp-tunnelled");
    }

    /**
     * The expected value is CryptoHelper.hash of the serial number with LocalProxy.salt; a missing
     * secret fails the equals check and throws just like a wrong one.
     */
    private void verifySecret(Uri uri, Map<String, String> headerMap, String serial) throws Exception {
        String secret = headerMap.get(ProxyQueryParameters.PARAM_SECRET_KEY.toLowerCase());
        if (secret == null) {
            secret = uri.getQueryParameter(ProxyQueryParameters.PARAM_SECRET_KEY);
        }
        String computedSecret = CryptoHelper.hash(serial, LocalProxy.salt);
        if (!computedSecret.equals(secret)) {
            throw new Exception("Abort, secret param value is not correct.");
        }
    }

    /**
     * Reads lines until the first empty one; keys are trimmed and lowercased and values trimmed.
     * The split stops at the first colon, so Host: a:80 keeps the value a:80; a later duplicate
     * replaces an earlier one, and a line without a colon throws ArrayIndexOutOfBoundsException.
     */
    private HashMap<String, String> parseHeaderFields(Scanner scanner) {
        HashMap<String, String> map = new HashMap<>();
        while (scanner.hasNext()) {
            String field = scanner.next().trim();
            if (field.isEmpty()) {
                break;
            }
            String[] splits = field.split(":", 2);
            map.put(splits[0].toLowerCase().trim(), splits[1].trim());
        }
        return map;
    }

    /**
     * Both forwarding threads take this ClientThread as parent and share the same dataChannel id
     * in their names.
     */
    private void setupForwarding(InputStream clientIn, OutputStream clientOut, InputStream serverIn,
                                 OutputStream serverOut) {
        final ForwardToAcapThread toAcapForward = new ForwardToAcapThread(this, clientIn, serverOut, dataChannel);
        String forwardThreadName = "FORWARD TO ACAP THREAD NOT USED";
        // For the tunnel's one-way POST no device-to-client thread is started, so response bytes
        // are never copied to the client.
        if (shouldReadFromAcap) {
            final ForwardFromAcapThread fromAcapForward = new ForwardFromAcapThread(this, serverIn, clientOut,
                    dataChannel);
            forwardThreadName = fromAcapForward.getName();
            fromAcapForward.start();
        }
        toAcapForward.start();
        try {
            // getInetAddress() returns null on an unconnected socket, hence the
            // NullPointerException catch around this logging-only block.
            String clientAddress = clientSocket.getInetAddress().getHostAddress();
            int port = clientSocket.getPort();
            AxisLog.v("TCP Forwarding " + clientAddress + ":" + port + "<--> ...( " +
                    toAcapForward.getName() + "<--->" + forwardThreadName + ")");
        } catch (NullPointerException e) {
            AxisLog.e("Got nullpointer when logging.");
        }
    }
}
