package com.dortedex.acc.accws;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsNoContactException;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

/**
 * Fetches the site resources (the ACC WS and OAuth hosts) again as a Bolts task, trying the ACC WS
 * hosts one after the other. The hosts end up in SiteResourcesUrlHolder.
 */
public class AccWsSiteResourceSupport {

    /**
     * Completes with null once the site resources are stored, or fails with an
     * AccWsNoContactException when every host failed.
     */
    public Task<Void> refreshSiteResourcesAsync() {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        final SiteResourcesUrlHelper[] helper = new SiteResourcesUrlHelper[1];
        SiteResourcesUrlListener listener = new SiteResourcesUrlListener() {
            @Override
            public void onSiteResourcesUrlsDone() {
                taskCompletionSource.trySetResult(null);
            }

            @Override
            public void onError() {
                if (helper[0].getNbrOfHostsLeft() > 0) {
                    helper[0].getSiteResourcesUrlAsync();
                } else {
                    AxisLog.e("Failed to fetch the site resources from every ACC WS host.");
                    taskCompletionSource.trySetError(
                            new AccWsNoContactException("Site resources could not be fetched"));
                }
            }
        };
        helper[0] = new SiteResourcesUrlHelper(listener, listener, new TaskCancellation());
        helper[0].getSiteResourcesUrlAsync();
        return taskCompletionSource.getTask();
    }
}
