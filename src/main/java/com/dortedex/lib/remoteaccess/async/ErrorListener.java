package com.dortedex.lib.remoteaccess.async;

/**
 * Minimal failure callback; no details about the error are passed on.
 */
public interface ErrorListener {

    /**
     * Called whenever an error occurs
     */
    void onError();
}
