package com.dortedex.lib.multiview.stream;

/**
 * Tells how a stream reaches the device, for analytics and the connection debug colors.
 */
public interface ConnectionInfo {

    StreamType getStreamType(StreamInfo streamInfo);

    enum StreamType {
        /** Peer to peer through the remote access service. */
        P2P,
        /** Relayed through a TURN server. */
        TURN,
        /** On the local network. */
        LOCAL,
        /** On the local network while the remote service is unreachable. */
        OFFLINE_LOCAL,
        OTHER
    }
}
