/*
 * Tests EventProvider against a Robolectric-backed TimelineProvider database. The test stores one
 * timebox and four events, centers a measured TimelineView inside them, and builds a provider. It
 * then polls until loading settles and checks which events are current and next. Finally it jumps
 * forward and checks that both move on. setUp registers the content provider and the ContextInfo
 * context before anything reads or writes the database. It also computes boxStart, which every
 * event time is offset from.
 */
package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventProviderTest {

    /**
     * The serial and video source 1 must match between the stored timebox and the provider, or the
     * provider sees none of these rows.
     */
    private static final String SERIAL = "ACCC8E000003";
    private static final long MINUTE = 60_000;

    private TimelineView timeline;
    private long boxStart;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TimelineProvider.class, "com.dortedex.acc.timeline");
        ContextInfo.setContext(application);
        timeline = new TimelineView(application, null);
        // An explicit measure and layout gives the view its 1000 x 200 px size before any time is
        // read from it.
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 1000, 200);
        // A complete timebox one day back, on the 4-hour grid.
        long dayBack = timeline.getEndTime() - 24 * 60 * MINUTE;
        // Rounding down to a multiple of the box width puts boxStart on a boundary. For example,
        // with 4-hour boxes, a dayBack 9 h past a boundary drops 9 mod 4 = 1 h.
        boxStart = dayBack - dayBack % TimelineUtil.TIMEBOX_WIDTH_MILLIS;
    }

    @Test
    public void picksCurrentNextAndJumpEvents() throws Exception {
        TimeboxDb timeboxDb = new TimeboxDb(new Timebox(boxStart, boxStart + TimelineUtil.TIMEBOX_WIDTH_MILLIS,
                false, 1f), SERIAL, 1);
        timeboxDb.save();
        // The box is read back by a time just inside it, so the events point at the stored row
        // rather than the unsaved object.
        TimeboxDb stored = TimeboxDb.get(boxStart + 1, SERIAL, 1);
        // "motion" and "low" both cover minute 13, while "later" and "last" start after it.
        EventDb motion = event("motion", 10, 15, UiEventType.PRIO_2, stored);
        EventDb low = event("low", 12, 20, UiEventType.PRIO_4, stored);
        EventDb later = event("later", 40, 45, UiEventType.PRIO_2, stored);
        EventDb last = event("last", 60, 65, UiEventType.PRIO_2, stored);
        EventDb.save(Arrays.asList(motion, low, later, last));

        // Minute 13 lies inside both motion (10–15) and low (12–20), so priority decides the
        // current event: PRIO_2 is picked over PRIO_4.
        timeline.setCenterTime(boxStart + 13 * MINUTE);
        final EventProvider eventProvider = new EventProvider(SERIAL, 1, timeline, null, null, null, null, null);

        // Current: of the two events under the center, the higher priority one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading runs in the background, so all four conditions are polled before any
                // assertion reads the provider.
                return eventProvider.getCurrentEvent() != null && eventProvider.nextEvent() != null
                        && eventProvider.backwardJumpEventExists() && !eventProvider.isForwardPlaylistLoading();
            }
        });
        assertEquals("motion", eventProvider.getCurrentEvent().getId());
        // Next: the first event starting after the center.
        assertEquals("later", eventProvider.nextEvent().getId());

        // Once "later" is current, the next event moves one further, to "last".
        eventProvider.jumpToNextEvent();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "later".equals(eventProvider.getCurrentEvent().getId());
            }
        });
        assertEquals("last", eventProvider.nextEvent().getId());
        eventProvider.cleanup();
    }

    /**
     * Turns minute offsets into absolute times. For example, (10, 15) gives boxStart + 600000 to
     * boxStart + 900000 ms. Both time pairs get the same values, and the remaining numbers are the
     * same for every event.
     */
    private EventDb event(String id, int startMinute, int endMinute, UiEventType type, TimeboxDb timeboxDb) {
        long start = boxStart + startMinute * MINUTE;
        long end = boxStart + endMinute * MINUTE;
        return new EventDb(id, start, end, start, end, type, timeboxDb, 1280, 720, 25);
    }

    /**
     * Checks the condition, then sleeps 10 ms and idles the main looper, so work posted to the
     * main thread gets delivered. It fails with "timed out" once 10 s pass without the condition
     * holding.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
