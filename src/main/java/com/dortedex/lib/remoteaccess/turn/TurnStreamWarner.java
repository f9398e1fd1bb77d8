package com.dortedex.lib.remoteaccess.turn;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

public class TurnStreamWarner implements LocalProxy.DataChannelListener {

    private final static int NO_DATA_CHANNELS_CONNECTED = 0;
    private final static int ONE_DATA_CHANNEL_CONNECTED = 1;
    private final static String REQUEST_URL_UNINITIALIZED = "UNINITIALIZED";
    private final static String STREAMING_URL_IDENTIFIER = "/axis-media/";

    private final long timeUntilWarning;
    private final TurnStreamWarningListener listener;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable turnStreamWarningRunnable = new Runnable() {
        @Override
        public void run() {
            AxisLog.v("Run turn warning runnable that shows the stream warning.");
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onTurnStreamWarning();
            }
        }
    };

    private int rtspDataChannelCounter;
    private String requestUrl = REQUEST_URL_UNINITIALIZED;


    public TurnStreamWarner(long timeUntilWarning, TurnStreamWarningListener listener) {
        this.timeUntilWarning = timeUntilWarning;
        this.listener = listener;
    }

    @Override
    synchronized public void onDataChannelConnected(DataChannel.ConnectionType connectionType, Uri uri) {
        AxisLog.v("Data channel connected with type: " + connectionType + " for URI: " + uri);

        if (!requestUrl.equals(uri.toString()) ||connectionType != DataChannel.ConnectionType.TURN) {
            return;
        }

        if (rtspDataChannelCounter < ONE_DATA_CHANNEL_CONNECTED) {
            AxisLog.v("Post delay the turn stream warning runnable");
            handler.postDelayed(turnStreamWarningRunnable, timeUntilWarning);
        }

        rtspDataChannelCounter++;
        AxisLog.v("Number of RTSP data channels after connected: " + rtspDataChannelCounter);
    }

    @Override
    synchronized public void onDataChannelDisconnected(Uri uri) {
        AxisLog.v("Data channel disconnected for URI: " + uri);

        if(!requestUrl.equals(uri.toString())) {
            return;
        }

        rtspDataChannelCounter--;

        AxisLog.v("Number of RTSP data channels after disconnected: " + rtspDataChannelCounter);

        if (rtspDataChannelCounter == NO_DATA_CHANNELS_CONNECTED) {
            AxisLog.v("Stop the turn stream warning runnable");
            handler.removeCallbacks(turnStreamWarningRunnable);
        }
    }

    synchronized public void prepareForStream(String url) {
        this.requestUrl = stripDestinationFromUrl(url);
        reset();
    }

    public synchronized void abort() {
        this.reset();
    }

    /**
     * Reset variables and remove all turn warning runnables to avoid showing the turn message when
     * not connected to a stream.
     */
    private void reset() {
        handler.removeCallbacks(turnStreamWarningRunnable);
        rtspDataChannelCounter = NO_DATA_CHANNELS_CONNECTED;
    }

    /**
     * Strips the destination from the URL if it contains "/axis-media/".
     *
     * @param requestUrl The url of the request. This url can contain a destination to another box.
     * @return The url where the destination have been stripped, or the same as the input if the url did not contain the string "/axis-media/".
     */
    synchronized private String stripDestinationFromUrl(String requestUrl) {
        int index = requestUrl.indexOf(STREAMING_URL_IDENTIFIER);
        if (index < 0) {
            return requestUrl;
        }
        return requestUrl.substring(index, requestUrl.length());
    }

    public interface TurnStreamWarningListener {
        void onTurnStreamWarning();
    }
}
