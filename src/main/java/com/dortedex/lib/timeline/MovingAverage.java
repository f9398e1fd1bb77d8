package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

/**
 * Simple moving average that calculates average over the last SIZE values
 */
public class MovingAverage {
    private static final int SIZE = 10;
    // ignore values of 10ms or less
    private static final long _100_FPS_MILLIS = 10;
    // ignore values of 1 second or more
    private static final long _1_FPS_MILLIS = 1000;

    private long average;

    private long[] values = new long[SIZE];
    private int index;

    /**
     * Add a value to the calculation of average
     */
    public void add(long value) {
        // Accepts only values strictly between 10 and 1000. Once SIZE values are stored, a value
        // must also be under twice the average. With an average of 40, 90 is rejected and 70
        // accepted.
        if (_100_FPS_MILLIS < value &&
                value < _1_FPS_MILLIS &&
                (index < SIZE || value < 2 * get())) {
            // index keeps counting past SIZE, so the modulo makes the array a ring.
            values[index++ % SIZE] = value;
            updateAverage();
        } else {
            AxisLog.d("value=" + value + " unexpected for moving average of:" + get());
        }

    }

    /**
     * Get the average value
     */
    public long get() {
        return average;
    }

    /**
     * clear values.
     */
    public void clear() {
        values = new long[SIZE];
        index = 0;
        average = 0;
    }

    private void updateAverage() {
        long sum = 0;

        int i = index;

        // Averages only filled slots until the ring is full.
        if(i >= SIZE) {
            i = SIZE;
        }
        for(int j = 0 ; j < i; j++) {
            sum += values[j];
        }

        average = sum / i;
        AxisLog.v("Moving average: " + average);
    }
}
