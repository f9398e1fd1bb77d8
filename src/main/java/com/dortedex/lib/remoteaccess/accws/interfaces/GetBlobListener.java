/*
 * Callback for a finished blob fetch; the call carries no data.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces;

public interface GetBlobListener {
    void onGetBlobDone();
}
