/*
 * Marks a device serial as peer-to-peer unstable once it has logged two or more restarts within
 * the last 60 seconds. logRestart records the time, counts that serial's recent entries, and then
 * prunes entries older than the window from every serial, dropping serials left with no entries.
 * This class never removes a serial from the unstable list once it is added.
 */
package com.dortedex.lib.remoteaccess.proxy;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PeerToPeerUnstableHelper - Help logic to log and control peer to peer when its
 * known its unstable with multiple restarts.
 */
public class PeerToPeerUnstableHelper {
    /**
     * Example: restarts at 0 s and 40 s count 2 and mark the serial, while restarts 70 s apart
     * count 1 because the older one is outside the window.
     */
    private static final int FAILOVER_TRIGGER_COUNT = 2;
    private static final int LOG_TIME_SPAN_MILLIS = 1000 * 60;

    /**
     * May hold the same serial more than once, since each further restart inside the window adds
     * it again; contains is unaffected.
     */
    private static List<String> unstableSerials = new ArrayList<>();
    private static Map<String, List<Long>> restartTimeLog = new HashMap<>();

    /**
     * Is peer to peer unstable for the device.
     * @param serialNumber Serialnumber to check
     * @return true or false
     */
    public static boolean isUnstable(String serialNumber) {
        return unstableSerials.contains(serialNumber);
    }

    /**
     * Log restart of proxy.
     * @param serialNumber Serialnumber of restarter
     */
    public static void logRestart(String serialNumber) {
        long currentTime = System.currentTimeMillis();
        AxisLog.d("P2P restart logging " + LogFormat.millisToString(currentTime));
        logAdd(serialNumber, currentTime);

        // Counts only entries newer than 60 s, so whether old entries are pruned first or after
        // does not change the result.
        if (restartsSinceMillis(serialNumber) >= FAILOVER_TRIGGER_COUNT) {
            AxisLog.i("Setting peer to peer unstable for " + serialNumber);
            unstableSerials.add(serialNumber);
        }

        logRestartCleanup();
    }

    private static void logAdd(String serialNumber, long time) {
        if(!restartTimeLog.containsKey(serialNumber)) {
            restartTimeLog.put(serialNumber, new ArrayList<Long>());
        }
        restartTimeLog.get(serialNumber).add(time);
    }

    private static void logRestartCleanup() {
        long millis = System.currentTimeMillis() - LOG_TIME_SPAN_MILLIS;
        for (String serialNumber : new ArrayList<>(restartTimeLog.keySet())) {
            // Iterates copies of the key set and of each list, so entries can be removed from the
            // originals without ConcurrentModificationException; remove(Long) removes by value,
            // not by index.
            for (Long time : new ArrayList<>(restartTimeLog.get(serialNumber))) {
                if (time < millis) {
                    AxisLog.v("logRestartCleanup() remove time.");
                    restartTimeLog.get(serialNumber).remove(time);
                }
            }

            // Clean empty
            if (restartTimeLog.get(serialNumber).size() == 0) {
                restartTimeLog.remove(serialNumber);
            }
        }
    }

    private static int restartsSinceMillis(String serialNumber) {
        int result = 0;
        long millis = System.currentTimeMillis() - LOG_TIME_SPAN_MILLIS;
        // The list is non-null here because logAdd has just created it for this serial if it was
        // missing.
        for (long time : restartTimeLog.get(serialNumber)) {
            if (time > millis) {
                result++;
            }
        }
        return result;
    }
}
