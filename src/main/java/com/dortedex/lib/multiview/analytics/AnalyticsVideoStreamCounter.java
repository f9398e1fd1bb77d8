package com.dortedex.lib.multiview.analytics;

/**
 * Counts the stream starts of one tile: successful starts, and the retries since the last valid
 * run.
 */
public class AnalyticsVideoStreamCounter {

    private int successfulStreamStarts;
    private int currentStreamStartRetryAttempts;

    public void increaseSuccessfulStreamStarts() {
        successfulStreamStarts++;
    }

    public void increaseCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts++;
    }

    public int getCurrentStreamStartRetryAttempts() {
        return currentStreamStartRetryAttempts;
    }

    public void resetCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts = 0;
    }
}
