/*
 * Reads and writes TURN and ACAP messages over a pair of data streams. getTurnResponseFromServer
 * decodes one read of at most 1024 bytes as a STUN message. getAcapResponseFromServer reads a
 * four-byte header, checks its operation, then reads a body whose length the header gives. On an
 * unsupported operation, handleError still consumes that body before the exception is thrown, so
 * the stream stays aligned on message boundaries.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.security.ByteUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.ice4j.StunException;
import org.ice4j.message.Message;
import org.ice4j.message.Response;

/**
 * Helper class for sending TURN messages to the server.
 */
class TurnStreamHelper {

    /**
     * Reads the turn response from the input stream.
     *
     * @return the response.
     */
    static Response getTurnResponseFromServer(DataInputStream dataInputStream) throws IOException, StunException {
        Message receivedMsg = null;

        // Only one read call is made, so a response longer than 1024 bytes or split across reads
        // is decoded from whatever this call returned.
        byte[] inputChars = new byte[1024];
        int charsRead;
        if ((charsRead = dataInputStream.read(inputChars)) != -1) {
            receivedMsg = Message.decode(inputChars, (char) 0, (char) charsRead);
        }

        // A null message (the stream ended) and a decoded non-response message both end up in the
        // exception branch.
        if (receivedMsg instanceof Response) {
            return (Response) receivedMsg;
        } else {
            throw new StunException("No message received.");
        }
    }

    /**
     * Reads the ACAP response from the input stream.
     *
     * @return the response.
     */
    static byte[] getAcapResponseFromServer(DataInputStream dataInputStream) throws IOException, StunException {
        try {
            byte[] acapHeader = readAcapHeader(dataInputStream);
            AxisLog.d("ACAP header=" + AcapHelper.headerToString(acapHeader));

            // Only operations 1 and 2 are accepted; any other value is logged and its body
            // discarded before the exception.
            if ((AcapHelper.getOperation(acapHeader) != 2)
                    && (AcapHelper.getOperation(acapHeader) != 1)) {
                handleError(acapHeader, dataInputStream);
                throw new StunException("Error with ACAP header!");
            }

            byte[] acapBody = readAcapBody(acapHeader, dataInputStream);

            // An empty body, from a zero length or from the stream ending mid-body, is returned to
            // the caller as null.
            if (acapBody.length == 0) {
                AxisLog.d("ACAP message is empty!");
                return null;
            }

            return acapBody;
        } catch (IOException e) {
            AxisLog.exception(e);
            AxisLog.e("ACAP read failed, connection is broken!");
            throw e;
        }
    }

    /**
     * Sends a message to the server
     *
     * @param message the message.
     */
    static void sendMessageToServer(DataOutputStream dataOutputStream, byte[] message) throws IOException {
        dataOutputStream.write(message);
        dataOutputStream.flush();
    }

    /**
     * Reads the body of an unsupported ACAP message and logs the operation it carries.
     */
    private static void handleError(byte[] acapHeader, DataInputStream dataInputStream) throws IOException {
        byte[] body = readAcapBody(acapHeader, dataInputStream);
        // With more than two body bytes, the first two are logged as the unsupported operation;
        // otherwise the first two header bytes are logged.
        if (body.length > 2) {
            byte[] errorCode = new byte[2];
            errorCode[0] = body[0];
            errorCode[1] = body[1];
            AxisLog.d("Operation: " + ByteUtils.byteArrayToHexString(errorCode) + " is unsupported by the ACAP!");
        } else {
            byte[] errorCode = new byte[2];
            errorCode[0] = acapHeader[0];
            errorCode[1] = acapHeader[1];
            AxisLog.d("Operation: " + ByteUtils.byteArrayToHexString(errorCode)
                    + " is not an P2P- or Web-message and is therefore not supported by the client!");
        }
    }

    /**
     * Reads the four byte ACAP header, looping until all of it has arrived.
     */
    private static byte[] readAcapHeader(DataInputStream inputStream) throws StunException {
        byte[] acapHeader = new byte[4];

        int lengthLeftOfHeader = 4;
        int lastIndex = 0;

        // read may return fewer bytes than asked, so each pass asks only for what is left and
        // copies it at lastIndex; reads of 3 then 1 byte fill indexes 0 to 2, then 3.
        while (lengthLeftOfHeader > 0) {
            byte[] buffer = new byte[lengthLeftOfHeader];
            int bytesRead;
            try {
                bytesRead = inputStream.read(buffer);
                AxisLog.v("ACAP header bytes read: " + bytesRead);
                if (bytesRead != -1) {
                    lengthLeftOfHeader -= bytesRead;
                    AxisLog.v("lengthLeftOfHeader=" + lengthLeftOfHeader);

                    System.arraycopy(buffer, 0, acapHeader, lastIndex, bytesRead);
                    lastIndex += bytesRead;
                } else {
                    // This StunException is not an IOException, so the catch below does not rewrap
                    // it.
                    throw new StunException("End of stream when trying to read ACAP header.");
                }
            } catch (IOException e) {
                AxisLog.exception(e);
                AxisLog.e("Read header failed.");
                throw new StunException("Error while reading header.");
            }
        }
        return acapHeader;
    }

    /**
     * Reads the ACAP body whose length is given by the header.
     * Returns an empty array if the end of the stream is reached.
     */
    private static byte[] readAcapBody(byte[] acapHeader, DataInputStream dataInputStream) throws IOException {
        int length = AcapHelper.getLength(acapHeader);
        AxisLog.d("ACAP header length=" + length);
        // A negative length from the header is rejected before it reaches the array allocation.
        if (length < 0) {
            throw new IOException("Invalid ACAP body length: " + length);
        }
        byte[] body = new byte[length];

        if (body.length > 0) {
            try {
                // readFully blocks until the whole body arrives; if the stream ends first, the
                // partial bytes are dropped and an empty array is returned.
                dataInputStream.readFully(body);
            } catch (EOFException e) {
                AxisLog.d("End of ACAP-stream is reached. No ACAP body found.");
                return new byte[0];
            }
        }

        return body;
    }
}
