package com.dortedex.lib.remoteaccess.turn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ConnectionPool - Used by RemoteAccessClient to store connected sockets and reuse them if possible to
 * avoid establishing the participant, TURN and ACAP connections each time.
 */
class ConnectionPool implements DataChannel.HeartbeatListener {

    /**
     * A channel whose last use was 5 minutes ago or more is closed instead of reused.
     */
    static final int MAX_DATACHANNEL_AGE_IN_MILLIS = 1000 * 60 * 5;

    /**
     * The cleanup timer first runs after 60 s and then every 60 s.
     */
    private static final int CLEAN_INTERVAL_MILLIS = 1000 * 60;
    /**
     * Delay of 30 s handed to each pooled channel's heartbeat timer.
     */
    private static final int HEARTBEAT_DEFAULT_DELAY_MILLIS = 1000 * 30;
    private static final IntentFilter CONNECTIVITY_CHANGE_FILTER =
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    // Heartbeat check will block execution in other (client) thread so delegate to this executor
    // since its not used often.
    private ExecutorService heartbeatExecutor = Executors.newFixedThreadPool(5);

    // Singleton instance.
    private static ConnectionPool instance = null;

    // Lock object for pool use and related.
    private final Object poolLock = new Object();

    /**
     * Channels are grouped per serial number. Insertion order makes get() try the earliest-added
     * channel first.
     */
    private Map<String, LinkedHashSet<DataChannel>> pool = new HashMap<>();
    private Timer channelCleanupTimer;
    /**
     * True while the cleanup timer runs and the connectivity receiver is registered. Guarded by
     * poolLock.
     */
    private boolean isActive = false;

    // Private constructor for singleton.
    private ConnectionPool() {
        // Start cleanup timer.
        start();
    }

    /**
     * Static method to get the singleton instance.
     * @return the singleton instance.
     */
    public static synchronized ConnectionPool getInstance() {
        // The first call builds the pool, which registers a receiver, so RemoteAccessManager's
        // application context must already be available.
        if (instance == null) {
            instance = new ConnectionPool();
        }
        return instance;
    }

    /**
     * Add a data channel associated with the given serial number.
     * @param serialnumber The serialnumber of the data channel.
     * @param resolveData The data channel.
     * @param resetChannelAge Whether to refresh the age of the data channel.
     */
    public void put(String serialnumber, DataChannel resolveData, boolean resetChannelAge) {
        // Restarts the timer and receiver if the pool paused itself after becoming empty.
        synchronized (poolLock) {
            // If new client data possibly come along, start monitoring again if not active.
            if(!isActive) {
                start();
            }

            if(resetChannelAge) {
                resolveData.refresh();
            }
            // Also start managing heartbeat and cleanup
            resolveData.startHeartbeatTimer(HEARTBEAT_DEFAULT_DELAY_MILLIS, this);

            if (!pool.containsKey(serialnumber)) {
                pool.put(serialnumber, new LinkedHashSet<DataChannel>());
            }

            pool.get(serialnumber).add(resolveData);
        }
    }

    /**
     * Return the first non-expired data channel associated with the given serial number.
     *
     * @param serialnumber The serial number of the requested data channel.
     * @return The first non-expired data channel associated with the serial number or null if there are no data channel for the device.
     */
    public DataChannel get(String serialnumber) {
        synchronized (poolLock) {
            // With reuse disabled for the device, nothing is handed out, but channels already
            // pooled stay until the cleanup removes them.
            if (!RemoteAccessManager.isDataChannelReuseEnabled(serialnumber)) {
                return null;
            }

            if (pool.get(serialnumber) == null) {
                return null;
            }

            if (pool.get(serialnumber).isEmpty()) {
                return null;
            }

            // Pop the first *valid* channel, with the aid of checking expired policy.
            return popFirstValidDataChannel(serialnumber);
        }
    }

    /**
     * Return the current size of the connection pool.
     * @return number of connections in the pool.
     */
    int size() {
        // poolLock is reentrant, so code already holding it, such as clearChannels and the
        // receiver, can call size().
        synchronized (poolLock) {
            int size = 0;
            for (HashSet<DataChannel> dataChannels : pool.values()) {
                size += dataChannels.size();
            }
            return size;
        }
    }

    /**
     * Check if pool is empty.
     *
     * @return True in case we have no pooled channels, false otherwise.
     */
    boolean isEmpty() {
        return (size() == 0);
    }

    /**
     * Clear all channels.
     */
    void clearAllChannels() {
        // Clear all channels regardless of age.
        clearChannels(0);
    }

    /**
     * Clear old channels.
     */
    void clearOldChannels() {
        clearChannels(MAX_DATACHANNEL_AGE_IN_MILLIS);
    }

    private void start() {
        synchronized (poolLock) {
            if (isActive) {
                AxisLog.d("Tried to start when already started");
                return;
            }
            isActive = true;
            startCleanupTimer();
            registerForConnectivityChange();
        }
    }

    private void pause() {
        synchronized (poolLock) {
            if (!isActive) {
                AxisLog.d("Tried to pause when already paused");
                return;
            }
            isActive = false;
            // Impl: Stop cleanup timer.
            unregisterForConnectivityChange();
            stopCleanupTimer();
        }
    }

    /**
     * Generic clean up that will stop heartbeat tasks and close connections of expired channels.
     * @param maxAchievedAgeMillis Max age of channel
     */
    private void clearChannels(final long maxAchievedAgeMillis) {
        // This takes and releases the lock, so it is only a shortcut. The loop below rechecks
        // under the lock.
        if (isEmpty()) {
            return;
        }

        final List<DataChannel> toRemove = new ArrayList<>();

        synchronized (poolLock) {
            // Iterate each serial number.
            ArrayList<String> serialnumbers = new ArrayList<>(pool.keySet());
            for (String serialnumber : serialnumbers) {

                // Iterate pooled channels of the serial number
                Set<DataChannel> channels = pool.get(serialnumber);
                Iterator<DataChannel> iterator = channels.iterator();
                while (iterator.hasNext()) {
                    DataChannel d = iterator.next();
                    // hasExpired uses >=, so a channel exactly at the age limit is removed.
                    if (hasExpired(d.getLastUsedTime(), maxAchievedAgeMillis)) {
                        toRemove.add(d);

                        // Remove and stop heartbeat.
                        d.stopHeartbeatTask();
                        iterator.remove();
                    }
                }
            }
            AxisLog.d("Finished cleaning pool from old channels. Channels removed = " + toRemove.size() + ". Current size = " + size());
        }

        // Sockets are closed outside poolLock so slow closes do not block pool users.
        closeDataChannelsAsync(toRemove);
    }

    private void startCleanupTimer() {
        synchronized (poolLock) {
            // Start cleanup timer.
            channelCleanupTimer = new Timer();
            // Runs on the Timer thread. Pausing once the pool is empty stops the timer and the
            // receiver; the next put() starts them again.
            channelCleanupTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clearOldChannels();

                    synchronized (poolLock) {
                        if (isEmpty()) {
                            AxisLog.d("Empty pool, pausing");
                            pause();
                        }
                    }
                }
            }, CLEAN_INTERVAL_MILLIS, CLEAN_INTERVAL_MILLIS);
        }
        AxisLog.d("Started timer for pool cleanup");
    }

    private void stopCleanupTimer() {
        synchronized (poolLock) {
            if (channelCleanupTimer == null) {
                AxisLog.w("Tried to stop pool cleanup timer when not running");
                return;
            }

            AxisLog.d("Stopping timer for pool cleanup");
            // A cancelled Timer cannot be reused, so the field is cleared and start() creates a
            // new one.
            channelCleanupTimer.cancel();
            channelCleanupTimer.purge();
            channelCleanupTimer = null;
        }
    }

    /**
     * For example, a channel last used 300000 ms ago with a 300000 ms limit counts as expired.
     */
    private boolean hasExpired(long lastUsed, long expireTimeMillis) {
        long ageInMillis = (System.currentTimeMillis() - lastUsed);
        return ageInMillis >= expireTimeMillis;
    }

    private DataChannel popFirstValidDataChannel(String serialnumber) {
        final List<DataChannel> toClose = new ArrayList<>();
        DataChannel dataChannel = null;

        synchronized (poolLock) {
            // Iterate pooled channels of the serial number
            Iterator<DataChannel> iterator = pool.get(serialnumber).iterator();
            while (iterator.hasNext()) {
                DataChannel channel = iterator.next();
                // Every channel visited is taken out of the pool. Expired ones are closed, and the
                // first valid one goes to the caller. Channels after it stay pooled.
                iterator.remove();

                if (hasExpired(channel.getLastUsedTime(), MAX_DATACHANNEL_AGE_IN_MILLIS)) {
                    String channelIds = channel.getFormattedId();
                    AxisLog.v("Old data channel [" + channelIds + "] found in connection pool, closing.");

                    // Remove and stop heartbeat.
                    channel.stopHeartbeatTask();
                    toClose.add(channel);
                } else {
                    // Its heartbeat is stopped because the caller now owns the channel. It returns
                    // to the pool only through put().
                    dataChannel = channel;

                    // Found an active channel that is not old, stop heartbeat and assign.
                    dataChannel.stopHeartbeatTask();
                    break;
                }
            }
        }

        // Close connections without blocking.
        closeDataChannelsAsync(toClose);

        return dataChannel;
    }

    private void closeDataChannelsAsync(final List<DataChannel> dataChannels) {
        if(dataChannels.isEmpty()) {
            return;
        }

        // Close connections without blocking.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each batch of channels is closed on its own new thread.
                for (DataChannel channel : dataChannels) {
                    channel.close();
                }
            }
        }).start();
    }

    private void registerForConnectivityChange() {
        // If no network, etc, we clear all channels as they will probably be dead anyway.
        AxisLog.d("Register for connectivity change");
        // Registered and unregistered only through start() and pause(), which the isActive flag
        // keeps paired. Android throws IllegalArgumentException when unregistering a receiver that
        // is not registered.
        RemoteAccessManager.getApplicationContext().registerReceiver(connectivityChangeReceiver, CONNECTIVITY_CHANGE_FILTER);
    }

    private void unregisterForConnectivityChange() {
        AxisLog.d("Unregister for connectivity change");
        RemoteAccessManager.getApplicationContext().unregisterReceiver(connectivityChangeReceiver);
    }

    private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering delivers the current sticky connectivity state at once. Ignoring it
            // keeps every start() from wiping the pool that was just filled.
            if(isInitialStickyBroadcast()) {
                return;
            }

            AxisLog.d("Connectivity change detected");

            // clearAllChannels takes poolLock again, which is allowed because the lock is
            // reentrant.
            synchronized (poolLock) {
                // Do we have channels to clear?
                if (isEmpty()) {
                    return;
                }

                AxisLog.d("Clearing pool due to connectivity change");
                clearAllChannels();
            }
        }
    };

    private void checkDataChannelPulse(DataChannel dataChannel, String dataChannelSerialnumber) {
        if (dataChannel == null) {
            return;
        }

        // An expired channel is closed rather than checked and returned to the pool.
        if(hasExpired(dataChannel.getLastUsedTime(), MAX_DATACHANNEL_AGE_IN_MILLIS)) {
            AxisLog.v("Old data channel [" + dataChannel.getFormattedId() + "] found in connection pool when requseting heartbeat, closing.");
            dataChannel.close();
        } else {
            // Check the datachannel before putting it back in the pool.
            DataChannelLifeSupport dataChannelLifeSupport = new DataChannelLifeSupport();
            // A true result is treated as a failed check.
            if (dataChannelLifeSupport.checkDataChannel(dataChannel, null)) {
                AxisLog.d("Heartbeat check failed, close the channel. " + dataChannel.getFormattedId());
                dataChannel.close();
            } else {
                AxisLog.d("Heartbeat check success, put back channel in pool. " + dataChannel.getFormattedId());
                // Passes false so the channel keeps its existing age, and put() restarts its
                // heartbeat timer.
                put(dataChannelSerialnumber, dataChannel, false);
            }
        }
    }

    @Override
    public void requestHeartbeat(final int dataChannelId) {
        if(heartbeatExecutor != null) {
            // The check blocks, so it runs on the executor. The channel is removed under the lock
            // first so get() cannot hand it out during the check.
            heartbeatExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AxisLog.d("Heartbeat request received from " + dataChannelId);

                    // Find our datachannel & serialnumber from pool based on heartbeat.
                    String dataChannelSerialnumber = null;
                    DataChannel dataChannel = null;
                    synchronized (poolLock) {
                        // Loop pool to find match
                        ArrayList<String> serialnumbers = new ArrayList<>(pool.keySet());
                        for (String serialnumber : serialnumbers) {
                            // Iterate pooled channels of the serial number
                            Set<DataChannel> channels = pool.get(serialnumber);
                            Iterator<DataChannel> iterator = channels.iterator();
                            while (iterator.hasNext()) {
                                DataChannel d = iterator.next();
                                if (d.getId() == dataChannelId) {

                                    // Remove matched from pool
                                    dataChannel = d;
                                    dataChannelSerialnumber = serialnumber;
                                    iterator.remove();
                                    // break ends only the inner loop; the remaining serial numbers
                                    // are still scanned.
                                    break;
                                }
                            }
                        }
                    }

                    // Both values stay null when get() or the cleanup already removed the channel,
                    // and then nothing happens.
                    checkDataChannelPulse(dataChannel, dataChannelSerialnumber);
                }
            });
        }
    }
}
