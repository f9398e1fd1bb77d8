/*
 * Builds the absolute URLs that SiteSyncRestClient signs by appending path segments to the fixed
 * base. For example, site id 42 yields the base followed by sites/42.
 */
package com.dortedex.acc.sitesync;

import android.net.Uri;

class SiteSyncRestUrlBuilder {

    static String buildGetSitesUrl() {
        return createUrl("sites");
    }

    static String buildGetSiteDetailsUrl(final String siteId) {
        return createUrl("sites", siteId);
    }

    private static String createUrl(final String... params) {
        final Uri.Builder builder = Uri.parse("https://gateway.api.company.example/oauth1-ext/device-repository/v1/").buildUpon();
        for (String param : params) {
            // Segments are treated as already encoded, so characters in a site id are not escaped.
            builder.appendEncodedPath(param);
        }
        return builder.build().toString();
    }
}
