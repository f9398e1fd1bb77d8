/*
 * Passes remuxing straight to a native binding and returns its integer result unchanged.
 */
package com.dortedex.lib.streaming;

import com.dortedex.mobileapps.rtspclient.lib.NativeRemuxing;

public class Remuxing {

    public static int remux(String filenameIn, String filenameOut) {
        return NativeRemuxing.remux(filenameIn, filenameOut);
    }
}
