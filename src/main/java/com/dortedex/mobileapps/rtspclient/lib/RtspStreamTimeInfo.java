package com.dortedex.mobileapps.rtspclient.lib;

/**
 * Time base of one stream, built by the native client. A timestamp t of that stream lasts
 * t * numerator / denominator seconds. The creation time ("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", UTC)
 * is set only when the source carries one, else it is null.
 */
public class RtspStreamTimeInfo {
    private final int timebaseNumerator;
    private final int timebaseDenominator;
    private final String creationTime;

    public RtspStreamTimeInfo(int timebaseNumerator, int timebaseDenominator, String creationTime) {
        this.timebaseNumerator = timebaseNumerator;
        this.timebaseDenominator = timebaseDenominator;
        this.creationTime = creationTime;
    }

    public int getTimebaseNumerator() {
        return timebaseNumerator;
    }

    public int getTimebaseDenominator() {
        return timebaseDenominator;
    }

    public String getCreationTime() {
        return creationTime;
    }
}
