/*
 * Picks a site name that is not already taken by appending a numbered suffix to the requested
 * name, checking names from remote and local-only sites together.
 */
package com.dortedex.acc.sitesync;

import com.dortedex.acc.data.Site;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class SiteNameCreator {

    /**
     * The first duplicate gets the suffix (2), not (1).
     */
    private static final int DUPLICATE_SITE_NAME_COUNTER_START_VALUE = 2;

    private SiteNameCreator() {
    }

    public static String createValidSiteName(String requestedSiteName,
            Collection<String> takenSiteNames) {
        String newSiteName = requestedSiteName;
        int nameSuffixCounter = DUPLICATE_SITE_NAME_COUNTER_START_VALUE;
        // The suffix is always added to the original name, never stacked. With Home and Home (2)
        // taken, the loop tries Home (2) and then Home (3), which it returns; a name that is not
        // taken comes back unchanged.
        while (takenSiteNames.contains(newSiteName)) {
            // Locale.US keeps the counter in ASCII digits whatever the device locale.
            newSiteName = String.format(Locale.US, "%s (%d)", requestedSiteName, nameSuffixCounter++);
        }
        return newSiteName;
    }

    public static String createValidSiteName(String requestedSiteName,
            Collection<Site> remoteSites, Collection<Site> localOnlySites) {
        // Both collections are searched as one, so a name taken only locally also counts as taken.
        Collection<Site> sites = joinSiteLists(remoteSites, localOnlySites);
        Collection<String> siteNames = getSiteNames(sites);
        return createValidSiteName(requestedSiteName, siteNames);
    }

    /**
     * Keeps the input order and any repeated names; the caller only needs membership.
     */
    public static Collection<String> getSiteNames(Collection<Site> sites) {
        List<String> siteNames = new ArrayList<>();
        for (Site site : sites) {
            siteNames.add(site.getName());
        }
        return siteNames;
    }

    private static Collection<Site> joinSiteLists(Collection<Site> sites1, Collection<Site> sites2) {
        List<Site> sitesJoinedList = new ArrayList<>();
        sitesJoinedList.addAll(sites1);
        sitesJoinedList.addAll(sites2);
        return sitesJoinedList;
    }
}
