/*
 * Checked exception, with a message, for an unsupported video codec name.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

public class InvalidCodecException extends Exception {

    public InvalidCodecException(String detailMessage) {
        super(detailMessage);
    }

}
