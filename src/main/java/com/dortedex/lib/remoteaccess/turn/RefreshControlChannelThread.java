/*
 * Keeps a control channel's TURN allocation alive by sending a signed refresh request at once and
 * then every two minutes on its own thread. A failed send, an interrupt or any other exception
 * ends the loop. shutdown clears the flag and interrupts the sleep so the thread exits without
 * waiting out the interval.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;

import org.ice4j.StunException;

class RefreshControlChannelThread extends Thread {

    private static final int REFRESH_TIME_OUT_MILLIS = 2 * 60 * 1000;
    private IntegrityData integrityData;
    private ControlChannel controlChannel;
    /**
     * Cleared by run on any failure and by shutdown, which also interrupts the sleep so the loop
     * checks the flag right away.
     */
    private boolean alive = true;
    private String formattedControlChannelId;

    RefreshControlChannelThread(IntegrityData integrityData, ControlChannel controlChannel) {
        this.integrityData = integrityData;
        this.controlChannel = controlChannel;
        formattedControlChannelId = "(CC:" + controlChannel.getId() + ")" ;
        setName("CC refresh thread - " + getId() + formattedControlChannelId);
    }

    @Override
    public void run() {

        while (alive) {
            try {
                // Each call draws a new random transaction ID, so every refresh is a distinct
                // request even though the credentials stay the same.
                controlChannel.sendTurnMessage(RequestHelper.createRefreshRequest(integrityData));
                AxisLog.d("Control channel refreshed!" + formattedControlChannelId);
                Thread.sleep(REFRESH_TIME_OUT_MILLIS);
            } catch (StunException e) {
                AxisLog.exception(e);
                AxisLog.e("Control channel doesn't exist, can't refresh connection!" + formattedControlChannelId);
                alive = false;
            } catch (InterruptedException e) {
                AxisLog.d("Time to shutdown." + formattedControlChannelId);
                alive = false;
            } catch (Exception e) {
                AxisLog.exception(e);
                AxisLog.d("Exception. Shutting down." + formattedControlChannelId);
                alive = false;
            }
        }
    }

    public void shutdown() {
        AxisLog.d("Shutdown RefreshThread " + formattedControlChannelId);
        alive = false;
        interrupt();
    }

}
