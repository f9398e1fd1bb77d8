package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.ice4j.StunException;
import org.ice4j.message.Response;

/**
 * base class for a channel
 * implements turn and tcp stream protocol
 */
public class Channel {

    protected Socket socket;

    protected String serverAddress;
    protected int serverPort;

    protected DataInputStream dataIStream;
    protected DataOutputStream dataOStream;
    protected static final int STANDARD_TIMEOUT_MILLIS = 5000;
    /**
     * Shared by all channels, so ids are 1, 2, 3 and so on in construction order.
     */
    protected static int counter = 0;
    private int id;

    /**
     * Constructs a new Channel.
     * @param serverAddress The address of the server.
     * @param serverPort The port of the server.
     */
    public Channel(String serverAddress,int serverPort){
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        id = ++counter;
    }

    /**
     * Connect to a stream endpoint
     * @throws StunException
     */
    public void connect() throws StunException {
        connect(false);
    }

    /**
     * Connect to a stream endpoint
     * @param reuseAddr Reuse address
     * @throws StunException
     */
    public void connect(boolean reuseAddr) throws StunException{
        try {
            // A Channel connects only once. This exception is caught below and rethrown as a new
            // StunException that keeps only its message.
            if(socket != null){
                throw new StunException("Socket has already been created!");
            }
            socket = new Socket();
            // Must be set before connect() so it applies when the socket binds.
            socket.setReuseAddress(reuseAddr);
            SocketAddress socketAddress = new InetSocketAddress(serverAddress, serverPort);
            // The 5 s timeout covers only establishing the connection, not later reads.
            socket.connect(socketAddress,STANDARD_TIMEOUT_MILLIS);

            setupStreams();
        } catch (Exception e) {
            AxisLog.exceptionWithStackTrace(e);
            throw new StunException(e.getMessage());
        }
    }

    /**
     * Send a turn message and block until a turn message response is returned.
     * @param message The byte content of the message to send.
     * @return The received response.
     * @throws StunException
     */
    public synchronized Response sendTurnMessage(byte[] message) throws StunException{
        // Synchronized so a whole request/response pair finishes before another thread writes.
        // Responses are matched to requests only by order.
        try {
            TurnStreamHelper.sendMessageToServer(dataOStream, message);
            return TurnStreamHelper.getTurnResponseFromServer(dataIStream);
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    /**
     * Send a acap message and block until an acap message response is returned.
     * @param message The byte content of the message to send.
     * @return The received response.
     * @throws StunException
     */
    public synchronized byte[] sendAcapMessage(byte[] message) throws StunException{
        // Shares the same lock as sendTurnMessage, so TURN and ACAP exchanges never interleave on
        // the stream.
        try {
            TurnStreamHelper.sendMessageToServer(dataOStream, message);
            return TurnStreamHelper.getAcapResponseFromServer(dataIStream);
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    /**
     * Get the InputStream which is used to receive data from the stream
     * endpoint.
     *
     * @return InputStream
     */
    public InputStream getDataInputStream() {
        return dataIStream;
    }

    /**
     * Get the OutputStream which is used to send data to the stream endpoint.
     *
     * @return OutputStream
     */
    public OutputStream getDataOutputStream() {
        return dataOStream;
    }

    /**
     * Initialize streams.
     *
     * @throws IOException
     */
    public void setupStreams() throws IOException {
        // Requires a connected socket, and replaces any streams set up earlier.
        dataOStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        dataIStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    }

    /**
     * closes the channel which includes the socket and both streams
     */
    public void close(){

        // Each close is tried on its own, so a failure on one still lets the others close. The
        // socket is closed last.
        try {
            if( dataIStream != null)
                dataIStream.close();
        } catch (IOException e) {
            AxisLog.d(e.toString());
        }

        try {
            if( dataOStream != null)
                dataOStream.close();
        } catch (IOException e) {
            AxisLog.d(e.toString());
        }

        try {
            if( socket != null)
                socket.close();
        } catch (IOException e) {
            AxisLog.d(e.toString());
        }
    }

    /**
     * Set a new socket.
     * @param socket A new socket.
     * @throws StunException
     */
    public void setSocket(Socket socket) throws StunException {
        // The previous socket is not closed here. Because socket is now set, a later connect()
        // will throw.
        this.socket = socket;
        try {
            setupStreams();
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    public int getId() {
        return id;
    }
}
