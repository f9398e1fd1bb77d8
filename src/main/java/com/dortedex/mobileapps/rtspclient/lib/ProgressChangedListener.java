package com.dortedex.mobileapps.rtspclient.lib;

/**
 * Told the progress of a native export, from 0 to 1, on the exporting thread.
 */
public interface ProgressChangedListener {
    void onProgressChanged(double progress);
}
