/*
 * Wraps one data connection, either relayed through TURN or direct to the device, along with a
 * linked channel, a last-used timestamp and an optional heartbeat timer. It is built from an
 * address or from an already connected socket, and it may later have a TLS socket swapped in.
 * Closing it also closes the linked channel and cancels heartbeats. One lock guards all heartbeat
 * state and is shared by start, stop and the timer callback.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.TimeoutTask;

import java.io.IOException;
import java.net.Socket;

import org.ice4j.StunException;

public class DataChannel extends Channel {

    public enum ConnectionType {
        TURN, P2P
    }

    public enum Status{
        DIRTY, BROKEN, OK
    }

    /**
     * The read timeout set on the TLS socket is 30 * 1000 = 30000 ms, so a blocked read fails
     * after 30 seconds instead of waiting forever.
     */
    private static final int DEFAULT_ACAP_READ_TIMEOUT_MILLIS = 30 * 1000;

    public interface HeartbeatListener {
        void requestHeartbeat(int channelId);
    }

    private long lastUsedTime;
    private Channel controlChannel;
    private ConnectionType connectionType;
    private HeartbeatListener heartbeatListener;

    private TimeoutTask heartbeatTask;

    private final Object heartbeatLock = new Object();


    public DataChannel(String address, int port, ConnectionType connectionType) {
        super(address, port);
        // The idle clock starts at creation, and refresh() moves it forward on each use.
        lastUsedTime = System.currentTimeMillis();
        this.connectionType  = connectionType;
    }

    public DataChannel(Socket socket, ConnectionType connectionType) throws StunException {
        this(socket.getInetAddress().getHostAddress(), socket.getPort(), connectionType);
        setSocket(socket);
    }

    public void setTlsSocket(Socket socket) throws StunException {
        try {
            socket.setSoTimeout(DEFAULT_ACAP_READ_TIMEOUT_MILLIS);
            this.socket = socket;
            setupStreams();
        } catch (IOException e) {
            AxisLog.exception(e);
            throw new StunException(e.getMessage());
        }
    }

    public Socket getSocket() {
        return super.socket;
    }

    public void setControlChannel(Channel controlChannel) {
        this.controlChannel = controlChannel;
    }

    @Override
    public void close() {
        AxisLog.d("Close DataChannel [" + getFormattedId() + "]");
        // The channel's own socket closes first, then the linked channel (the TURN control channel
        // for relayed links, the binding channel for direct links), then any pending heartbeat.
        super.close();
        if (controlChannel != null) {
            controlChannel.close();
        }
        stopHeartbeatTask();
    }

    public void refresh() {
        this.lastUsedTime = System.currentTimeMillis();
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    /**
     * If the new socket cannot be installed, the previous socket is put back and the failure is
     * not passed on, so the channel keeps its old connection.
     */
    public void replaceSocket(Socket newSocket) throws StunException {
        Socket oldSocket = super.socket;
        try {
            setSocket(newSocket);
        } catch (StunException e) {
            setSocket(oldSocket);
        }
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public Channel getControlChannel() {
        return controlChannel;
    }

    public String getFormattedId() {
        String ccId = "none";
        if (controlChannel != null) {
            ccId = controlChannel.getId() + "";
        }
        // With id 5 and a control channel with id 3 this gives " (DC:5 CC:3)"; without a control
        // channel the CC part reads none.
        return  " (DC:" + getId() + " CC:" + ccId + ")";
    }

    void startHeartbeatTimer(int heartbeatInterval, HeartbeatListener listener) {
        synchronized (heartbeatLock) {
            AxisLog.v("Heartbeat setup for " + getFormattedId());
            // The listener must be stored before the task is built, because setupHeartbeatTask
            // creates nothing when it is null.
            heartbeatListener = listener;
            setupHeartbeatTask(heartbeatInterval);
        }
    }

    void stopHeartbeatTask() {
        synchronized (heartbeatLock) {
            if (heartbeatTask != null) {
                AxisLog.v("Heartbeats stopped for " + getFormattedId());
                heartbeatTask.stop();
                heartbeatTask = null;
            }
            // Clearing the listener under the lock means a callback already waiting on the lock
            // finds null and sends no request.
            if (heartbeatListener != null) {
                heartbeatListener = null;
            }
        }
    }

    private void setupHeartbeatTask(int delayMillis) {
        if (heartbeatListener != null) {
            heartbeatTask = new TimeoutTask("HeartbeatTask", new Runnable() {
                @Override
                public void run() {
                    synchronized (heartbeatLock) {
                        // This rechecks the listener under the same lock, so a run that races with
                        // stopHeartbeatTask cannot call a listener that was just removed.
                        if (heartbeatListener != null) {
                            AxisLog.d("Request heartbeat for " + getFormattedId());
                            heartbeatListener.requestHeartbeat(getId());
                        }
                    }
                }
            }, delayMillis);
            heartbeatTask.start();
        }
    }
}
