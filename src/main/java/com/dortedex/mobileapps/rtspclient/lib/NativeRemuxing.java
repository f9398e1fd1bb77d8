/*
 * Exposes a JNI remux from one file path to another, backed by the ffmpeg-wrapper library that is
 * loaded once with the class.
 */
package com.dortedex.mobileapps.rtspclient.lib;

import com.dortedex.lib.log.AxisLog;

public class NativeRemuxing {

    static {
        try {
            System.loadLibrary("ffmpeg-wrapper");
        } catch (Exception | UnsatisfiedLinkError e) {
            // A load failure is only logged; a later remux call then throws UnsatisfiedLinkError.
            AxisLog.e(NativeRemuxing.class.getName(),"Unable to load native ffmpeg-wrapper.");
        }
    }

    public static int remux(String filenameIn, String filenameOut) {

        return nativeRemux(filenameIn,filenameOut);
    }

    private static native int nativeRemux(String filenameIn, String filenameOut);
}
