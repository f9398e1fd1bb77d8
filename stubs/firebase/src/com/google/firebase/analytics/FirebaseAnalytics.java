// Stand-in for Firebase Analytics: keeps the events and user properties it would send in memory, sends nothing. The registry serves the real SDK, but under this build it needs the values the Google services build plugins generate and its merged manifest's component registrars, starts network calls, kills the forked test JVM in the version matching the build's firebase-common (crashlytics 19.x), and keeps nothing a test could read; this has the same public members the code calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> loggedEventNames = new ArrayList<>();
    private final List<Bundle> loggedEventParams = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Events logged while collection is off are dropped, as they would not be sent. */
    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            loggedEventNames.add(name);
            loggedEventParams.add(params == null ? new Bundle() : new Bundle(params));
        }
    }

    public synchronized void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            userProperties.put(name, value);
        }
    }

    /** What was collected so far: the names of the events, in order. */
    public synchronized List<String> getLoggedEventNames() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEventNames));
    }

    /** The params of each collected event, in the order of {@link #getLoggedEventNames()}. */
    public synchronized List<Bundle> getLoggedEventParams() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEventParams));
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }
}
