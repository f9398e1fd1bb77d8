package com.dortedex.lib.util;

import android.os.SystemClock;

/**
 * Slows a fling down at a constant rate until it stops. The velocity is in pixels per millisecond
 * (VelocityTracker with a unit of 1 ms). Each {@link #calculateFreezeFrameData()} works out how far
 * the movement went since the previous frame; direction and distance per axis are then read
 * separately, so the signed step is direction * delta distance.
 */
class VelocityDecelerator {

    /** Pixels per millisecond, per millisecond, along the direction of the fling. */
    private static final float DECELERATION = 0.008f;

    private float speedX;
    private float speedY;
    private int directionX;
    private int directionY;
    private float deltaDistanceX;
    private float deltaDistanceY;
    private long lastFrameTime;

    VelocityDecelerator(float velocityX, float velocityY) {
        start(velocityX, velocityY);
    }

    void start(float velocityX, float velocityY) {
        directionX = velocityX < 0 ? -1 : 1;
        directionY = velocityY < 0 ? -1 : 1;
        speedX = Math.abs(velocityX);
        speedY = Math.abs(velocityY);
        deltaDistanceX = 0;
        deltaDistanceY = 0;
        lastFrameTime = SystemClock.uptimeMillis();
    }

    void stop() {
        speedX = 0;
        speedY = 0;
        deltaDistanceX = 0;
        deltaDistanceY = 0;
    }

    boolean isMoving() {
        return speedX > 0 || speedY > 0;
    }

    /**
     * Advances to now: the distance covered since the last frame while slowing down, and the speed
     * left. Both axes slow in proportion, so the movement keeps its direction and stops on both
     * axes at once.
     */
    void calculateFreezeFrameData() {
        long now = SystemClock.uptimeMillis();
        float elapsed = now - lastFrameTime;
        lastFrameTime = now;

        float speed = (float) Math.hypot(speedX, speedY);
        if (speed == 0) {
            deltaDistanceX = 0;
            deltaDistanceY = 0;
            return;
        }
        // Time left until the movement stops, capped to this frame.
        float timeToStop = speed / DECELERATION;
        float movingTime = Math.min(elapsed, timeToStop);
        float newSpeed = movingTime < timeToStop ? speed - DECELERATION * movingTime : 0;
        // Distance under constant deceleration: the average speed over the moving time.
        float distance = (speed + newSpeed) / 2 * movingTime;

        deltaDistanceX = distance * speedX / speed;
        deltaDistanceY = distance * speedY / speed;
        float scale = newSpeed / speed;
        speedX *= scale;
        speedY *= scale;
    }

    int getDirectionX() {
        return directionX;
    }

    int getDirectionY() {
        return directionY;
    }

    float getDeltaDistanceX() {
        return deltaDistanceX;
    }

    float getDeltaDistanceY() {
        return deltaDistanceY;
    }
}
