/*
 * Unpacks an int array by position into sample rate, bit rate, channel count and codec id; fewer
 * than four elements throws.
 */
package com.dortedex.mobileapps.rtspclient.lib;

public class AudioParameters {
    public final int sampleRate;
    public final int bitRate;
    public final int channels;
    public final int codecId;

    public AudioParameters(int[] paramList){
        this.sampleRate = paramList[0];
        this.bitRate = paramList[1];
        this.channels = paramList[2];
        this.codecId = paramList[3];
    }
}
