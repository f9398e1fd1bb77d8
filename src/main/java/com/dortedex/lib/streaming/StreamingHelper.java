/*
 * Holds streaming defaults and two static helpers: one derives a render timeout from the frame
 * rate, the other masks credentials in a URL string.
 */
package com.dortedex.lib.streaming;

public class StreamingHelper {
    private static int DEFAULT_RENDER_TIMEOUT_MILLIS = 5000;

    public static final int DEFAULT_FRAME_RATE = 15;
    public static final long STREAM_START_TIME = 0L;
    public static final int[] DEFAULT_RESOLUTION = new int[]{640,400};

    public static int calculateRenderingTimeoutInMillis(int frameRate) {
        if (frameRate==0) return DEFAULT_RENDER_TIMEOUT_MILLIS;
        final int MILLIS_PER_SECOND = 1000;
        final int GENERIC_FRAME_RATE = 15;
        final int FRAME_RATE_FROM = 32;
        // Ceiling of 32/frameRate seconds plus 15/frameRate ms, with a floor of 5000. For example,
        // 5 fps gives 7000+3=7003, while 15 fps gives 3001, which returns 5000.
        int timeoutInMillis = ((FRAME_RATE_FROM + frameRate - 1)/frameRate)  * MILLIS_PER_SECOND;
        timeoutInMillis += GENERIC_FRAME_RATE / frameRate;
        return timeoutInMillis >= DEFAULT_RENDER_TIMEOUT_MILLIS ? timeoutInMillis : DEFAULT_RENDER_TIMEOUT_MILLIS;
    }

    public static String hideCredentials(String url) {
        return url.replaceAll(":\\/\\/.*?:.*?\\@", "://XXXX:XXX@")
                .replaceAll("Axis-Orig-Sw=[^&]*", "Y1=XXXX")
                .replaceAll("X_AXIS_DEVICE_SECRET=[^&]*", "Y2=XXXX")
                .replaceAll("sid=[^&]*", "Y3=XXXX");
    }
}
