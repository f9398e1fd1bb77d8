/*
 * Control connection to the TURN signal server. It stores the integrity data that later requests
 * are signed with, and it runs a background refresh thread while it is open. The integrity data is
 * set first and the refresh is started afterwards. close stops the refresh thread before the
 * underlying channel closes.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

public class ControlChannel extends Channel {

    private RefreshControlChannelThread refreshChannelThread;
    private IntegrityData integrityData;


    public ControlChannel(String address, int port) {
        super(address, port);
        AxisLog.d("Controlchannel Created " + getFormattedId());
    }

    @Override
    public void close() {
        AxisLog.d("Close Controlchannel" +  getFormattedId());

        // The thread exists only after a refresh was started, so a channel closed after a failed
        // allocate has no thread to stop.
        if (refreshChannelThread != null) {
            refreshChannelThread.shutdown();
        }

        super.close();
    }

    public void startRefreshControlChannel(IntegrityData refreshIntegrityData) {
        refreshChannelThread = new RefreshControlChannelThread(refreshIntegrityData, this);
        refreshChannelThread.start();
        AxisLog.d("Refresh thread started." +  getFormattedId());
    }

    public void setIntegrityData(IntegrityData integrityData) {
        this.integrityData = integrityData;
    }

    public IntegrityData getIntegrityData() {
        return integrityData;
    }

    private String getFormattedId() {
        return "(CC:" + getId() + ")";
    }
}
