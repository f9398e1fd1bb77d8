/*
 * Keeps a rolling average of stream start times over the last 50 samples, in static state shared
 * by every caller and guarded by one lock; add overwrites the oldest ring-buffer slot, adjusts the
 * running total, logs and returns the new average.
 */
package com.dortedex.lib.multiview.stream;

import com.dortedex.lib.log.AxisLog;

class RollingAverage {
    private static final int MAX_SIZE = 50;
    private static long[] storedTimes = new long[MAX_SIZE];
    private static long total;
    private static int currentSize = 0;
    private static int currentIndex = 0;

    private static final Object LOCK = new Object();

    static long add(long time, String streamName) {
        synchronized (LOCK) {
            if (currentSize < MAX_SIZE) {
                currentSize++;
            }

            // Replace the oldest stored time in the ring buffer
            total -= storedTimes[currentIndex];
            total += time;
            storedTimes[currentIndex++] = time;
            if (currentIndex == MAX_SIZE) {
                currentIndex = 0;
            }

            long currentAverage = getCurrentAverage();
            AxisLog.v("Stream started in: " + time +
                    " ms, average stream start time: " + currentAverage + " ms. Camera: " + streamName);
            return currentAverage;
        }
    }

    static long getCurrentAverage() {
        synchronized (LOCK) {
            // Before any add, currentSize is 0 and this integer division throws
            // ArithmeticException; after 100, 200 and 300 ms it returns 600 / 3 = 200.
            return total / currentSize;
        }
    }
}
