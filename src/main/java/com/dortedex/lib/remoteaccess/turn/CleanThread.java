package com.dortedex.lib.remoteaccess.turn;

/**
 * CleanThread - Thread that checks the life of a data channel.
 */
public class CleanThread extends Thread {

    /**
     * Data channel used for this thread.
     */
    private DataChannel dataChannel;
    
    /**
     * Remote access client used for this thread.
     */
    private RemoteAccessClient remoteAccessClient;
    
    /**
     * The constructor that sets up the thread with the given data channel and remote access client.
     * @param dataChannel The data channel used for this thread.
     * @param remoteAccessClient The remote access client.
     */
    public CleanThread(DataChannel dataChannel, RemoteAccessClient remoteAccessClient) {
        this.dataChannel = dataChannel;
        this.remoteAccessClient = remoteAccessClient;
        // Named so the thread can be identified in thread dumps and logs.
        setName(CleanThread.class.getSimpleName());
    }

    /**
     * Process the channel.
     */
    @Override
    public void run() {
        // Runs a single check and ends. The result of checkDataChannel is ignored here.
        new DataChannelLifeSupport().checkDataChannel(dataChannel, remoteAccessClient);
    }
}
