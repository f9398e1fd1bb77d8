/*
 * Debug overlay for a StreamView that shows the current playback state, a running timer while
 * playing, and a history of earlier play runs with their lengths and retry counts. The three views
 * are built once in the constructor and added to the stream view. After that, every change arrives
 * through the static create, updateState and reset helpers, which accept null so callers can hold
 * a null overlay outside debug mode. handleStateUpdate keeps the streaming flag, retry count and
 * history list in step with the timer, and updateHistoryText renders the list.
 */
package com.dortedex.lib.multiview.stream;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.lib.multiview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class StreamViewDebugOverlay {
    /**
     * Finished play runs longer than 60 seconds, each stored as elapsed milliseconds paired with
     * the retries counted for that run; emptied only by reset.
     */
    private final List<Pair<Long, Integer>> streamingHistory = new ArrayList<>();
    private TextView historyText;
    private TextView statusText;
    private Chronometer timer;
    private boolean isStreaming;
    /**
     * Retries since the last recorded run; a run of 60 seconds or less is not recorded, so its
     * retries carry into the next run.
     */
    private int retryCount;


    private StreamViewDebugOverlay(StreamView streamView) {
        initViews(streamView);
    }

    /**
     * An existing overlay is reused and reset whatever the debug flag says; a new one is built
     * only in debug mode, otherwise null comes back and the helpers below ignore it.
     */
    static StreamViewDebugOverlay create(StreamView view,
                                         boolean isInDebugMode,
                                         StreamViewDebugOverlay currDebugOverlay) {
        // If debug overlay already exists, just reset its values.
        if (currDebugOverlay != null) {
            currDebugOverlay.reset();
            return currDebugOverlay;
        } else {
            // If it doesn't exists, create a new one if we are running in debug mode or return null.
            return (isInDebugMode) ? new StreamViewDebugOverlay(view) : null;
        }
    }

    static void updateState(StreamViewDebugOverlay overlay, StreamViewState newState) {
        if (overlay != null) {
            overlay.handleStateUpdate(newState);
        }
    }

    static void reset(StreamViewDebugOverlay overlay) {
        if (overlay != null) {
            overlay.reset();
        }
    }

    private void initViews(StreamView streamView) {
        Context context = streamView.getContext();

        statusText = new TextView(context);
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        statusText.setLayoutParams(statusParams);
        // A generated id is needed because the timer is placed to the end of the status text and
        // the history below it through RelativeLayout rules that refer to this id.
        statusText.setId(View.generateViewId());

        timer = new Chronometer(context);
        RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timerParams.addRule(RelativeLayout.END_OF, statusText.getId());
        timer.setLayoutParams(timerParams);

        historyText = new TextView(context);
        historyText.setMaxLines(2);
        RelativeLayout.LayoutParams statsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statsParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        statsParams.addRule(RelativeLayout.BELOW, statusText.getId());
        historyText.setLayoutParams(statsParams);

        applyStreamViewStyle(streamView.getContext(), timer, statusText, historyText);

        streamView.addView(timer);
        streamView.addView(statusText);
        streamView.addView(historyText);
        streamView.requestLayout();
    }

    /**
     * Dimensions are read in pixels: the paddings are truncated by the int cast, while the text
     * size uses the rounded pixel size and is set with COMPLEX_UNIT_PX so it is not scaled again.
     */
    private void applyStreamViewStyle(Context context, TextView... textViews) {
        Resources resources = context.getResources();
        int padding = (int) resources.getDimension(R.dimen.item_text_horizontal_padding);
        int paddingBottom = (int) resources.getDimension(R.dimen.item_text_bottom_padding);

        for (TextView view : textViews) {
            view.setPadding(padding, 0, padding, paddingBottom);
        }

        float textSize = resources.getDimensionPixelSize(R.dimen.item_text_size);
        int textColor;
        int shadowColor;
        int shadowRadius = 1;
        int shadowDx = 3;
        int shadowDy = 3;

        // Context.getColor exists only from API 23, so older releases use the Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = context.getColor(R.color.item_text);
            shadowColor = context.getColor(R.color.background);
        } else {
            textColor = resources.getColor(R.color.item_text);
            shadowColor = resources.getColor(R.color.background);
        }

        for (TextView view : textViews) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setTextColor(textColor);
            view.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    /**
     * The status text is built before the retry count changes, so a RETRYING update shows the
     * count from before that retry.
     */
    private void handleStateUpdate(StreamViewState newState) {
        // Display the status.
        String statusString = newState != null ? newState.name() : "";
        if (retryCount > 0) {
            statusString += " (" + retryCount + " retries)";
        }
        statusText.setText(statusString);

        // This branch is checked first, so a RETRYING update that ends a run stops the timer but
        // is not counted as a retry. Example: a 95,000 ms run with 2 retries is stored as (95000,
        // 2) and the count resets; a 40,000 ms run is dropped.
        if (isStreaming && newState != StreamViewState.PLAYING) {
            isStreaming = false;
            // Stop the timer and store data if it ran for longer than 60 seconds.
            timer.stop();
            long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
            if (elapsedMillis > 60000) {
                streamingHistory.add(new Pair<>(elapsedMillis, retryCount));
                retryCount = 0;
            }
            updateHistoryText();

        } else if (!isStreaming && newState == StreamViewState.PLAYING) {
            isStreaming = true;
            // Reset and start the timer.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();

        } else if (newState == StreamViewState.RETRYING) {
            // Only retries that arrive while not streaming reach this branch.
            retryCount++;
        }
    }

    /**
     * Rebuilds the whole line each time. Entries are comma-separated, each with an optional retry
     * part, then hours and zero-padded minutes, with seconds dropped. Example: (3,723,000 ms, 2)
     * gives "2 retries, 1h02m".
     */
    private void updateHistoryText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < streamingHistory.size(); i++) {
            // Add a separator (comma) if we have a previous entry.
            if (i > 0) {
                text.append(", ");
            }
            Pair<Long, Integer> entry = streamingHistory.get(i);
            // Add a section about how many retries a stream endured before ending.
            if (entry.second > 0) {
                text.append(entry.second).append(' ').append(entry.second == 1 ? "retry" : "retries").append(", ");
            }
            // Add a section about how long the stream was active.
            long streamLength = entry.first;
            int hours = (int) TimeUnit.MILLISECONDS.toHours(streamLength);
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(streamLength - TimeUnit.HOURS.toMillis(hours));
            text.append(String.format(Locale.US, "%dh%02dm", hours, minutes));
        }
        historyText.setText(text.toString());
    }

    /**
     * Setting the base to now before stopping leaves the chronometer showing zero, and the history
     * is cleared so later runs start a fresh record.
     */
    private void reset() {
        isStreaming = false;
        retryCount = 0;

        streamingHistory.clear();
        timer.setBase(SystemClock.elapsedRealtime());
        timer.stop();

        statusText.setText("");
        historyText.setText("");
    }
}
