// Stand-in for the cloud's TURN relay: TURN over TCP on loopback (RFC 5766 Allocate/Refresh with long-term credentials, RFC 6062 Connect/ConnectionBind, STUN Binding), relaying bytes to peers.
package com.dortedex.stubs.cloud;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class TurnRelay implements Closeable {

    private static final String REALM = "relay.stand-in";
    private static final int TCP = 6;
    private static final int DEFAULT_LIFETIME_SECONDS = 600;
    private static final int PEER_CONNECT_TIMEOUT_MILLIS = 5000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> nonces = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Peer connections made by Connect, waiting for their ConnectionBind. */
    private final Map<Integer, PendingConnection> pending = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private final AtomicInteger allocations = new AtomicInteger();
    private final AtomicInteger relayedConnections = new AtomicInteger();

    /** Listens on an ephemeral loopback port. */
    public TurnRelay start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(this::acceptLoop, "TurnRelay-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Long-term credentials the relay accepts (the cloud hands them out with GetDeviceSignalChannel). */
    public void addUser(String username, String password) {
        passwords.put(username, password);
    }

    /** Allocations that are live now. */
    public int getAllocationCount() {
        return allocations.get();
    }

    /** Client connections bound to a peer so far. */
    public int getRelayedConnectionCount() {
        return relayedConnections.get();
    }

    @Override
    public void close() {
        closeQuietly(serverSocket);
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        for (PendingConnection connection : pending.values()) {
            closeQuietly(connection.peer);
        }
        pending.clear();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread thread = new Thread(() -> serve(socket), "TurnRelay-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client TCP connection: a control connection, a data connection until bound, or a Binding probe. */
    private void serve(Socket socket) {
        Allocation allocation = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            StunMessage request;
            while ((request = StunMessage.read(in)) != null) {
                if (request.messageClass() != StunMessage.REQUEST) {
                    continue;
                }
                if (request.method() == StunMessage.BINDING) {
                    StunMessage response = response(request, StunMessage.SUCCESS)
                            .putXorAddress(StunMessage.XOR_MAPPED_ADDRESS, (InetSocketAddress) socket.getRemoteSocketAddress());
                    send(out, response, null);
                    continue;
                }
                Credential credential = authenticate(request, out);
                if (credential == null) {
                    continue;
                }
                switch (request.method()) {
                    case StunMessage.ALLOCATE:
                        allocation = allocate(request, out, socket, credential, allocation);
                        break;
                    case StunMessage.REFRESH:
                        allocation = refresh(request, out, credential, allocation);
                        break;
                    case StunMessage.CONNECT:
                        connect(request, out, credential, allocation);
                        break;
                    case StunMessage.CONNECTION_BIND:
                        PendingConnection connection = bind(request, out, credential, allocation);
                        if (connection != null) {
                            relay(socket, connection);
                            return;
                        }
                        break;
                    default:
                        // Every method other than Binding, Allocate, Refresh, Connect and
                        // ConnectionBind gets 400 here, CreatePermission included, whereas a TURN
                        // server under RFC 5766 serves CreatePermission.
                        send(out, response(request, StunMessage.ERROR).putError(400, "Bad Request"), credential.key);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            // The client went away or sent something that is not STUN: drop the connection.
        } finally {
            if (allocation != null) {
                allocation.delete();
            }
            sockets.remove(socket);
            closeQuietly(socket);
        }
    }

    /**
     * Long-term credential check (RFC 5389 section 10.2): a request without MESSAGE-INTEGRITY gets
     * 401 with a realm and a fresh nonce; an unknown nonce gets 438; an unknown user or a wrong
     * integrity gets 401. Returns null when an error was sent.
     */
    private Credential authenticate(StunMessage request, OutputStream out) throws IOException, GeneralSecurityException {
        String username = request.getText(StunMessage.USERNAME);
        String realm = request.getText(StunMessage.REALM);
        String nonce = request.getText(StunMessage.NONCE);
        if (request.get(StunMessage.MESSAGE_INTEGRITY) == null || username == null || realm == null || nonce == null) {
            send(out, challenge(request, 401, "Unauthorized"), null);
            return null;
        }
        if (!nonces.contains(nonce) || !REALM.equals(realm)) {
            send(out, challenge(request, 438, "Stale Nonce"), null);
            return null;
        }
        String password = passwords.get(username);
        byte[] key = password == null ? null : StunMessage.longTermKey(username, REALM, password);
        if (key == null || !request.hasValidIntegrity(key)) {
            send(out, challenge(request, 401, "Unauthorized"), null);
            return null;
        }
        return new Credential(username, key);
    }

    private StunMessage challenge(StunMessage request, int code, String reason) {
        String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        nonces.add(nonce);
        return response(request, StunMessage.ERROR).putError(code, reason)
                .putText(StunMessage.REALM, REALM).putText(StunMessage.NONCE, nonce);
    }

    private Allocation allocate(StunMessage request, OutputStream out, Socket socket, Credential credential,
                                Allocation current) throws IOException, GeneralSecurityException {
        if (current != null) {
            send(out, response(request, StunMessage.ERROR).putError(437, "Allocation Mismatch"), credential.key);
            return current;
        }
        byte[] transport = request.get(StunMessage.REQUESTED_TRANSPORT);
        // Only TCP allocations are granted, so a request for UDP gets 442 here, whereas a standard
        // TURN server also relays UDP.
        if (transport == null || (transport[0] & 0xFF) != TCP) {
            send(out, response(request, StunMessage.ERROR).putError(442, "Unsupported Transport Protocol"), credential.key);
            return null;
        }
        // The LIFETIME sent back is only reported: no timer ever deletes the allocation, which
        // ends only when its control connection closes, on a Refresh of 0, or on close(). Under
        // RFC 5766 an allocation that is not refreshed expires when its lifetime runs out.
        Allocation allocation = new Allocation(credential.username);
        // The relayed address is where peers would reach this client; peers here are only
        // reached through Connect, so the relay's own address is reported.
        StunMessage response = response(request, StunMessage.SUCCESS)
                .putXorAddress(StunMessage.XOR_RELAYED_ADDRESS, (InetSocketAddress) serverSocket.getLocalSocketAddress())
                .putInt(StunMessage.LIFETIME, DEFAULT_LIFETIME_SECONDS)
                .putXorAddress(StunMessage.XOR_MAPPED_ADDRESS, (InetSocketAddress) socket.getRemoteSocketAddress());
        send(out, response, credential.key);
        return allocation;
    }

    private Allocation refresh(StunMessage request, OutputStream out, Credential credential, Allocation allocation)
            throws IOException, GeneralSecurityException {
        if (allocation == null) {
            send(out, response(request, StunMessage.ERROR).putError(437, "Allocation Mismatch"), credential.key);
            return null;
        }
        Integer lifetime = request.getInt(StunMessage.LIFETIME);
        // The client's lifetime is capped at 3600 seconds, and a request with no LIFETIME gets the
        // 600 second default; the value sets no expiry.
        int granted = lifetime == null ? DEFAULT_LIFETIME_SECONDS : Math.min(lifetime, 3600);
        send(out, response(request, StunMessage.SUCCESS).putInt(StunMessage.LIFETIME, granted), credential.key);
        if (granted == 0) {
            allocation.delete();
            return null;
        }
        return allocation;
    }

    private void connect(StunMessage request, OutputStream out, Credential credential, Allocation allocation)
            throws IOException, GeneralSecurityException {
        if (allocation == null) {
            send(out, response(request, StunMessage.ERROR).putError(437, "Allocation Mismatch"), credential.key);
            return;
        }
        InetSocketAddress peerAddress = request.getXorAddress(StunMessage.XOR_PEER_ADDRESS);
        if (peerAddress == null) {
            send(out, response(request, StunMessage.ERROR).putError(400, "Bad Request"), credential.key);
            return;
        }
        // A second Connect to the same peer address opens one more peer socket and gets its own
        // connection id here, whereas RFC 6062 answers 446 when a connection to that peer already
        // exists.
        Socket peer = new Socket();
        try {
            peer.connect(peerAddress, PEER_CONNECT_TIMEOUT_MILLIS);
        } catch (IOException e) {
            closeQuietly(peer);
            send(out, response(request, StunMessage.ERROR).putError(447, "Connection Timeout or Failure"), credential.key);
            return;
        }
        int connectionId = random.nextInt() & 0x7FFFFFFF;
        PendingConnection connection = new PendingConnection(peer, allocation);
        // The peer socket stays in pending until a ConnectionBind takes it, its allocation is
        // deleted, or close() runs. RFC 6062 instead has the server close a peer connection that
        // gets no ConnectionBind within 30 seconds.
        pending.put(connectionId, connection);
        allocation.peers.add(peer);
        send(out, response(request, StunMessage.SUCCESS).putInt(StunMessage.CONNECTION_ID, connectionId), credential.key);
    }

    private PendingConnection bind(StunMessage request, OutputStream out, Credential credential, Allocation allocation)
            throws IOException, GeneralSecurityException {
        Integer connectionId = request.getInt(StunMessage.CONNECTION_ID);
        PendingConnection connection = connectionId == null ? null : pending.get(connectionId);
        if (allocation != null || connection == null
                || !connection.allocation.username.equals(credential.username)) {
            send(out, response(request, StunMessage.ERROR).putError(400, "Bad Request"), credential.key);
            return null;
        }
        pending.remove(connectionId);
        send(out, response(request, StunMessage.SUCCESS), credential.key);
        return connection;
    }

    /** From here on the client connection carries raw bytes to and from the peer. */
    private void relay(Socket client, PendingConnection connection) throws IOException {
        relayedConnections.incrementAndGet();
        connection.allocation.peers.add(client);
        Socket peer = connection.peer;
        Thread toClient = new Thread(() -> pipe(peer, client), "TurnRelay-peer-to-client");
        toClient.setDaemon(true);
        toClient.start();
        pipe(client, peer);
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException e) {
            // Either side closed.
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static StunMessage response(StunMessage request, int messageClass) {
        return new StunMessage(request.method() | messageClass, request.transactionId);
    }

    /** One write per message: the client reads a whole response with a single read. */
    private static void send(OutputStream out, StunMessage message, byte[] key) throws IOException, GeneralSecurityException {
        out.write(message.encode(key));
        out.flush();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }

    private static final class Credential {
        final String username;
        final byte[] key;

        Credential(String username, byte[] key) {
            this.username = username;
            this.key = key;
        }
    }

    private final class Allocation {
        final String username;
        /** Peer and bound client connections; they end with the allocation. */
        final List<Socket> peers = new CopyOnWriteArrayList<>();
        private boolean deleted;

        Allocation(String username) {
            this.username = username;
            allocations.incrementAndGet();
        }

        synchronized void delete() {
            if (deleted) {
                return;
            }
            deleted = true;
            allocations.decrementAndGet();
            for (Socket socket : peers) {
                closeQuietly(socket);
            }
            pending.values().removeIf(connection -> connection.allocation == this);
        }
    }

    private static final class PendingConnection {
        final Socket peer;
        final Allocation allocation;

        PendingConnection(Socket peer, Allocation allocation) {
            this.peer = peer;
            this.allocation = allocation;
        }
    }
}
