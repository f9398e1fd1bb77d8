package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.helpers.AcapHelper;
import com.dortedex.lib.remoteaccess.proxy.ForwardException;
import com.dortedex.lib.util.TimeoutTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class used for checking that a {@link DataChannel}'s underlying connection to the other side is
 * still alive. An end of request is sent to the camera and a still alive connection answers with
 * an end of transmission. A timeout closes the channel if no answer comes in time.
 */
class DataChannelLifeSupport {
    /**
     * Length in millis after which the channel is closed when checking it for cleaning
     */
    private static final int DEFAULT_ACAP_CLEAN_TIMEOUT_MILLIS = 20000;
    /**
     * Length in millis after which the channel is closed when only checking it
     */
    private static final int HEARTBEAT_TIMEOUT_MILLIS = 10000;
    /**
     * Single 4 byte read buffer handled as a member
     */
    private final byte[] acapHeader = new byte[4];

    /**
     * Checks a {@link DataChannel}s status in the following manner.
     * <ol>
     *     <li>Send an end of request to the Camera</li>
     *     <li>
     *     Read ACAP messages until it gets an end of transmission
     *         <ul>
     *             <li>
     *             Any other ACAP message should be flushed (not interested)
     *             </li>
     *         </ul>
     *     </li>
     * </ol>
     *
     * If the check does not finish in time the {@link TimeoutTask} closes the channel.
     *
     * @param dataChannel {@link DataChannel} to basically "ping"
     * @param remoteAccessClient {@link RemoteAccessClient} to set new state if = null it is only
     *                                                     a test of the channel with no forced
     *                                                     consequences.
     * @return true if the channel is probably dead, false if it is still alive
     */
    boolean checkDataChannel(DataChannel dataChannel, RemoteAccessClient remoteAccessClient) {
        // These four bytes become the end-of-request header that AcapHelper writes; sending it is
        // the ping, and an end of transmission is the expected answer.
        byte[] bytesToWrite = new byte[4];
        boolean endOfTransmission = false;
        // Without a client the channel is only tested and its state is left as it is
        boolean isForCleaning = remoteAccessClient != null;
        // The limit is 20000 ms when cleaning and 10000 ms for a plain test. A read that never
        // returns is ended only from outside, by this task closing the channel, and the check then
        // ends in the catch block and reports the channel as dead.
        TimeoutTask dataChannelSupportTimeoutTask = createTimeoutTasks(dataChannel, isForCleaning);
        try {
            if (dataChannelSupportTimeoutTask != null) {
                dataChannelSupportTimeoutTask.start();
            }
            AxisLog.d("Flush message from ACAP. Heartbeat");
            AcapHelper.setHeaderEndOfRequest(bytesToWrite);
            AxisLog.d("Sending end of request. " + dataChannel.getFormattedId() + " for cleaning: " +
                    isForCleaning);
            dataChannel.dataOStream.write(bytesToWrite);
            dataChannel.dataOStream.flush();
            // Headers are read until an end of transmission arrives. A read error, an end of
            // stream or the timeout closing the channel are the only other ways out, and all of
            // them report the channel as dead.
            while (true) {
                readHeaderFromAcap(dataChannel.dataIStream);
                // Operation 1 carries a body that must be read off before the next header can be
                // read. Operation 3 ends the check.
                switch (AcapHelper.getOperation(acapHeader)) {
                    case 1:
                        // We seem to get a end of request here, just ignore and keep flushing.
                        if (AcapHelper.getLength(acapHeader) == 0) {
                            AxisLog.v("End of request received when checking data channel: " +
                                    dataChannel.getFormattedId() + " for cleaning: " +
                                    isForCleaning);
                        }
                        // Skipping exactly the body length keeps the stream lined up on the next
                        // 4-byte header.
                        flushMessageFromAcap(dataChannel.dataIStream);
                        break;
                    case 3:
                        endOfTransmission = true;
                        AxisLog.d("End of transmission found, channels is still alive: " +
                                dataChannel.getFormattedId() + " for cleaning: " + isForCleaning);
                        // Returning from here still runs the finally block, which decides whether
                        // the channel goes back to the pool.
                        return false;
                }
            }
        } catch (Exception e) {
            AxisLog.w("Exception was caught, end of transmission was never received, channel is " +
                    "probably dead" + dataChannel.getFormattedId());
            AxisLog.d(e.toString());
            return true;
        } finally {
            // The timeout is stopped before the channel is closed or pooled, so it cannot later
            // close a channel that has already been handed back.
            if (dataChannelSupportTimeoutTask != null) {
                dataChannelSupportTimeoutTask.stop();
            }
            // Without a client nothing is closed here and only the result is returned.
            if (isForCleaning) {
                if (endOfTransmission) {
                    // Only a still connected socket goes back to the pool
                    if (dataChannel.getSocket().isConnected()) {
                        remoteAccessClient.close(DataChannel.Status.OK);
                    } else {
                        AxisLog.v("Socket is disconnected, dispose data channel " +
                                dataChannel.getFormattedId());
                        remoteAccessClient.close(DataChannel.Status.BROKEN);
                    }
                } else {
                    // If it's no end of transmission we shall shutdown this channel.
                    AxisLog.v("End of transmission was not received, dispose data channel " +
                            dataChannel.getFormattedId());
                    remoteAccessClient.close(DataChannel.Status.BROKEN);
                }
            }
        }
    }

    /**
     * Reads the complete header in an ACAP message so that it is possible to go to the next state
     * which handled upon receiving the correct End of request in a response.
     *
     * @param inputStream The Data Channel's {@link InputStream} from where to read the
     *                    {@link DataChannelLifeSupport#acapHeader} descibed above.
     * @throws ForwardException indicates some kind of incorrectness in the transmission stream
     */
    private void readHeaderFromAcap(InputStream inputStream) throws ForwardException {
        // A read may return fewer bytes than asked for, so this loops until exactly 4 header bytes
        // are in acapHeader, for example 1 and then 3. Because acapHeader is a member, one
        // instance must not check two channels at once.
        int totalRead = 0;
        int lengthLeftOfHeader = 4;
        int bytesRead;
        while (lengthLeftOfHeader > 0) {
            // The buffer is sized to the bytes still missing, so no byte of the following body is
            // consumed.
            byte[] readBuffer = new byte[lengthLeftOfHeader];
            try {
                bytesRead = inputStream.read(readBuffer);
            } catch (IOException e) {
                AxisLog.exception(e);
                AxisLog.e("Read header failed.");
                throw new ForwardException("Error while reading header.");
            }
            // An end of stream before all 4 bytes means the header can never be completed.
            if (bytesRead == -1) {
                throw new ForwardException("End of stream when trying to read ACAP header.");
            }
            lengthLeftOfHeader -= bytesRead;
            AxisLog.v("lengthLeftOfHeader=" + lengthLeftOfHeader);
            //deepCopy from readBuffer to acapHeader
            System.arraycopy(readBuffer, 0, acapHeader, totalRead, bytesRead);
            //Array index offset calculated
            totalRead += bytesRead;
        }
    }

    /**
     * Reads and discards the body of an ACAP message, using the length given in the header
     * last read into {@link DataChannelLifeSupport#acapHeader}.
     *
     * @param inputStream The Data Channel's {@link InputStream} from where to read the message.
     * @throws ForwardException indicates some kind of incorrectness in the transmission stream
     */
    private void flushMessageFromAcap(InputStream inputStream) throws ForwardException {
        // A length of 0 reads nothing and returns at once.
        int messageLength = AcapHelper.getLength(acapHeader);
        int buffLen = 8 * 1024;
        byte[] readBuff = new byte[buffLen];
        int numberOfBytesRead;
        while (messageLength > 0) {
            try {
                // Each read is capped at the bytes left so the next header is not consumed. For
                // example, 20000 bytes take at least three reads of 8192, 8192 and 3616.
                numberOfBytesRead = inputStream.read(readBuff, 0, Math.min(buffLen, messageLength));
                AxisLog.v("ACAP message bytes read: " + numberOfBytesRead);
            } catch (IOException e) {
                AxisLog.exception(e);
                throw new ForwardException("ACAP message read failed.");
            }
            if (numberOfBytesRead == -1) {
                throw new ForwardException("End of stream when trying to reading ACAP message.");
            }
            messageLength -= numberOfBytesRead;
            AxisLog.v("lengthLeftOfMessage=" + messageLength);
        }
    }

    /**
     * Creates a {@link TimeoutTask} that closes the {@link DataChannel} if the check does not
     * finish within a given timeframe. The timeframe is longer when the channel is cleaned.
     *
     * @param dataChannel the {@link DataChannel} this operation works on
     * @param isForCleaning the {@link DataChannel} is used for cleaning
     *
     * @return {@link TimeoutTask} that closes the channel on timeout
     */
    private TimeoutTask createTimeoutTasks(final DataChannel dataChannel, boolean isForCleaning) {

        // On timeout this closes the whole data channel, not only the check.
        TimeoutTask dataLifeSupport = new TimeoutTask("CleanTimeoutTask", new Runnable() {
            @Override
            public void run() {
                dataChannel.close();
                AxisLog.d("Closing data channel, took too long. " +
                        dataChannel.getFormattedId());
            }
        }, isForCleaning ? DEFAULT_ACAP_CLEAN_TIMEOUT_MILLIS : HEARTBEAT_TIMEOUT_MILLIS);
        return dataLifeSupport;
    }
}
