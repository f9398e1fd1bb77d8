/*
 * Relays bytes from the local client to the data channel, wrapping each read of up to 8192 bytes
 * in a 4-byte header that AcapHelper fills from the chunk length. run() loops read, header,
 * payload until the client input ends or a read or write fails, then tries to send
 * AcapHelper.END_OF_REQUEST and flush. It never calls the parent's close().
 */
package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.remoteaccess.turn.DataChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ForwardToAcapThread extends ForwardingThread {

    private final InputStream inputFromAppStream;
    private final OutputStream outputToAcapStream;
    /**
     * Rewritten for every chunk by setHeaderWebData before it is sent.
     */
    private final byte[] acapHeader = new byte[4];
    /**
     * Shared by the read and the write of each chunk; its size caps one frame's payload at 8192
     * bytes.
     */
    private final byte[] buffer = new byte[8192];

    /**
     * Constructor for ForwardToAcapThread.
     *
     * @param parent        <code>ClientThread</code>
     * @param in            InputStream from client
     * @param out           OutputStream to ACAP
     * @param dataChannel   <code>DataChannel</code>
     */
    public ForwardToAcapThread(ClientThread parent, InputStream in, OutputStream out,
                               DataChannel dataChannel) {
        super(parent);
        inputFromAppStream = in;
        outputToAcapStream = out;
        setName("ForwardToAcapThread (" + getThreadId() + ")" + dataChannel.getFormattedId());
    }

    @Override
    public void run() {
        try {
            // Each pass sends one frame: a header built from the byte count, followed by exactly
            // those bytes.
            while (true) {
                int bytesRead;
                try {
                    bytesRead = readingRequestFromApp();
                } catch (ForwardException fe) {
                    // End of client input or a read error ends the loop; the finally block still
                    // sends END_OF_REQUEST.
                    return;
                }

                try {
                    writeHeaderToAcap(bytesRead);
                    writeMessageToAcap(bytesRead);
                } catch (ForwardException e) {
                    AxisLog.exception(e);
                    return;
                }
            }

        } finally {
            AxisLog.v("ACAP: Request is done");
            try {
                AxisLog.v("Sending END_OF_REQUEST to acap and flushing");
                // Sent on every exit path, including after a write failure, when this write may
                // fail too and is only logged.
                outputToAcapStream.write(AcapHelper.END_OF_REQUEST);
                outputToAcapStream.flush();
            } catch (IOException e) {
                AxisLog.w("Could not send END_OF_REQUEST to acap, " + e.toString());
                AxisLog.exception(e);
            }
        }
    }

    /**
     * Write message with bytesRead length to ACAP.
     *
     * @param bytesRead as number of bytes
     */
    private void writeMessageToAcap(int bytesRead) throws ForwardException {
        try {
            new String(buffer, 0, bytesRead);
            outputToAcapStream.write(buffer, 0, bytesRead);
            // This flush also pushes out the header written just before, which is not flushed on
            // its own.
            outputToAcapStream.flush();
        } catch (IOException e) {
            throw new ForwardException("Error writing message to ACAP.");
        }
    }

    /**
     * Write header information together with bytesRead length to ACAP.
     *
     * @param bytesRead as number of bytes
     */
    private void writeHeaderToAcap(int bytesRead) throws ForwardException {
        try {
            // Fills the reused header from bytesRead, so every header matches the length of the
            // payload written after it.
            AcapHelper.setHeaderWebData(acapHeader, bytesRead);
            AxisLog.v("To ACAP header=" + AcapHelper.headerToString(acapHeader));
            outputToAcapStream.write(acapHeader);
        } catch (IOException e) {
            throw new ForwardException("Error writing header to ACAP.");
        }
    }

    /**
     * Read request from app.
     *
     * @return amount of bytes read
     */
    private int readingRequestFromApp() throws ForwardException {
        int bytesRead;
        try {
            // Blocks until at least one byte arrives or the stream ends, so a returned count is
            // between 1 and 8192.
            bytesRead = inputFromAppStream.read(buffer);

        } catch (IOException e) {
            AxisLog.v("Could not read from app");
            throw new ForwardException("Reading from APP failed.");
        }
        if (bytesRead == -1) {
            AxisLog.v("No bytes read and no exception thrown");
            throw new ForwardException("End of stream when trying to read from APP message.");
        }
        return bytesRead;
    }
}
