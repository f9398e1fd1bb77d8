/*
 * Builds TimeboxDb and EventDb records from camera and recording metadata, and maps recording
 * event ids to UI priority types. handleMultiStreamEvents splits a list with
 * filterListOnUiEventType into motion events and low or continuous events. It pairs each motion
 * event with those whose start and end both lie within ten seconds of its own. It then trims each
 * pair in place to their shared time span. Nothing is returned: callers see the changes through
 * the same EventDb objects.
 */
package com.dortedex.acc.timeline;

import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.Timebox;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import java.util.ArrayList;
import java.util.List;

public class EventUtil {
    private static final String ACC_LOW = "ACC_Low";
    private static final String ACC_MOTION = "ACC_Motion";
    private static final String ACC_CONTINUOUS = "ACC_Continuous";

    // Maximum time difference between start (and end) time of two events to be considered counter-part events.
    private static final long EVENT_COUNTER_PART_THRESHOLD_MILLIS = 10000;

    /**
     * Prefixes are checked in this order, so "ACC_Low1" gives PRIO_4 and "ACC_Motion" gives
     * PRIO_2. A null id or one matching no prefix falls back to PRIO_1.
     */
    public static UiEventType eventIdtoUiEventType(String eventId) {
        if (eventId == null) return UiEventType.PRIO_1;
        if (eventId.startsWith(ACC_LOW)) return UiEventType.PRIO_4;
        if (eventId.startsWith(ACC_CONTINUOUS)) return UiEventType.PRIO_3;
        if (eventId.startsWith(ACC_MOTION)) return UiEventType.PRIO_2;
        return UiEventType.PRIO_1;
    }

    /**
     * The start and stop times are passed twice, so both time pairs of the new event start out
     * equal. The recording must have a non-null video, since its size and framerate are read
     * directly.
     */
    public static EventDb createEventDb(TimeboxDb timeboxDb, Recording recording) {
        return new EventDb(timeboxDb,
                recording.getRecordingId(),
                recording.getStartTime(),
                recording.getStopTime(),
                recording.getStartTime(),
                recording.getStopTime(),
                EventUtil.eventIdtoUiEventType(recording.getEventId()),
                recording.getVideo().getWidth(),
                recording.getVideo().getHeight(),
                framerateToInt(recording.getVideo().getFramerate()));
    }

    /**
     * A ratio is reduced by integer division, e.g. "30000:1001" gives 29 and "25" gives 25.
     * Non-numeric text throws NumberFormatException, and a zero denominator throws
     * ArithmeticException.
     */
    private static int framerateToInt(String framerate) {
        if (framerate.contains(":")) {
            String[] framerateParts = framerate.split(":");
            return Integer.parseInt(framerateParts[0]) / Integer.parseInt(framerateParts[1]);
        }

        return Integer.parseInt(framerate);
    }

    public static TimeboxDb createTimeboxDb(Timebox timebox, Camera camera) {
        return new TimeboxDb(timebox, camera.getSerialNumber(), camera.getVideoSource());
    }

    public static void handleMultiStreamEvents(List<EventDb> eventDbList) {
        List<EventDb> motionEventDbs = filterListOnUiEventType(eventDbList, UiEventType.PRIO_2);
        AxisLog.v("Motion events:" + motionEventDbs.size());
        List<EventDb> lowEventDbs = filterListOnUiEventType(eventDbList, UiEventType.PRIO_4);
        // Continuous events are matched against motion events in the same way as low events.
        lowEventDbs.addAll(filterListOnUiEventType(eventDbList, UiEventType.PRIO_3));
        AxisLog.v("Low and continuous events:" + lowEventDbs.size());

        List<EventDb> counterPartEvents = new ArrayList<>();
        for (EventDb motionEventDb : motionEventDbs) {
            // The list is reused for every motion event, so it is cleared to keep the previous
            // motion event's counterparts out.
            counterPartEvents.clear();

            for (EventDb lowEventDb : lowEventDbs) {
                if (isCounterpart(lowEventDb, motionEventDb)) {
                    counterPartEvents.add(lowEventDb);
                    AxisLog.v("Counterpart found: motion: " + motionEventDb + ", low: " + lowEventDb);
                }
            }
            // This only logs. Every counterpart found is still trimmed against the same motion
            // event.
            if (counterPartEvents.size() > 1) {
                AxisLog.w("More than one counterpart found.");
            }

            // lowEventDbs holds the same objects that are trimmed here, so a low event already
            // trimmed for one motion event is compared by its new times against later motion
            // events.
            for (EventDb counterPartEventDb : counterPartEvents) {
                trimMultiStreamRecording(motionEventDb, counterPartEventDb);
            }
        }
    }

    /**
     * Shrinks both events to their overlap: the later start and the earlier end. Example: motion
     * 1000–9000 and counterpart 3000–10000. The motion start becomes 3000 and the counterpart end
     * becomes 9000, so both end up at 3000–9000.
     */
    private static void trimMultiStreamRecording(EventDb motionEventDb, EventDb counterpartEventDb) {
        if (counterpartEventDb.getStartTimeMillis() < motionEventDb.getStartTimeMillis()) {
            counterpartEventDb.setStartTimeMillis(motionEventDb.getStartTimeMillis());
        } else {
            motionEventDb.setStartTimeMillis(counterpartEventDb.getStartTimeMillis());
        }

        if (motionEventDb.getEndTimeMillis() < counterpartEventDb.getEndTimeMillis()) {
            counterpartEventDb.setEndTimeMillis(motionEventDb.getEndTimeMillis());
        } else {
            motionEventDb.setEndTimeMillis(counterpartEventDb.getEndTimeMillis());
        }
    }

    private static boolean isCounterpart(EventDb lowEventDb, EventDb motionEventDb) {
        return otherStartWithinMillis(motionEventDb, lowEventDb, EVENT_COUNTER_PART_THRESHOLD_MILLIS) &&
                otherEndWithinMillis(motionEventDb, lowEventDb, EVENT_COUNTER_PART_THRESHOLD_MILLIS);
    }

    /**
     * The bounds are strict, so a start exactly 10000 ms away from the event's start does not
     * count. otherEndWithinMillis applies the same open window to end times.
     */
    private static boolean otherStartWithinMillis(EventDb event, EventDb other, long withinMillis) {
        return (event.getStartTimeMillis() - withinMillis) < other.getStartTimeMillis() &&
                other.getStartTimeMillis() < (event.getStartTimeMillis() + withinMillis);
    }

    private static boolean otherEndWithinMillis(EventDb event, EventDb other, long withinMillis) {
        return (event.getEndTimeMillis() - withinMillis) < other.getEndTimeMillis() &&
                other.getEndTimeMillis() < (event.getEndTimeMillis() + withinMillis);
    }

    /**
     * Matching compares enum references and keeps the input order. A new list is returned, so the
     * addAll on it in handleMultiStreamEvents leaves the caller's list unchanged.
     */
    public static List<EventDb> filterListOnUiEventType(List<EventDb> eventDbList, UiEventType uiEventType) {
        List<EventDb> result = new ArrayList<>();
        for (EventDb event : eventDbList) {
            if (event.getUiEventType() == uiEventType) {
                result.add(event);
            }
        }

        return result;
    }

}
