package com.dortedex.lib.remoteaccess.turn;

import java.net.UnknownHostException;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.ConnectionIdAttribute;
import org.ice4j.attribute.LifetimeAttribute;
import org.ice4j.attribute.NonceAttribute;
import org.ice4j.attribute.RealmAttribute;
import org.ice4j.attribute.XorMappedAddressAttribute;
import org.ice4j.message.Message;

/**
 * This class contains helper methods to get parameters from a response.
 */
public class ResponseHelper {

    /**
     * Get the STUN attribute nonce.
     * The nonce is a sequence of bytes that uniquely identify a request.
     *
     * @param receivedMsg the message.
     * @return the nonce for the request.
     */
    public static byte[] parseNonceAttribute(Message receivedMsg) {
        byte[] nonce;

        NonceAttribute nonceAttr = (NonceAttribute) receivedMsg.getAttribute(Attribute.NONCE);
        nonce = nonceAttr.getNonce();

        return nonce;
    }

    /**
     * Get the STUN attribute realm
     *
     * @param receivedMsg the message.
     * @return the realm for the request.
     */
    public static byte[] parseRealmAttribute(Message receivedMsg) {
        byte[] realm;

        RealmAttribute nonceAttr = (RealmAttribute) receivedMsg.getAttribute(Attribute.REALM);
        realm = nonceAttr.getRealm();

        return realm;
    }

    /**
     * Get the STUN attribute lifetime.
     *
     * @param receivedMsg the message.
     * @return the lifetime for the request.
     */
    public static int parseLifetime(Message receivedMsg) {
        int lifetime = 0;

        LifetimeAttribute lifetimeAttr = (LifetimeAttribute) receivedMsg.getAttribute(Attribute.LIFETIME);
        lifetime = lifetimeAttr.getLifetime();

        return lifetime;
    }

    /**
     * Get the STUN attribute connection id.
     *
     * @param receivedMsg the message.
     * @return the connection id for the request.
     */
    public static int parseConnectionId(Message receivedMsg) {
        int connId = 0;

        ConnectionIdAttribute connectionIdAttr = (ConnectionIdAttribute) receivedMsg.getAttribute(Attribute.CONNECTION_ID);
        connId = connectionIdAttr.getConnectionIdValue();

        return connId;
    }

    /**
     * Get the STUN attribute message integrity.
     *
     * @param receivedMsg the message.
     * @return true if message contains MESSAGE-INTEGRITY attribute.
     */
    public static boolean containsMessageIntegrity(Message receivedMsg) {
        return receivedMsg.getAttribute(Attribute.MESSAGE_INTEGRITY) != null;
    }

    /**
     * Get the STUN attribute XOR mapped address.
     *
     * @param receivedMsg   the message.
     * @param transactionID the transaction ID for the request.
     * @return the XOR mapped address for the request.
     */
    public static TransportAddress parseXorMappedAddress(Message receivedMsg, byte[] transactionID) {
        TransportAddress address;

        XorMappedAddressAttribute xorMappedAddressAttr = (XorMappedAddressAttribute) receivedMsg
                .getAttribute(Attribute.XOR_MAPPED_ADDRESS);
        address = xorMappedAddressAttr.getAddress(transactionID);

        return address;
    }

    /**
     * Get the ACAP attribute mapped address.
     *
     * @param attributeValue the attribute value of the mapped address.
     * @return the mapped address.
     */
    public static TransportAddress parseMappedAddress(byte[] attributeValue) throws StunException {

        // The first byte is skipped; the address family follows it
        int i = 1;
        if (attributeValue[i++] == 1) {
            int port = (char) (((int) attributeValue[i++] << 8) | ((int) attributeValue[i++] & 0xff));

            byte[] ip = new byte[4];
            System.arraycopy(attributeValue, i, ip, 0, ip.length);

            try {
                return new TransportAddress(ip, port, Transport.TCP);
            } catch (UnknownHostException e) {
                throw new StunException(e);
            }
        } else {
            throw new StunException("Wrong IP-family in ACAP response!");
        }
    }
}
