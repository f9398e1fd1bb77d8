/*
 * Callback for finished site-resource URL retrieval, with onError inherited for failures.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.async.ErrorListener;

public interface SiteResourcesUrlListener extends ErrorListener {
    void onSiteResourcesUrlsDone();
}
