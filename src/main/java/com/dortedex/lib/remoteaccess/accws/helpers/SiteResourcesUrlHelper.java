/*
 * Requests site resources from the configured hosts, using one host per call. Each call takes the
 * next host from this instance's own copy of the list, so no host is tried twice. After an error,
 * callers can check getNbrOfHostsLeft to decide whether to try again.
 */
package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;

public class SiteResourcesUrlHelper {

    private SiteResourcesUrlListener siteResourcesUrlListener;
    private ErrorListener errorListener;
    private TaskCancellation cancellation;
    private List<String> availableHosts = new ArrayList<>();

    public SiteResourcesUrlHelper(SiteResourcesUrlListener siteResourcesUrlListener, ErrorListener errorListener, TaskCancellation cancellation) {
        this.siteResourcesUrlListener = siteResourcesUrlListener;
        this.errorListener = errorListener;
        this.cancellation = cancellation;
        // Copying means removing tried hosts leaves the manager's list untouched.
        this.availableHosts.addAll(RemoteAccessManager.getAccWsHosts());
    }

    public void getSiteResourcesUrlAsync() {
        // Each call uses up the first remaining host. With hosts [a, b], the first call uses a and
        // the second b, and a third call's remove(0) throws IndexOutOfBoundsException before any
        // request is made.
        new AccWsClient(RemoteAccessManager.getOauthHeaderHelper()).getAccWsSiteResourcesAsync(
                siteResourcesUrlListener,
                errorListener,
                cancellation,
                availableHosts.remove(0));
    }

    public int getNbrOfHostsLeft() {
        // Counts the hosts not yet tried by this instance.
        return availableHosts.size();
    }
}
