package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.IceConnectionListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.ice4j.StunException;
import org.json.JSONException;

/**
 * Class for encapsulating the functionality that is remote access related.
 * Sets up a {@link DataChannel} to a camera, either from the {@link ConnectionPool} or with
 * {@link TurnCredentials} from the Turn Service in the AccWs API, and notifies the given
 * {@link IceConnectionListener} when ready.
 */
public class RemoteAccessClient implements TurnCredentialsListener, ErrorListener, TurnCredentialsErrorListener,
        TaskCancellation.OnCancelListener {

    /**
     * The cache is static, so credentials are shared by every client and kept per serial number.
     * An entry is dropped whenever setting up a channel with it fails.
     */
    private static HashMap<String, TurnCredentials> turnCredentialsCache = new HashMap<>();
    private DataChannel dataChannel = null;
    private IceConnectionListener iceConnectionListener;
    private String serialNumber;
    private SiteResourcesUrlHelper siteResourcesUrlHelper;
    private TaskCancellation cancellationToken;



    /**
     * This listener reads the serialNumber field, so it relies on connectToAsync having set it
     * before the blob fetch began.
     */
    private GetBlobListener getBlobListener = new GetBlobListener() {
        @Override
        public void onGetBlobDone() {
            AxisLog.d("Blob fetched , continuing to get turn credentials.");
            try {
                getTurnCredentialsAsync(serialNumber);
            } catch (StunException e) {
                AxisLog.e("Failed to get turn credentials.");
            }
        }
    };

    public RemoteAccessClient(TaskCancellation taskCancellation) {
        cancellationToken = taskCancellation;
        cancellationToken.addListener(this);

    }

    @Override
    public void onCancel() {
        // Cancellation is acted on only through isCancelled and CancelException during setup.
        AxisLog.v("onCancel()");
    }

    @Override
    public void onGetCredentialsDone(TurnCredentials turnCredentials) {
        RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics().logGetDeviceSignalChannel(true,
                SiteResourcesUrlHolder.getAccwsHost(), null);
        try {
            // The credentials are cached before setup so a later connect can reuse them, and
            // removed below if setup fails.
            turnCredentialsCache.put(serialNumber, turnCredentials);
            setupDataChannel(turnCredentials);
        } catch (StunException e) {
            AxisLog.e("Unable to setup datachannel");
            turnCredentialsCache.remove(serialNumber);
            onError();
        } catch (CancelException ignored) {
            // A cancelled setup gets the channel cleaned instead of handed to the listener.
            close(DataChannel.Status.DIRTY);
        }
    }

    @Override
    public void onError() {
        iceConnectionListener.onError();
    }

    @Override
    public void onGetCredentialsFailed(AccWsErrorData accwsErrorData) {
        RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics().logGetDeviceSignalChannel(false,
                accwsErrorData.getHost(), accwsErrorData);
        AxisLog.d("Error Type: " + accwsErrorData.getErrorType() + " code: " +
                accwsErrorData.getErrorCode() + " host: " + accwsErrorData.getHost());
        iceConnectionListener.onError();
    }

    /**
     * Setup the signal channel to a camera with the provided serial number
     *
     * @param serialNumber for which to setup a Data Channel
     */
    public void connectToAsync(String serialNumber, IceConnectionListener iceConnectionListener) throws StunException {
        // Later callbacks and close read both fields, so they are set before anything else.
        this.serialNumber = serialNumber;
        this.iceConnectionListener = iceConnectionListener;
        //Look for a cached connection previous connected by this serialNumber.
        dataChannel = ConnectionPool.getInstance().get(serialNumber);
        if (dataChannel != null) {
            // Make sure there are no currently unstable datachannels that will keep being allocated and broken
            if(dataChannel.getConnectionType() == DataChannel.ConnectionType.P2P
                    && PeerToPeerUnstableHelper.isUnstable(serialNumber)) {
                // An unstable P2P channel is closed rather than reused, and a new channel is set
                // up below.
                dataChannel.close();
                dataChannel = null;
            } else {
                AxisLog.d("Cache hit, using already established data channel." +
                        dataChannel.getFormattedId());
                iceConnectionListener.onDataChannelConnected(dataChannel);
                return;
            }
        }
            TurnCredentials cachedTurnCredentials = turnCredentialsCache.get(serialNumber);
            if (cachedTurnCredentials != null && cachedTurnCredentials.isValid()) {
                try {
                    setupDataChannel(cachedTurnCredentials);
                    AxisLog.v("Used cached turn credentials.");
                    return;
                } catch (CancelException ignored) {
                    close(DataChannel.Status.DIRTY);
                    return;
                } catch (StunException e) {
                    // Rejected credentials are dropped, and the code falls through to download new
                    // ones.
                    turnCredentialsCache.remove(serialNumber);
                }
            } else {
                AxisLog.d("The cached turn credentials are either too old or doesn't exists. " +
                        "Download new ones!");
            }

        if (RemoteAccessManager.getSHA512WithRSAHelper() == null) {
            AxisLog.d("SHA512WithRSAHelper is null, fetching blob again.");
            fetchBlobAsync();
        } else {
            getTurnCredentialsAsync(serialNumber);
        }
    }

    /**
     * Gives the data channel socket's inputstream
     *
     * @return inputstream
     */
    public InputStream getInputStream() {
        return dataChannel.getDataInputStream();
    }

    /**
     * Gives the data channel socket's outputstream
     *
     * @return outputstream
     */
    public OutputStream getOutputStream() {
        return dataChannel.getDataOutputStream();
    }

    /**
     * Close the data channel with the just choice of what to do with the data channel state.
     * @param status {@link DataChannel.Status} that tells about what to do with the channel.
     */
    public void close(DataChannel.Status status) {
        // This path is reached when close is called before any channel was set.
        if (dataChannel == null) {
            AxisLog.w("dataChannel==null");
            return;
        }

        AxisLog.v("RemoteAccessClient close" + dataChannel.getFormattedId());

        switch (status) {
            case DIRTY:
                AxisLog.d("RemoteAccessClient close - Dirty channel with id " + dataChannel.getId()
                        +  " Cleaning it. " + dataChannel.getFormattedId());
                // Cleaning runs on its own thread, so close does not block the caller.
                Thread cleanDataChannelThread = new CleanThread(dataChannel, this);
                cleanDataChannelThread.start();
            break;
            case BROKEN:
                AxisLog.d("RemoteAccessClient close - Broken channel with id " + dataChannel.getId()
                        + " Closing it. " + dataChannel.getFormattedId());
                dataChannel.close();
            break;
            case OK:
                try {
                    // Pending output is flushed before the channel goes back to the pool for the
                    // next user. A failed flush does not keep it out of the pool.
                    dataChannel.getDataOutputStream().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AxisLog.v("RemoteAccessClient close - put channel with id " + dataChannel.getId()
                        + " back in pool. " + dataChannel.getFormattedId());
                // The channel is pooled under this client's serial number, which is where
                // connectToAsync looks for it.
                ConnectionPool.getInstance().put(serialNumber, dataChannel, true);
            break;
        }
    }

    private void setupDataChannel(TurnCredentials turnCredentials) throws StunException, CancelException {
        dataChannel = DataChannelFactory.setupDataChannel(turnCredentials, cancellationToken, serialNumber);
        // After a cancel during setup the listener is never notified, and the new channel is
        // cleaned instead.
        if (cancellationToken.isCancelled()) {
            close(DataChannel.Status.DIRTY);
            return;
        }
        iceConnectionListener.onDataChannelConnected(dataChannel);
    }

    private void getTurnCredentialsAsync(String serialNumber) throws StunException {
        try {
            AccWsClient wsClientLd = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
            wsClientLd.getTurnCredentialsAsync(this, this, serialNumber, cancellationToken);
        } catch (JSONException e) {
            AxisLog.exception(e);
            onError();

            throw new StunException("Error when getting turn credentials!");
        }
    }

    /**
     * Fetch the blob using the blob provider if one is set, otherwise via the ACC.
     */
    private void fetchBlobAsync() {
        if (RemoteAccessManager.getBlobProvider() != null) {
            fetchBlobViaBlobProviderAsync();
        } else {
            fetchAccBlobAsync();
        }
    }

    private void fetchBlobViaBlobProviderAsync() {
        RemoteAccessManager.getBlobProvider().fetchBlobAsync(getBlobListener, this);
    }

    /**
     * Fetch the blob using Native app authentication via the ACC. This will be used when no
     * third party blob provider exists.
     */
    private void fetchAccBlobAsync() {
        // The same listener handles both the site resources URL result and its errors,
        // on error the next host is tried while there are hosts left.
        SiteResourcesUrlListener siteResourcesUrlListener = new SiteResourcesUrlListener() {
            @Override
            public void onSiteResourcesUrlsDone() {
                AccWsClient wsClientLd = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
                wsClientLd.getBlobAsync(getBlobListener, RemoteAccessClient.this, cancellationToken);
            }

            @Override
            public void onError() {
                // Each error moves on to the next host. Only when no host remains is the error
                // reported to the client.
                if (siteResourcesUrlHelper.getNbrOfHostsLeft() > 0) {
                    siteResourcesUrlHelper.getSiteResourcesUrlAsync();
                } else {
                    RemoteAccessClient.this.onError();
                }
            }
        };

        // The listener reads this field on error, so it must be assigned before the first request
        // starts.
        siteResourcesUrlHelper = new SiteResourcesUrlHelper(siteResourcesUrlListener, siteResourcesUrlListener,
                cancellationToken);
        siteResourcesUrlHelper.getSiteResourcesUrlAsync();
    }
}
