// Stand-in for Firebase Crashlytics: keeps the log lines and non-fatal exceptions it would report in memory, sends nothing. The registry serves the real SDK, but under this build it needs the values the Google services build plugins generate and its merged manifest's component registrars, starts network calls, kills the forked test JVM in the version matching the build's firebase-common (crashlytics 19.x), and keeps nothing a test could read; this has the same public members the code calls.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logMessages = new ArrayList<>();
    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void log(String message) {
        if (collectionEnabled) {
            logMessages.add(message);
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled) {
            recordedExceptions.add(throwable);
        }
    }

    /** What was collected so far: the log lines, in order. */
    public synchronized List<String> getLogMessages() {
        return Collections.unmodifiableList(new ArrayList<>(logMessages));
    }

    /** What was collected so far: the non-fatal exceptions, in order. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(recordedExceptions));
    }
}
