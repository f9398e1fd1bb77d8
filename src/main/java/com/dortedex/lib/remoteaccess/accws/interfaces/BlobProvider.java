/*
 * Starts an asynchronous blob fetch, reporting success and failure through separate listeners.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.async.ErrorListener;

public interface BlobProvider {
    void fetchBlobAsync(GetBlobListener listener, ErrorListener errorListener);
}
