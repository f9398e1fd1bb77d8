package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.security.ByteUtils;

public class DataChannelMessageHelper {

    //Family
    public static final byte IP_FAMILY_IPV4 = 0x01;

    private static final byte[] OPERATION_EXCHANGE_PUBLIC_ADDRESS = new byte[]{0x00, 0x02};
    /**
     * The value 8 counts TTL (1), family (1), port (2) and a 4-byte IPv4 address, so the address
     * passed in must be 4 bytes long.
     */
    private static final byte[] LENGTH_OF_EXCHANGE_ADDRESS_MESSAGE = new byte[]{0x00, 0x08};


    /**
     * Creates the ACAP-Packet for exchanging the public
     * address to the device-server
     *
     * @param timeToLive for the address
     * @param address    public address of the user
     * @param port       port of the public address defined
     * @return byte array of a complete packet, laid out as
     * <ul>
     *     <li>Operation - 0x0002 - exchange public address (2 bytes)</li>
     *     <li>Packet length (2 bytes)</li>
     *     <li>TTL (1 byte)</li>
     *     <li>Family (1 byte)</li>
     *     <li>Port (2 bytes)</li>
     *     <li>Public IP Address</li>
     * </ul>
     */
    public static byte[] createExchangePublicAddressMessage(int timeToLive, byte[] address, int port) {
        // This keeps the low 16 bits of the port in big-endian order. For example, 8080 (0x1F90)
        // gives 0x1F, 0x90.
        byte[] portBytes = new byte[]{(byte) (port >>> 8), (byte) port};
        byte[] complete = new byte[0];
        complete = ByteUtils.addToArray(complete, OPERATION_EXCHANGE_PUBLIC_ADDRESS);
        complete = ByteUtils.addToArray(complete, LENGTH_OF_EXCHANGE_ADDRESS_MESSAGE);
        // Only the low 8 bits of timeToLive are kept.
        complete = ByteUtils.addToArray(complete, new byte[]{(byte) timeToLive});
        complete = ByteUtils.addToArray(complete, new byte[]{IP_FAMILY_IPV4});
        complete = ByteUtils.addToArray(complete, portBytes);
        complete = ByteUtils.addToArray(complete, address);
        return complete;
    }
}
