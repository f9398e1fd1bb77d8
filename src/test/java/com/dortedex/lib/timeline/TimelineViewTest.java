/*
 * Drives a laid-out TimelineView end to end under Robolectric with native graphics. A fake
 * FetchTimeboxFromServer puts one event into each box it is asked for. The test waits for those
 * boxes to finish, draws the view into a bitmap and counts event-colored pixels along one row.
 * Synthetic touches then check that a drag moves the center time and that a tap reports a clicked
 * span. Listener callbacks are recorded in the test's fields. The waits idle the main looper
 * because fetches finish on other threads.
 */
package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineViewTest {

    /**
     * Every pixel figure below depends on this size: x runs over the 1000 px width, and eventY is
     * 3/5 of the 200 px height.
     */
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 200;

    private TimelineView timeline;
    /**
     * These fields are filled by the listeners added mid-test and read only after the touches.
     * clicks holds each tapped span as {start, end}.
     */
    private final List<Long> timeChanges = new ArrayList<>();
    private final List<long[]> clicks = new ArrayList<>();
    private int interactionsStarted;
    private int interactionsStopped;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TimelineProvider.class, "com.dortedex.acc.timeline");
        ContextInfo.setContext(application);
        timeline = new TimelineView(application, null);
        timeline.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, WIDTH, HEIGHT);
    }

    @Test
    public void drawsFetchedEventsAndReportsScrubAndTap() throws Exception {
        // An event from 25 to 20 minutes before the center, i.e. x = 5/60 to 10/60 of the width.
        final long eventStart = timeline.getCenterTime() - 25 * 60_000;
        final long eventEnd = timeline.getCenterTime() - 20 * 60_000;
        // This fetcher is the view's only data source here. It gives each requested box the event
        // if they overlap, then calls done() to finish the box.
        timeline.setFetchTimeboxFromServer(new FetchTimeboxFromServer() {
            @Override
            public void execute(Timebox timebox) {
                // Like the server, every timebox that the event overlaps gets it.
                if (eventStart < timebox.end && timebox.start < eventEnd) {
                    timebox.addUiEvent(new UiEvent(UiEventType.PRIO_1, eventStart, eventEnd, "event-1"));
                }
                timebox.done();
            }

            @Override
            public String getSerialNumber() {
                return "ACCC8E000002";
            }

            @Override
            public int getVideoSource() {
                return 1;
            }
        });
        // Boxes are fetched each on its own thread: wait for the center's and every one the event overlaps (4-hour UTC boxes).
        long boxMillis = 4 * 3600_000L;
        // Counts the boxes the half-open event touches: the box index of eventEnd - 1, minus that
        // of eventStart, plus one. An event from 3:58 to 4:03 gives 1 − 0 + 1 = 2. An event ending
        // exactly at 4:00 stays in box 0, giving 1.
        int eventBoxes = (int) ((eventEnd - 1) / boxMillis - eventStart / boxMillis) + 1;
        // Keyed by box start, so repeated DONE reports for one box count once.
        final Set<Long> eventBoxesDone = new HashSet<>();
        timeline.addTimeboxStatusChangedListener(new TimeboxStatusChangedListener() {
            @Override
            public void onTimeboxStatusChanged(UiTimebox uiTimebox) {
                if (uiTimebox.getStatus() == TimeboxStatus.DONE && uiTimebox.start < eventEnd && eventStart < uiTimebox.end) {
                    eventBoxesDone.add(uiTimebox.start);
                }
            }

            @Override
            public void onTimeboxFetched(UiTimebox uiTimebox) {
            }
        });
        timeline.updateUiTimeboxes(false);
        long deadline = System.currentTimeMillis() + 10_000;
        // The loop stops when the center box and every event box are done, or after 10 s. The
        // assertions below then show which part was missing.
        while ((timeline.getCurrentTimeboxStatus() != TimeboxStatus.DONE || eventBoxesDone.size() < eventBoxes)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TimeboxStatus.DONE, timeline.getCurrentTimeboxStatus());
        assertEquals(eventBoxes, eventBoxesDone.size());

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        timeline.draw(new Canvas(bitmap));
        int eventColor = RuntimeEnvironment.getApplication().getColor(R.color.timeline_event_prio_1);
        // The start is rounded up and the end rounded down, so only pixels inside the event are
        // counted. For example, with 60 minutes over 1000 px (3600 ms per px), 5 min gives
        // ceil(83.3) = 84 and 10 min gives 166. That leaves 82 pixels.
        int eventStartX = (int) Math.ceil((eventStart - timeline.getVisibleStartTime()) / timeline.getMillisPerPixel());
        int eventEndX = (int) ((eventEnd - timeline.getVisibleStartTime()) / timeline.getMillisPerPixel());
        int eventY = HEIGHT * 3 / 5; // inside the event band
        int inside = 0;
        int outside = 0;
        // Event-colored pixels in [eventStartX, eventEndX) count as inside, and any others on the
        // row count as outside.
        for (int x = 0; x < WIDTH; x++) {
            if (bitmap.getPixel(x, eventY) == eventColor) {
                if (eventStartX <= x && x < eventEndX) {
                    inside++;
                } else {
                    outside++;
                }
            }
        }
        // Only a time-marker line (1 px) may cross the event.
        assertTrue(inside >= eventEndX - eventStartX - 2);
        // In the example, inside must reach 82 − 2 = 80, while not a single event-colored pixel
        // may fall outside the span.
        assertEquals(0, outside);

        timeline.addTimeChangedListener(new TimeChangedListener() {
            @Override
            public void onTimelineAnimationStopped() {
            }

            @Override
            public void onTimeChanged(long timeMillis) {
                // Every reported center time is kept, but only the last one is checked.
                timeChanges.add(timeMillis);
            }

            @Override
            public void onEndTimeReached() {
            }
        });
        // Counts interaction starts and stops and records each tapped span. Zoom and scroll
        // reports are ignored.
        timeline.addTimelineUserInteractionListener(new TimelineUserInteractionListener() {
            @Override
            public void onUserInteractionStarted() {
                interactionsStarted++;
            }

            @Override
            public void onTimelineStopped() {
                interactionsStopped++;
            }

            @Override
            public void onTimelineClick(long startInMillis, long endInMillis) {
                clicks.add(new long[]{startInMillis, endInMillis});
            }

            @Override
            public void onTimelineZoomed() {
            }

            @Override
            public void onTimelineScrolled(int scrollDistance) {
            }
        });

        // Scrub: dragging 200 px to the right shows times 200 px earlier at the center.
        long centerBefore = timeline.getCenterTime();
        // The scale is read before the drag, and the expected shift is computed from it.
        float millisPerPixel = timeline.getMillisPerPixel();
        long downTime = SystemClock.uptimeMillis();
        // All four events share downTime, so they form one gesture: down at x 300, moves to 400
        // and 500, and up at 500, which is 200 px in total.
        touch(downTime, downTime, MotionEvent.ACTION_DOWN, 300);
        touch(downTime, downTime + 20, MotionEvent.ACTION_MOVE, 400);
        touch(downTime, downTime + 40, MotionEvent.ACTION_MOVE, 500);
        // The interaction counts as ongoing while the finger is still down.
        assertTrue(timeline.isUserInteractionOngoing());
        touch(downTime, downTime + 60, MotionEvent.ACTION_UP, 500);
        // A drag to the right moves the center earlier. At 3600 ms per px, 200 px is 720000 ms.
        // The 2 ms delta absorbs rounding.
        long expectedCenter = centerBefore - Math.round(200 * millisPerPixel);
        assertEquals(expectedCenter, timeline.getCenterTime(), 2);
        // The last onTimeChanged value must equal the final center, so no stale time is reported
        // after release.
        assertEquals(timeline.getCenterTime(), (long) timeChanges.get(timeChanges.size() - 1));
        assertEquals(1, interactionsStarted);
        assertEquals(1, interactionsStopped);

        // Tap: reports the time span under the finger, without starting an interaction.
        long tapTime = timeline.getVisibleStartTime() + Math.round(250 * timeline.getMillisPerPixel());
        downTime = SystemClock.uptimeMillis();
        // Down and up at the same x, 30 ms apart with no move, count as a tap rather than a drag.
        touch(downTime, downTime, MotionEvent.ACTION_DOWN, 250);
        touch(downTime, downTime + 30, MotionEvent.ACTION_UP, 250);
        assertEquals(1, clicks.size());
        // The reported span must contain tapTime and be narrower than 100 px worth of time.
        assertTrue(clicks.get(0)[0] < tapTime && tapTime < clicks.get(0)[1]);
        assertTrue(clicks.get(0)[1] - clicks.get(0)[0] < 100 * timeline.getMillisPerPixel());
        // The count stays at the 1 from the drag.
        assertEquals(1, interactionsStarted);
    }

    /**
     * Builds a single-pointer event at x and mid-height, and sends it through dispatchTouchEvent
     * as a real touch would arrive. It then recycles the event, since obtain takes events from a
     * shared pool.
     */
    private void touch(long downTime, long eventTime, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, HEIGHT / 2f, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
    }
}
