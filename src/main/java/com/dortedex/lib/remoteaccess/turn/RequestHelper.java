/*
 * Builds the TURN requests this package sends, as encoded STUN byte arrays: unauthenticated and
 * signed Allocate, Refresh, Connect, ConnectionBind and Binding. Every builder sets a transaction
 * ID and the SOFTWARE attribute. Signed builders add the long-term credential attributes from
 * IntegrityData and are then encoded through a local routine that computes MESSAGE-INTEGRITY with
 * the key derived from username, realm and password. Each overload without a transaction ID draws
 * a fresh random one; callers that must match a response pass their own.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;

import java.security.SecureRandom;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.AttributeFactory;
import org.ice4j.attribute.MessageIntegrityAttribute;
import org.ice4j.attribute.RequestedTransportAttribute;
import org.ice4j.attribute.SoftwareAttribute;
import org.ice4j.message.MessageFactory;
import org.ice4j.message.Request;
import org.ice4j.security.LongTermCredential;
import org.ice4j.security.LongTermCredentialSession;
import org.ice4j.stack.StunStack;

/**
 * Wrapper class for easier access to stun requests
 */
public class RequestHelper {

    private static final String SOFTWARE_ATTRIBUTE = "Axis Camera Companion (Android) v1337.0";
    /**
     * STUN transaction IDs are 96 bits, so twelve random bytes fill one exactly.
     */
    private static final int TRANSACTION_ID_LENGTH = 12;
    private static final SecureRandom TRANSACTION_ID_GENERATOR = new SecureRandom();

    /**
     * Carries no credential attributes and is encoded without a key, so it can be sent before any
     * realm or nonce is known.
     */
    public static byte[] createEmptyAllocateRequest(byte[] transactionID) throws StunException {
        Request request = MessageFactory.createAllocateRequest();
        setDefaultAttributes(request, transactionID);
        // 6 is the TCP protocol number
        RequestedTransportAttribute reqTransAttr = AttributeFactory
                .createRequestedTransportAttribute((byte) 6);
        request.putAttribute(reqTransAttr);

        return request.encode(null);
    }

    public static byte[] createEmptyAllocateRequest() throws StunException {
        return createEmptyAllocateRequest(createTransactionID());
    }

    public static byte[] createAllocateRequest(IntegrityData integrityData,
                                               byte[] transactionID) throws StunException {
        Request request = MessageFactory.createAllocateRequest();
        setDefaultAttributes(request, transactionID);
        RequestedTransportAttribute reqTransAttr = AttributeFactory
                .createRequestedTransportAttribute((byte) 6);
        request.putAttribute(reqTransAttr);
        setMessageIntegrity(request, integrityData);
        // The key is derived from the same IntegrityData whose USERNAME, REALM and NONCE were just
        // added, so the signature matches those attributes.
        return encode(request, getLocalKey(integrityData));
    }

    public static byte[] createAllocateRequest(IntegrityData integrityData) throws StunException {
        return createAllocateRequest(integrityData, createTransactionID());
    }

    public static byte[] createRefreshRequest(IntegrityData integrityData,
                                              byte[] transactionID) throws StunException {
        Request request = MessageFactory.createRefreshRequest();
        setDefaultAttributes(request, transactionID);
        setMessageIntegrity(request, integrityData);
        return encode(request, getLocalKey(integrityData));
    }

    public static byte[] createRefreshRequest(IntegrityData integrityData) throws StunException {
        return createRefreshRequest(integrityData, createTransactionID());
    }

    public static byte[] createConnectRequest(IntegrityData integrityData,
                                              TurnCredentials turnCredentials,
                                              byte[] previousTransactionID,
                                              byte[] transactionID) throws StunException {

        // A fresh allocate request serves only to carry previousTransactionID into
        // createConnectRequest; no other field of it is set.
        Request previousRequest = MessageFactory.createAllocateRequest();
        previousRequest.setTransactionID(previousTransactionID);
        Request request = MessageFactory.createConnectRequest(
                new TransportAddress(turnCredentials.getDeviceSignalChannelAddress(),
                turnCredentials.getDeviceSignalChannelport(),
                Transport.TCP), previousRequest);
        setDefaultAttributes(request, transactionID);
        setMessageIntegrity(request, integrityData);

        return encode(request, getLocalKey(integrityData));
    }

    public static byte[] createConnectRequest(IntegrityData integrityData,
                                              TurnCredentials turnCredentials,
                                              byte[] previousTransactionID) throws StunException {

        return createConnectRequest(integrityData, turnCredentials, previousTransactionID,
                createTransactionID());
    }

    public static byte[] createConnectionBindRequest(IntegrityData integrityData,
                                                     int connectionIdValue, byte[] transactionID)
            throws StunException {

        Request request = MessageFactory.createConnectionBindRequest(connectionIdValue);
        setDefaultAttributes(request, transactionID);
        setMessageIntegrity(request, integrityData);

        return encode(request, getLocalKey(integrityData));
    }

    public static byte[] createConnectionBindRequest(IntegrityData integrityData, int
            connectionIdValue) throws StunException {
        return createConnectionBindRequest(integrityData, connectionIdValue, createTransactionID());
    }

    public static byte[] createBindingRequest(IntegrityData integrityData, byte[] transactionID)
            throws StunException {
        // No credential attributes are added here, so encode finds no MESSAGE-INTEGRITY attribute
        // and the derived key is never used.
        Request request = MessageFactory.createBindingRequest();
        setDefaultAttributes(request, transactionID);
        return encode(request, getLocalKey(integrityData));
    }

    public static byte[] createTransactionID() {
        byte[] transactionID = new byte[TRANSACTION_ID_LENGTH];
        TRANSACTION_ID_GENERATOR.nextBytes(transactionID);
        return transactionID;
    }

    /**
     * The long-term key depends only on username, realm and password; the nonce plays no part, so
     * one key covers every nonce the server hands out.
     */
    private static byte[] getLocalKey(IntegrityData integrityData) {
        LongTermCredential termCred = new LongTermCredential(integrityData.getUsername(),
                integrityData.getPassword());
        LongTermCredentialSession credSession = new LongTermCredentialSession(termCred,
                integrityData.getRealm());
        return credSession.getLocalKey(integrityData.getUsername());
    }

    /**
     * ice4j takes the MESSAGE-INTEGRITY key from a StunStack's credentials; here the attribute is
     * computed with the long-term key given.
     */
    private static byte[] encode(Request request, final byte[] key) {
        // Replaces the MESSAGE-INTEGRITY attribute added by setMessageIntegrity with one whose
        // encode ignores the StunStack and computes HMAC-SHA1 over the given message bytes with
        // the supplied key. Because of this, request.encode can be called with a null stack.
        if (request.containsAttribute(Attribute.MESSAGE_INTEGRITY)) {
            request.putAttribute(new MessageIntegrityAttribute() {
                @Override
                public byte[] encode(StunStack stunStack, byte[] content, int offset, int length) {
                    // The type and length fields are two big-endian bytes each, and both values
                    // fit in the low byte. For example, type 0x0008 and a 20-byte HMAC give the
                    // header 00 08 00 14, followed by the digest.
                    byte[] attribute = new byte[4 + DATA_LENGTH];
                    attribute[1] = (byte) MESSAGE_INTEGRITY;
                    attribute[3] = (byte) DATA_LENGTH;
                    System.arraycopy(calculateHmacSha1(content, offset, length, key), 0, attribute, 4, DATA_LENGTH);
                    return attribute;
                }
            });
        }
        // Requests without MESSAGE-INTEGRITY encode the same way and simply carry no signature.
        return request.encode(null);
    }

    private static void setDefaultAttributes(Request request, byte[] transactionID)
            throws StunException {
        request.setTransactionID(transactionID);
        // Set on every request before any integrity attribute, so the SOFTWARE bytes are covered
        // by the HMAC of signed requests.
        SoftwareAttribute softwareAttr = AttributeFactory.createSoftwareAttribute(SOFTWARE_ATTRIBUTE.getBytes());
        request.putAttribute(softwareAttr);
    }

    private static void setMessageIntegrity(Request request, IntegrityData integrityData)
            throws StunException {
        String username = integrityData.getUsername();
        // Adds the USERNAME, REALM and NONCE attributes plus a MESSAGE-INTEGRITY placeholder that
        // encode later replaces. The nonce must still be the server's current one, otherwise the
        // signed request will not match.
        MessageFactory.addLongTermCredentialAttributes(request, username.getBytes(),
                integrityData.getRealm(), integrityData.getNonce());
    }
}
