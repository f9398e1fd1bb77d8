/*
 * Builds a JSON snapshot of the timeline's visible state and stores it as the timeline view's
 * content description, but only when the AXIS-ENABLE-METADATA-TEST system property is "true". The
 * property is read once, when the lazily created singleton is built. updateViewTag gathers event
 * counts through collectEvents, adds the axis labels and the visible, centre and punch times in
 * whole seconds, and skips the write when the same view would get an identical string.
 */
package com.dortedex.lib.timeline;

import android.view.View;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports timeline display data in the content description of the timeline view.
 * Enabled by the AXIS-ENABLE-METADATA-TEST system property.
 */
public class TestDebugSupport {
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static TestDebugSupport instance;
    private boolean activate;
    /**
     * Last string written, compared with the new one to avoid setting an identical description
     * again.
     */
    private String lastJsonTag = "";
    /**
     * Compared by reference, so a different view instance always receives the tag.
     */
    private View lastTimelineView;

    private TestDebugSupport() {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.enable();
            AxisLog.d("TestDebugSupport is enabled");
        }
    }

    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    public void updateViewTag(View timelineView,
                              TimeDefinition timeDefinition,
                              TimeIntervalMarkers timeIntervalMarkers,
                              Collection<UiTimebox> timeboxList,
                              boolean punchInOutMode) {

        if (!activate) {
            return;
        }

        AxisLog.d("updateViewTag on timeline view in action.");
        JSONObject timelineTag = new JSONObject();
        try {
            collectEvents(timelineTag, timeboxList, timeDefinition);

            JSONArray labelTimeList = new JSONArray();
            for (String labelTime : timeIntervalMarkers.getLabels()) {
                labelTimeList.put(labelTime);
            }
            timelineTag.put("labelTimeList", labelTimeList);

            // Integer division truncates, so 90500 ms becomes 90. The other time fields divide as
            // longs and then cast to int.
            timelineTag.put("visibleTimeIntervalSeconds", timeDefinition.getVisibleTimeIntervalMillis() / 1000);
            timelineTag.put("visibleEndTimeSeconds", (int)(timeDefinition.getVisibleEndTimeMillis() / 1000L));
            timelineTag.put("centerTimeSeconds", (int)(timeDefinition.getCenterTimeMillis() / 1000L));
            timelineTag.put("visibleStartTimeSeconds", (int)(timeDefinition.getVisibleStartTimeMillis() / 1000L));
            // Punch times are reported as 0 unless punchInOutMode is on.
            timelineTag.put("punchInTimeSeconds", punchInOutMode ? (int)(timeDefinition.getPunchInTimeMillis() / 1000L) : 0);
            timelineTag.put("punchOutTimeSeconds", punchInOutMode ? (int)(timeDefinition.getPunchOutTimeMillis() / 1000L) : 0);

            String jsonTag = timelineTag.toString();
            if (lastTimelineView == timelineView && lastJsonTag.equals(jsonTag)) {
                AxisLog.d("Skip timeline view set content description");
            } else {
                timelineView.setContentDescription(jsonTag);
                lastJsonTag = jsonTag;
                lastTimelineView = timelineView;
                AxisLog.d("set timeline view content description " + lastJsonTag);
            }

        } catch (JSONException jsonEx) {
            AxisLog.w("JSONException");
            // The view gets the fixed "<Empty/>" text, and the last tag is not updated, so the
            // next valid tag is always written.
            timelineView.setContentDescription("<Empty/>");
        }
    }

    /**
     * Counts events in visible timeboxes that are themselves visible. A visible timebox that is
     * not done sets eventStillLoading, and its events are not counted.
     */
    private void collectEvents(JSONObject jsonObject,
                               Collection<UiTimebox> timeboxList,
                               TimeDefinition timeDefinition) throws JSONException {
        boolean eventStillLoading = false;
        int visibleEventCounter = 0;
        for (UiTimebox uiTimebox : timeboxList) {
            if (timeDefinition.isVisible(uiTimebox.start, uiTimebox.end)) {
                if (!uiTimebox.isDone()) {
                    eventStillLoading = true;
                    continue;
                }
                for (UiEvent uiEvent : uiTimebox.getUiEvents()) {
                    if (timeDefinition.isVisible(uiEvent.start, uiEvent.end)) {
                        visibleEventCounter++;
                    }
                }
            }
        }

        jsonObject.put("eventStillLoading", eventStillLoading);
        jsonObject.put("visibleEventCounter", visibleEventCounter);
    }
}
