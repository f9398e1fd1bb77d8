/*
 * Shows a retry countdown: a progress animation filling from 0 to the bar's maximum, plus a
 * counter of whole seconds left. startRetryTimer starts the animator and a java.util.Timer. Each
 * tick is posted to the main thread, where it decrements the shared countdown field and either
 * refreshes the text or, at zero, stops the timer and calls the RetryListener.
 */
package com.dortedex.lib.multiview.stream;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.lib.multiview.R;

import java.util.Timer;
import java.util.TimerTask;

public class RetryProgressBar extends RelativeLayout {

    private static final String PROGRESS_PROPERTY = "progress";
    private static final int COUNTDOWN_PERIOD_MILLIS = 1000;
    private static final int PROGRESS_MIN = 0;

    private final ProgressBar progressBar;
    private final TextView counterText;
    private final ObjectAnimator progressAnimator;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Timer timer;
    private RetryListener retryListener;

    private int countdown = 0;

    public RetryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(context).inflate(R.layout.retry_progress_bar, this, true);

        progressBar = (ProgressBar) root.findViewById(R.id.the_retry_progress_bar);
        counterText = (TextView) root.findViewById(R.id.retry_progress_counter_text);

        // Animates the bar's "progress" property through its setter, up to whatever maximum the
        // layout gave the bar; the duration is set per countdown in startRetryTimer.
        progressAnimator = ObjectAnimator.ofInt(progressBar, PROGRESS_PROPERTY, PROGRESS_MIN, progressBar.getMax());
        progressAnimator.setInterpolator(new LinearInterpolator());
        // With auto-cancel, starting this animator cancels any other running animator on the same
        // target and property.
        progressAnimator.setAutoCancel(true);
    }

    void startRetryTimer(int countdownMillis) {
        progressAnimator.setDuration(countdownMillis);
        countdown = countdownMillis;
        counterText.setText(stringifyMillisToSeconds(countdownMillis));

        // Cancels a previous timer first so two timers do not decrement the same countdown field.
        stopTimer();
        progressAnimator.start();

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread, so the work is posted to the main
                // looper and countdown and the TextView are touched only on the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        countdown -= COUNTDOWN_PERIOD_MILLIS;
                        // For 2500 ms the text shows 2, then 1, then 0 after two ticks, and the
                        // third tick brings countdown to -500 and triggers the retry.
                        if (countdown <= 0) {
                            stopTimer();
                            if (retryListener != null) {
                                retryListener.onTimeToRetry();
                            }
                        } else {
                            counterText.setText(stringifyMillisToSeconds(countdown));
                        }
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(timerTask, COUNTDOWN_PERIOD_MILLIS, COUNTDOWN_PERIOD_MILLIS);
    }

    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    void setColors(int primaryColor, int secondaryColor) {
        progressBar.getProgressDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        progressBar.getBackground().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    private String stringifyMillisToSeconds(int countdownMillis) {
        return String.valueOf(countdownMillis / COUNTDOWN_PERIOD_MILLIS);
    }

    interface RetryListener {
        void onTimeToRetry();
    }
}
