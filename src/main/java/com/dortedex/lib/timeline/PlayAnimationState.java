package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

/**
 * Class that holds date needed to perform delta calculations.
 */
class PlayAnimationState {
    /**
     * A timestamp more than 20 times the previous one is treated as bogus and ignored.
     */
    private static final int TO_BIG_TIMESTAMP_FACTOR = 20;

    private float speedFactor = 1f;
    private volatile long accumulatedMillis;
    private MovingAverage deltaAverage = new MovingAverage();
    private volatile long lastTimestamp;
    private boolean addInitialMargin;
    private boolean stopped;

    /**
     * try to fetch data that corresponds to the deltaPixel movement. If to much data has accumulated somehow try to empty the accumulation
     * by fetching data ahead.
     */
    public synchronized long getDelta(float pixelSize) {
        // Keeps one average frame in reserve and spends only the excess. Stepping stops at a 25 ms
        // scaled delay.
        if(accumulatedMillis > 2 * deltaAverage.get()) {
            AxisLog.v("playAnimation catching up.");
        } else if(accumulatedMillis > deltaAverage.get()) {
            AxisLog.v("playAnimation in current frame.");
        } else {
            AxisLog.v("playAnimation in margin frame.");
        }

        long millisLeft;

        if(accumulatedMillis > deltaAverage.get()) {
            millisLeft = accumulatedMillis - deltaAverage.get();
        } else {
            millisLeft = accumulatedMillis;
            speedFactor = 1f; // if there was nothing to catch up
        }

        long delta = 0;
        // Example: speedFactor 0.5, pixelSize 10 and 100 ms left step 10, 20, 30, 40, 50. The loop
        // stops at 50 because round(0.5 * 50) = 25.
        while(getDelay(delta) < 25) { // keep the step delay below 25 ms
            if (delta < millisLeft) {
                if (delta + pixelSize < millisLeft) { // don't go too far
                    delta += Math.max(1L, (long) pixelSize);
                } else {
                    delta = millisLeft;
                }
            } else {
                break;
            }
        }

        accumulatedMillis -= delta;
        return delta;
    }

    public synchronized long getDelay(long delta) {
        return Math.round(speedFactor * delta);
    }

    /**
     * Check if it has enough animation data to perform another animation step.
     */
    public synchronized boolean hasMillis() {
        boolean result = accumulatedMillis > 0;

        // Records the empty state so shouldStart can restart once data builds up again.
        stopped = !result;

        return result;
    }

    /**
     * Check if we should start if we're stopped and we have enough data to show two frames of animation.
     */
    public boolean shouldStart() {
        return accumulatedMillis >= 2 * deltaAverage.get() && stopped;
    }

    /**
     * Update the status with a new timestamp. When the timestamp is 0 the values are cleared.
     */
    public synchronized void update(long delta) {

        // The argument is an absolute timestamp; a zero resets everything. The next real timestamp
        // gets one extra average frame as an initial margin.
        if (delta == 0) {
            clearAnimationData();
            lastTimestamp = 0;
            addInitialMargin = true;
            return;
        } else if (delta < 0) {
            AxisLog.w("Ignoring negativ timestamp. timestampMillis=" + delta);
            return;
        } else if (lastTimestamp != 0 && lastTimestamp * TO_BIG_TIMESTAMP_FACTOR < delta) {
            AxisLog.w("Ignoring timestamp that is bigger than excpected. timestampMillis=" + delta);
            return;
        }

        // Converts the timestamp into the elapsed time since the previous one.
        long newDelta = delta - lastTimestamp;

        lastTimestamp = delta;

        delta = newDelta;

        deltaAverage.add(delta);
        accumulatedMillis += delta;

        if (deltaAverage.get() == 0) {
            AxisLog.i("No valid moving average. Can't start animation yet.");
            return;
        }

        if (addInitialMargin) {
            addInitialMargin = false;

            // add one average frame as a margin
            accumulatedMillis += deltaAverage.get();
        }

        // With an average of 40 and 120 ms accumulated, speedFactor = 40 / 80 = 0.5. Steps then
        // play faster until the backlog drains.
        if(accumulatedMillis > 2 * deltaAverage.get()) {
            speedFactor = deltaAverage.get() / (float)(accumulatedMillis - deltaAverage.get());
        } else {
            speedFactor = 1f;
        }

        AxisLog.v("playAnimationState: speedFactor=" + speedFactor + ", delta=" + delta + ", averageDelta=" + deltaAverage.get() + ", accumulatedMillis=" + accumulatedMillis);
    }

    /**
     * Clear animation data.
     */
    public void clearAnimationData() {
        speedFactor = 1f;
        accumulatedMillis = 0;
        deltaAverage.clear();
        stopped = true;
    }
}
