/*
 * Callbacks a database sync task uses to report stage completion and to hand back sites that still
 * need adding.
 */
package com.dortedex.acc.sitesync;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;

import java.util.List;
import java.util.Map;

public interface DbSitesSyncListener {
    void onAllSitesUpdatedInDb();
    void onSitesUpdatedInDb();
    void onSitesToAddToDbFetched(Map<Site, List<MyAxisCamera>> sitesToAdd);
}
