/*
 * Waits for a known number of sites to finish processing and then opens the sites screen once. It
 * subscribes to SITE_PROCESSED at construction and counts each event down. Any ERROR makes the
 * combined status ERROR. When the count reaches zero it starts the sites activity with that status
 * and unsubscribes.
 */
package com.dortedex.acc.handlers;

import android.content.Context;

import com.dortedex.acc.ApplicationEventBroker;
import com.dortedex.acc.enums.ApplicationEvent;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.interfaces.ApplicationEventListener;
import com.dortedex.lib.log.AxisLog;

public class SiteDownloadManager implements ApplicationEventListener {

    private Context context;
    private int sitesToDownload;
    /**
     * Starts as OK and can only move to ERROR, so a single failure marks the whole download.
     */
    private CommunicationStatus aggregatedDownloadStatus = CommunicationStatus.OK;

    public SiteDownloadManager(Context context, int sitesToDownload) {
        this.context = context;
        this.sitesToDownload = sitesToDownload;

        ApplicationEventBroker.subscribe(ApplicationEvent.SITE_PROCESSED, this);
    }

    /**
     * Synchronized so that events arriving together cannot lose a decrement or an ERROR.
     */
    private synchronized void notifySiteProcessed(CommunicationStatus status) {

        AxisLog.d("Site processed with status: " + status);

        if(status == CommunicationStatus.ERROR) {
            aggregatedDownloadStatus = status;
        }

        // With 2 sites, events OK then ERROR take the count to 1 and then 0, and the screen opens
        // with ERROR.
        if(--sitesToDownload == 0) {
            new IntentHelper().startSitesActivity(context, aggregatedDownloadStatus);
            ApplicationEventBroker.unsubscribe(ApplicationEvent.SITE_PROCESSED, this);
        }

        AxisLog.d("Number of sites left to process: " + sitesToDownload);
    }

    @Override
    public void onEvent(ApplicationEvent event, Object eventArg) {
        if(ApplicationEvent.SITE_PROCESSED.equals(event)) {
            // The event argument must be a CommunicationStatus, or the cast throws.
            notifySiteProcessed((CommunicationStatus) eventArg);
        }
    }
}
