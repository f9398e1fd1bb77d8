/*
 * Relays the data channel's framed stream back to the local client: each frame is a 4-byte header,
 * which AcapHelper decodes into an operation and a payload length, followed by that many payload
 * bytes. run() loops reading a header and, for a data frame, reads the payload into acapCache and
 * writes it to the client in one flushed batch. Terminating frames, an unknown operation or any
 * read or write failure stop the loop, and the finally block hands the outcome to
 * ClientThread.close().
 */
package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.remoteaccess.turn.DataChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ForwardFromAcapThread extends ForwardingThread {

    private final InputStream inputFromAcapStream;
    private final OutputStream outputToAppStream;
    /**
     * Holds the chunks of one message between readMessageFromAcap and writeResponseToApp, which
     * empties it after writing.
     */
    private final List<byte[]> acapCache = new ArrayList<>();
    /**
     * Reused for every frame; readHeaderFromAcap overwrites all four bytes each time.
     */
    private final byte[] acapHeader = new byte[4];
    /**
     * Set only for an unknown operation; it makes close() report BROKEN.
     */
    private boolean forceClose;

    /**
     * Constructor for ForwardFromAcapThread.
     *
     * @param parent        <code>ClientThread</code>
     * @param in            InputStream from ACAP
     * @param out           OutputStream to client
     * @param dataChannel   <code>DataChannel</code>
     */
    ForwardFromAcapThread(ClientThread parent, InputStream in, OutputStream out,
                          DataChannel dataChannel) {
        super(parent);
        inputFromAcapStream = in;
        outputToAppStream = out;
        setName("ForwardFromAcapThread (" + getThreadId() + ")" + dataChannel.getFormattedId());
    }

    @Override
    public void run() {
        boolean dirty = false;
        // Counts headers since start or since the last ignored one. A terminating frame seen at
        // count 1 is skipped and count is reset to 0, so any run of them before the first data
        // frame is ignored. Example: op 1 length 0 (count 1, ignored), op 1 length 50 (count 1,
        // relayed), op 1 length 0 (count 2, ends).
        int count = 0;
        try {
            // The label lets the switch cases leave the outer loop rather than only the switch.
            unknownOperation:
            while (true) {
                count++;
                try {
                    readHeaderFromAcap();
                    AxisLog.v("Header bytes read:" + AcapHelper.headerToString(acapHeader));
                    switch (AcapHelper.getOperation(acapHeader)) {
                        case 1:
                            if (AcapHelper.getLength(acapHeader) == 0) {
                                if (count == 1) {
                                    AxisLog.e("Ignore end of request as first headers.");
                                    count = 0;
                                } else {
                                    AxisLog.v("End of request received from ACAP.");
                                    break unknownOperation;
                                }
                            } else {
                                // The payload is fully buffered before any of it is written, so
                                // the client gets each message in one flush.
                                readMessageFromAcap();
                                writeResponseToApp();
                            }
                            break;

                        case 3:
                            if (count == 1) {
                                count = 0;
                                AxisLog.v("Ignore end of transmission as first headers.");
                            } else {
                                AxisLog.e("End of transmission. Streaming have been interrupted by end of request.");
                                break unknownOperation;
                            }
                            break;

                        default:
                            AxisLog.e("Don't understand ACAP operation: " + AcapHelper.getOperation(acapHeader));
                            // After an unrecognised operation the frame boundaries of the stream
                            // are unknown, so the close is forced and marked dirty.
                            this.forceClose = true;
                            dirty = true;
                            break unknownOperation;
                    }
                } catch (ForwardException e) {
                    AxisLog.d("Could not write to app: " + e.toString());
                    // Covers failed reads as well as writes: end of stream or an IOException on
                    // the channel also lands here and marks the close dirty.
                    dirty = true;
                    break;
                }
            }

        } finally {
            // Runs on every exit from the loop, including unchecked exceptions.
            getParent().close(this, dirty, forceClose);
        }
    }

    @SuppressWarnings("boxing")
    private void readHeaderFromAcap() throws ForwardException {
        // Loops over partial reads until all 4 bytes arrive. For example, reads of 3 and then 1
        // bytes fill indices 0 to 2 and then 3. The second buffer is sized to the single missing
        // byte, so no payload byte is consumed.
        int lengthLeftOfHeader = 4;
        int lastIndex = 0;

        while (lengthLeftOfHeader > 0) {
            byte[] buffer = new byte[lengthLeftOfHeader];
            int bytesRead;
            try {
                bytesRead = inputFromAcapStream.read(buffer);
                AxisLog.v("ACAP header bytes read: " + bytesRead);
            } catch (IOException e) {
                AxisLog.exception(e);
                AxisLog.e("Read header failed.");
                throw new ForwardException("Error while reading header.");
            }
            if (bytesRead == -1) {
                // The stream ending before or inside a header becomes a ForwardException, ending
                // run() as dirty.
                throw new ForwardException("End of stream when trying to read ACAP header.");
            }
            lengthLeftOfHeader -= bytesRead;
            AxisLog.v("lengthLeftOfHeader=" + lengthLeftOfHeader);
            System.arraycopy(buffer, 0, acapHeader, lastIndex, bytesRead);
            lastIndex += bytesRead;
        }
    }

    @SuppressWarnings("boxing")
    private void readMessageFromAcap() throws ForwardException {
        // Example: a length of 20000 with full reads gives chunks of 8192, 8192 and 3616 bytes.
        int lengthLeftOfMessage = AcapHelper.getLength(acapHeader);

        while (lengthLeftOfMessage > 0) {
            // A fresh array on each pass, so a full chunk can be stored without copying.
            byte[] buffer = new byte[8192];
            int bytesRead;
            try {
                // never read past the end of this message into the next header
                bytesRead = inputFromAcapStream.read(buffer, 0, Math.min(buffer.length, lengthLeftOfMessage));
                AxisLog.v("ACAP message bytes read: " + bytesRead);
            } catch (IOException e) {
                AxisLog.exception(e);
                throw new ForwardException("ACAP message read failed.");
            }
            if (bytesRead == -1) {
                throw new ForwardException("End of stream when trying to reading ACAP message.");
            }

            // For performance reasons, check if this is the last read from the stream.
            // If so, copy just the relevant data into the list
            lengthLeftOfMessage -= bytesRead;
            AxisLog.v("lengthLeftOfMessage=" + lengthLeftOfMessage);
            AxisLog.v("Adding message part to ACAP cache");
            // A full buffer with more to come is stored as is; the final read, or any short one,
            // is trimmed to bytesRead so no unread bytes are written.
            if (lengthLeftOfMessage > 0 && bytesRead == buffer.length) {
                acapCache.add(buffer);
            } else {
                acapCache.add(Arrays.copyOfRange(buffer, 0, bytesRead));
            }
        }

    }

    private void writeResponseToApp() throws ForwardException {
        try {
            for (byte[] buffer : acapCache) {
                outputToAppStream.write(buffer);
                AxisLog.v("Writing message part from ACAP cache.");
            }
            // Cleared only after every chunk is written, so the next message starts with an empty
            // cache.
            acapCache.clear();
            AxisLog.v("Writing message is done.");
            // One flush per message.
            outputToAppStream.flush();
            AxisLog.v("Output stream have been flushed.");
        } catch (IOException e) {
            AxisLog.w(e.toString());
            throw new ForwardException("Error writing to APP.");
        }
    }
}
