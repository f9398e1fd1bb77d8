/*
 * Round-trips timeboxes and events through the TimelineProvider database under Robolectric. It
 * saves a timebox and reads it back by span and by a time inside it. Two events are stored under
 * that box and queried by box, by interval and by start time. It then checks that saving again
 * updates the row and that deleting the box removes its events.
 */
package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineDatabaseTest {

    private static final String SERIAL = "ACCC8E000001";
    // 2023-11-15T00:00:00Z, on the 4-hour grid.
    private static final long START = 1_700_006_400_000L;

    @Before
    public void setUp() {
        // The provider and the ContextInfo context are set before each test, because the database
        // calls below go through them.
        Robolectric.setupContentProvider(TimelineProvider.class, "com.dortedex.acc.timeline");
        ContextInfo.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesAndReturnsTimeboxesAndEvents() {
        Timebox timebox = new Timebox(START, START + TimelineUtil.TIMEBOX_WIDTH_MILLIS, true, 100f);
        TimeboxDb timeboxDb = new TimeboxDb(timebox, SERIAL, 1);
        assertTrue(timeboxDb.save());

        TimeboxDb stored = TimeboxDb.get(timebox, SERIAL, 1);
        assertEquals(timeboxDb.getId(), stored.getId());
        assertTrue(stored.isPartial());
        // Any time inside the span finds the same box, but only for the same serial and source;
        // source 2 yields null.
        assertEquals(stored, TimeboxDb.get(START + 60_000, SERIAL, 1));
        assertNull(TimeboxDb.get(START + 60_000, SERIAL, 2));

        EventDb first = new EventDb("motion-1", START + 1_000, START + 61_000, START + 1_000, START + 61_000,
                UiEventType.PRIO_2, stored, 1920, 1080, 30);
        EventDb second = new EventDb("continuous-1", START + 120_000, START + 180_000, START + 120_000,
                START + 180_000, UiEventType.PRIO_3, stored, 640, 480, 15);
        // save returns the number of events written, 2 for these two.
        assertEquals(2, EventDb.save(Arrays.asList(first, second)));
        // Sets are compared, so the order getAll returns does not matter.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(EventDb.getAll(stored)));
        // The interval 100000–130000 ms overlaps only second (120000–180000), because first ends
        // at 61000.
        assertEquals(Collections.singletonList(second), EventDb.getAllInInterval(START + 100_000, START + 130_000, stored));
        // first starts at 1000, before the given 2000, so the first event starting after it is
        // second.
        assertEquals(second, EventDb.getFirst(stored, START + 2_000));

        // Saving the same span again updates the row instead of adding one.
        timeboxDb.setPartial(false);
        // timeboxDb is the original object. Saving it again is matched to the stored row by its
        // span, and only the partial flag changes.
        assertTrue(timeboxDb.save());
        assertFalse(TimeboxDb.get(timebox, SERIAL, 1).isPartial());

        // Deleting a timebox deletes its events.
        assertTrue(stored.delete());
        assertNull(TimeboxDb.get(timebox, SERIAL, 1));
        // The deleted box's object still works as a query key, and it finds no events.
        assertTrue(EventDb.getAll(stored).isEmpty());
    }
}
