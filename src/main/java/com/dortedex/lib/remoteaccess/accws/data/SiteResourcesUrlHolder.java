/*
 * Stores the two current hosts process-wide in static fields and notifies registered listeners
 * when either one changes. isReady reports whether setUrls has supplied both. Listeners sit in a
 * CopyOnWriteArrayList, so they can be added or removed while a notification loop is running.
 */
package com.dortedex.lib.remoteaccess.accws.data;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiteResourcesUrlHolder {

    private static String accwsHost;
    private static String oauthHost;
    private static List<SiteResourceUrlChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static void setUrls(String accwsHost, String oauthHost) {
        // The old values are captured before both new hosts are stored. As a result, any listener
        // called below already sees both new values.
        String oldAccwsHost = SiteResourcesUrlHolder.accwsHost;
        String oldOauthHost = SiteResourcesUrlHolder.oauthHost;

        SiteResourcesUrlHolder.accwsHost = accwsHost;
        SiteResourcesUrlHolder.oauthHost = oauthHost;

        // TextUtils.equals treats two nulls as equal, so setting the same value again fires
        // nothing. If both hosts change, each listener is called twice, once through each method.
        if (!TextUtils.equals(oldAccwsHost, accwsHost)) {
            for (SiteResourceUrlChangeListener listener : listeners) {
                listener.onAccwsHostChanged();
            }
        }

        if (!TextUtils.equals(oldOauthHost, oauthHost)) {
            for (SiteResourceUrlChangeListener listener : listeners) {
                listener.onOauthHostChanged();
            }
        }
    }

    public static String getAccwsHost() {
        return accwsHost;
    }

    public static String getOauthHost() {
        return oauthHost;
    }

    public static String getAccwsHostAndUrl(String accwsUrl) {
        // Plain concatenation: before setUrls, "/path" becomes "null/path".
        return accwsHost + accwsUrl;
    }

    public static String getOauthHostAndUrl(String oauthUrl) {
        return oauthHost + oauthUrl;
    }

    public static boolean isReady() {
        // Only null counts as unset, so empty strings still make this true.
        return !(accwsHost == null || oauthHost == null);
    }

    public static void addListener(SiteResourceUrlChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SiteResourceUrlChangeListener listener) {
        listeners.remove(listener);
    }

    public interface SiteResourceUrlChangeListener {
        void onAccwsHostChanged();
        void onOauthHostChanged();
    }
}
