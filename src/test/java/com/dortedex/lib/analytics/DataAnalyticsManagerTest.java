package com.dortedex.lib.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import com.dortedex.lib.analytics.events.Category;
import com.dortedex.lib.analytics.events.Status;
import com.dortedex.lib.analytics.events.constants.CoreCategory;
import com.dortedex.lib.analytics.events.constants.CoreEvent;
import com.dortedex.lib.analytics.events.constants.CoreParam;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.analytics.loggedevents.LoggedEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataAnalyticsManagerTest {
    private static final String SNAPSHOT_EVENT = "ax_liveview_snapshot";

    /** Room refuses queries on the main thread, which is the test thread here. */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        background.shutdownNow();
    }

    @Test
    public void logsValidatedEventsToHistoryAndFirebaseWhileEnabled() throws Exception {
        DataAnalyticsManager manager = DataAnalyticsManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), true);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());

        String longModel = new String(new char[150]).replace('\0', 'm');
        manager.logEvent(CoreCategory.LIVE_VIEW, CoreEvent.SNAPSHOT, CoreParam.MODEL, longModel, EventType.FEATURE, Status.Companion.success());
        manager.logEvent(CoreCategory.LIVE_VIEW, CoreEvent.SNAPSHOT, EventType.INFO, null);
        assertEquals(2, awaitLoggedEvent(manager, SNAPSHOT_EVENT, 2).getEventCount());

        List<String> sent = firebase.getLoggedEventNames();
        assertEquals(SNAPSHOT_EVENT, sent.get(sent.size() - 2));
        Bundle params = firebase.getLoggedEventParams().get(sent.size() - 2);
        assertEquals("feature", params.getString("event_type"));
        assertEquals("success", params.getString("status"));
        assertEquals(longModel.substring(0, 100), params.getString("model"));

        // A category id outside [a-z][a-z0-9]* stops the event: nothing is sent or stored.
        Category invalid = () -> "live_view";
        manager.logEvent(invalid, CoreEvent.SNAPSHOT, EventType.INFO, null);
        assertEquals(sent.size(), firebase.getLoggedEventNames().size());
        assertNull(callInBackground(() -> manager.getLoggedEvent("ax_live_view_snapshot")));

        // Switched off: history is still kept, but nothing goes to Firebase or Crashlytics.
        manager.enable(false);
        assertFalse(DataAnalyticsManager.isAnalyticsEnabled());
        manager.logEvent(CoreCategory.LIVE_VIEW, CoreEvent.SNAPSHOT, EventType.INFO, null);
        manager.logCrashLogMessage("while off");
        manager.forceCrash();
        assertEquals(3, awaitLoggedEvent(manager, SNAPSHOT_EVENT, 3).getEventCount());
        assertEquals(sent.size(), firebase.getLoggedEventNames().size());
        assertFalse(FirebaseCrashlytics.getInstance().getLogMessages().contains("while off"));

        manager.enable(true);
        manager.logCrashLogMessage("while on");
        assertTrue(FirebaseCrashlytics.getInstance().getLogMessages().contains("while on"));
        try {
            manager.forceCrash();
            fail("no test crash while analytics is on");
        } catch (TestAnalyticsException expected) {
        }
    }

    /** The history is written in the background: waits until the event reaches the count. */
    private LoggedEvent awaitLoggedEvent(DataAnalyticsManager manager, String event, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        LoggedEvent loggedEvent;
        do {
            loggedEvent = callInBackground(() -> manager.getLoggedEvent(event));
            if (loggedEvent != null && loggedEvent.getEventCount() >= count) {
                return loggedEvent;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return loggedEvent;
    }

    private <T> T callInBackground(Callable<T> callable) throws Exception {
        return background.submit(callable).get();
    }
}
