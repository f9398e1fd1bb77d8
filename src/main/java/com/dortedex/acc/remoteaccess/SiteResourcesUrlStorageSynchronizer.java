/*
 * Keeps the access-service and OAuth hosts in SiteResourcesUrlHolder in step with app preferences.
 * start loads the stored hosts into the holder, then listens for changes. Each change is written
 * back on a background thread. stop only detaches the listener; the executor thread stays alive.
 */
package com.dortedex.acc.remoteaccess;

import android.content.Context;

import com.dortedex.acc.helpers.AppPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder.SiteResourceUrlChangeListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SiteResourcesUrlStorageSynchronizer {

    /**
     * Null until start runs; a listener callback before start would have no helper to write
     * through.
     */
    private AppPrefsHelper prefsHelper;
    private final SiteResourceUrlChangeListener urlChangeListener =
            new SiteResourceUrlChangeListener() {
        @Override
        public void onAccwsHostChanged() {
            storeAccwsHost();
        }

        @Override
        public void onOauthHostChanged() {
            storeOauthHost();
        }
    };
    /**
     * A single thread runs writes one at a time in submission order, so the last host change is
     * the one left stored.
     */
    private final Executor queue = Executors.newSingleThreadExecutor();

    /**
     * Start must run before any change callback can fire, because it creates the helper those
     * callbacks use.
     */
    public void start(Context context) {
        prefsHelper = new AppPrefsHelper(context);
        // Reading before addListener keeps setUrls from raising change events, and persisting, for
        // the values just read.
        readUrlsFromStorage();
        SiteResourcesUrlHolder.addListener(urlChangeListener);
    }

    public void stop() {
        SiteResourcesUrlHolder.removeListener(urlChangeListener);
    }

    private void readUrlsFromStorage() {
        String accwsHost = prefsHelper.getAccwsHost();
        String oauthHost = prefsHelper.getOauthHost();
        AxisLog.d("Read hosts from storage, accws: " + accwsHost + ", oauth: " + oauthHost);
        SiteResourcesUrlHolder.setUrls(accwsHost, oauthHost);
    }

    private void storeAccwsHost() {
        // The host is read on the calling thread, so the stored value is the one current when the
        // change was reported.
        final String accwsHost = SiteResourcesUrlHolder.getAccwsHost();
        AxisLog.d("Persisting accws host: " + accwsHost);
        queue.execute(new Runnable() {
            @Override
            public void run() {
                prefsHelper.setAccwsHost(accwsHost);
            }
        });
    }

    private void storeOauthHost() {
        final String oauthHost = SiteResourcesUrlHolder.getOauthHost();
        AxisLog.d("Persisting oauth host: " + oauthHost);
        queue.execute(new Runnable() {
            @Override
            public void run() {
                prefsHelper.setOauthHost(oauthHost);
            }
        });
    }
}
