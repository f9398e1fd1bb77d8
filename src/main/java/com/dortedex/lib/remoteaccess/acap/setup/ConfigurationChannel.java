package com.dortedex.lib.remoteaccess.acap.setup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.SocketTlsEnabler;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.turn.Channel;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.net.ssl.TrustManager;

import org.ice4j.StunException;

public class ConfigurationChannel extends Channel {
    private static final int ACAP_CONFIGURATION_PORT = 2902;
    public static final int ACAP_PROTOCOL_PADDING = 4;
    private String fingerprint;
    private TaskCancellation taskCancellation;
    private final TrustManager trustManager;

    public ConfigurationChannel(final String cameraAddress) {
        super(cameraAddress, ACAP_CONFIGURATION_PORT);
        this.trustManager = new ConfigureRemoteAccessTrustManager(new ConfigureRemoteAccessTrustManager.FingerprintListener() {
            @Override
            public void onFingerprintReceived(String fprint) {
                AxisLog.d("Saving fingerprint from device: " + cameraAddress + " that will be used later for remote access setup.");
                fingerprint = fprint;
            }
        });
    }

    public ConfigurationChannel(String cameraAddress, TrustManager tlsTrustManager) throws StunException {
        super(cameraAddress, ACAP_CONFIGURATION_PORT);
        this.trustManager = tlsTrustManager;
    }


    @Override
    public void connect() throws StunException {
        setupTlsConnection(trustManager);
    }

    /**
     * @return the fingerprint sent from the device when you called {@link com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationClient#establishSecureConnectionToDevice(String)}
     * or null if that method has not been called first.
     */
    public String getFingerprint() {
        return fingerprint;
    }

    @Override
    public void close() {
        AxisLog.d("Close Configuration channel: " + getFormattedId());
        if (taskCancellation != null) {
            taskCancellation.cancel();
        }
        super.close();
    }



    /**
     * setup the TLS connection using a specified trust manager.
     *
     * @param trustManager the custom trust manager to use
     */
    private void setupTlsConnection(TrustManager trustManager) throws StunException {
        try {
            Socket s = new Socket();
            boolean tlsEnabled = false;
            try {
                s.connect(new InetSocketAddress(serverAddress, ACAP_CONFIGURATION_PORT), 5000);

                taskCancellation = new TaskCancellation();
                setSocket(new SocketTlsEnabler(trustManager).enableTlsOnSocket(s, taskCancellation));
                tlsEnabled = true;
            } finally {
                if (!tlsEnabled) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            setupStreams();
        } catch (StunException | CancelException | IOException e) {
            AxisLog.w("A socket with TLS couldn't be created!");
            throw new StunException(e);
        }
        AxisLog.d("Configuration channel created: " + getFormattedId());
    }

    private String getFormattedId() {
        return "(ConfigChannel:" + getId() + ")";
    }

    /**
     * This method sends a ACAP Configuration message to the camera and reads the response.
     * <p>The response starts with an 8-byte header holding two big-endian integers:
     * the response code and the length of the body that follows. The body is padded
     * up to a multiple of four bytes.</p>
     * <p>A successful response will contain a int code 1.</p>
     *
     * @param message the message in byte format that should be sent to the device.
     * @return the parsed response from the device.
     * @throws StunException
     */
    public synchronized AcapGenericResponse sendAcapConfigurationMessage(byte[] message) throws StunException {
        try {
            sendMessageToServer(message);
            return readMessage();
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    private AcapGenericResponse readMessage() throws IOException {
        byte[] readBuffer = new byte[8];
        try {
            dataIStream.readFully(readBuffer);
        } catch (EOFException e) {
            throw new IOException("Unexpected end of header.");
        }
        int responseCode = ByteBuffer.wrap(readBuffer, 0, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        int responselength = ByteBuffer.wrap(readBuffer, 4, 4).order(ByteOrder.BIG_ENDIAN).getInt();
        byte[] responseBody = new byte[responselength];
        dataIStream.readFully(responseBody);
        if (responselength % ACAP_PROTOCOL_PADDING != 0) {
            dataIStream.skipBytes(ACAP_PROTOCOL_PADDING - (responselength % ACAP_PROTOCOL_PADDING));
        }
        AxisLog.d("RAACAP: responseCode: " + responseCode + ", length: " + responselength);
        return new AcapGenericResponse(responseCode, responselength, responseBody);
    }

    private void sendMessageToServer(byte[] message) throws IOException {
        dataOStream.write(message);
        dataOStream.flush();
    }

    @Override
    public synchronized byte[] sendAcapMessage(byte[] message) throws StunException {
        throw new StunException("sendAcapMessage should not be used with the configuration channel");
    }
}
