/*
 * Prepends an H.264 parameter block to frame data, first overwriting one byte of that block with a
 * fixed level value.
 */
package com.dortedex.lib.streaming;

public class MediaCodecConfigurator {

    public byte[] addH264ParametersToFrameData(byte[] frameData, byte[] h264Parameters) {

        // Writes into the caller's array, so the changed byte persists after this method returns.
        rewriteH264Level(h264Parameters);
        byte[] newByteArray = new byte[frameData.length + h264Parameters.length];
        System.arraycopy(h264Parameters, 0, newByteArray, 0, h264Parameters.length);
        System.arraycopy(frameData, 0, newByteArray, h264Parameters.length, frameData.length);

        return newByteArray;
    }

    public void rewriteH264Level(byte[] sequenceParameterSet) {

        /*
          Sets the level (3.2) in sps[7].
         */
        sequenceParameterSet[7] = 32;
    }
}
