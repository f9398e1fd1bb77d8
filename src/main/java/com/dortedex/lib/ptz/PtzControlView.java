/*
 * Turns touch gestures on a view into PTZ commands and draws short-lived circles that show where
 * the gesture landed. Every touch event goes to both a tap detector and a scale detector. A
 * confirmed single tap sends a center command with the tap point and the view size, then shows a
 * center circle that a Timer task hides again. A pinch adds up per-step scale changes while it
 * draws a ring that follows the fingers. When the pinch ends, the view sends a center command at
 * the last focus point followed by a zoom command with the total. setPtzCoordinator must be called
 * before any touch arrives.
 */
package com.dortedex.lib.ptz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends regular View and adds the ability to register touch events to control PTZ.
 *
 * - Single tap will move the camera to the point where the tap occurred.
 * - Zoom, by placing two fingers on the screen and zoom out or in. Then pos and zoom will be calculated
 *   from this motion. A zoom motion will place the center of the camera at the zoom origin and perform
 *   the actual zoom.
 */
class PtzControlView extends View {

    private static final int CENTER_INDICATOR_RADIUS = 25;
    /**
     * The stroke is centred on the circle's path, so with radius 25 and width 50 it covers from 0
     * to 50 pixels out and looks like a filled disc.
     */
    private static final int CENTER_INDICATOR_STROKE_WIDTH = 50;
    /**
     * In ARGB form the top byte is alpha, so 0x55 gives a semi-transparent white.
     */
    private static final int CENTER_INDICATOR_COLOR = 0x55ffffff;
    private static final int CENTER_INDICATOR_TIME_MILLIS = 800;

    private final ScaleGestureDetector zoomDetector;
    private final GestureDetector tapDetector;

    /**
     * These fields are written by the gesture callbacks and the timer task and read in onDraw,
     * which is what makes the indicators appear or disappear.
     */
    private float centerIndicatorX, centerIndicatorY;
    private float zoomIndicatorX, zoomIndicatorY, zoomSpan;
    private boolean shouldShowCenterIndicator, shouldShowZoomIndicator;
    private final Paint indicatorPaint = new Paint();
    private TimerTask hideCenterIndicatorTask;
    private Timer timer;

    private PtzCoordinator ptzCoordinator;
    private float zoomScaleFactor;

    public PtzControlView(Context context) {
        super(context);

        indicatorPaint.setColor(CENTER_INDICATOR_COLOR);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStrokeWidth(CENTER_INDICATOR_STROKE_WIDTH);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        timer = new Timer();
        tapDetector = new GestureDetector(context, new GestureTap());
        zoomDetector = new ScaleGestureDetector(context, new GestureZoom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch arriving before a coordinator is set throws, rather than leaving a gesture
        // half handled.
        if (ptzCoordinator == null)
            throw new IllegalStateException("Must use setPtzCommunicator with your own PTZ client to able to send PTZ commands.");
        zoomDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture, including the move and
        // up events that the detectors need.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A Timer cannot schedule tasks once it has been cancelled, so after being detached and
        // reattached the view needs a new one.
        if (timer == null)
            timer = new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The cancelled timer drops a pending hide, so the indicator is hidden here.
        shouldShowCenterIndicator = false;
    }

    void setSize(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // This cast requires the parent to supply MarginLayoutParams; any other layout params type
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.topMargin = topMargin;

        // The arguments are treated as edge positions, so top 100 and bottom 500 give a height of
        // 400.
        layoutParams.height = bottomMargin - topMargin;
        layoutParams.width = rightMargin - leftMargin;

        // Posting requestLayout applies the changed params on a later pass of the UI thread rather
        // than in the middle of the caller's work.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    void setPtzCoordinator(PtzCoordinator ptzCoordinator) {
        this.ptzCoordinator = ptzCoordinator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (shouldShowCenterIndicator)
            canvas.drawCircle(centerIndicatorX, centerIndicatorY, CENTER_INDICATOR_RADIUS, indicatorPaint);
        if (shouldShowZoomIndicator) {
            canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, zoomSpan / 2, indicatorPaint);
            canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, CENTER_INDICATOR_RADIUS, indicatorPaint);
        }
    }

    private void placeCenterIndicator(float x, float y) {
        centerIndicatorX = x;
        centerIndicatorY = y;
        shouldShowCenterIndicator = true;

        // Cancelling the earlier hide means that after rapid taps the indicator stays visible for
        // the full 800 ms following the last tap.
        if (hideCenterIndicatorTask != null)
            hideCenterIndicatorTask.cancel();

        hideCenterIndicatorTask = new TimerTask() {
            @Override
            public void run() {
                shouldShowCenterIndicator = false;
                // The task runs on the Timer's own thread, so it calls postInvalidate because
                // invalidate may only be called from the UI thread.
                postInvalidate();
            }
        };
        timer.schedule(hideCenterIndicatorTask, CENTER_INDICATOR_TIME_MILLIS);
        invalidate();
    }

    private boolean placeZoomIndicator(ScaleGestureDetector detector) {
        zoomIndicatorX = detector.getFocusX();
        zoomIndicatorY = detector.getFocusY();
        zoomSpan = detector.getCurrentSpan();
        invalidate();
        // Returning true tells the scale detector to keep reporting this gesture.
        return true;
    }

    private PtzPoint getPoint(MotionEvent e) {
        // The coordinates are rounded, so a tap at x 10.5 becomes 11.
        return new PtzPoint(Math.round(e.getX()), Math.round(e.getY()));
    }

    private class GestureTap extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            AxisLog.d("PTZ onTouchEvent " + e.getX() + " " + e.getY());
            // The view size goes with the point so the command can relate the tap position to the
            // whole view.
            ptzCoordinator.executeCommand(new PtzCenterCommand(getPoint(e), new PtzSize(getWidth(), getHeight())));
            placeCenterIndicator(e.getX(), e.getY());
            return true;
        }
    }

    private class GestureZoom extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            shouldShowZoomIndicator = true;
            // The first step resets the running total, so a new pinch never carries over the
            // previous pinch's sum.
            zoomScaleFactor = getZoomScaleFactorDifference(detector);
            return placeZoomIndicator(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The deltas are added, not multiplied: step factors of 1.1 and then 1.05 give a total
            // of 0.15. Spreading the fingers apart makes the total positive, and pinching them
            // together makes it negative.
            zoomScaleFactor += getZoomScaleFactorDifference(detector);
            return placeZoomIndicator(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            shouldShowZoomIndicator = false;
            AxisLog.d("PTZ onScaleEnd " + zoomIndicatorX + " " + zoomIndicatorY + " zoomScaleFactor: " + zoomScaleFactor);

            // The float position is cut off by the cast instead of rounded, unlike the tap path in
            // getPoint.
            PtzPoint ptzPoint = new PtzPoint((int) zoomIndicatorX, (int) zoomIndicatorY);
            // The center command is sent before the zoom command so that the zoom happens around
            // the pinch point.
            ptzCoordinator.executeCommand(new PtzCenterCommand(ptzPoint, new PtzSize(getWidth(), getHeight())));
            ptzCoordinator.executeCommand(new PtzZoomCommand(zoomScaleFactor));

            invalidate();
        }

        private float getZoomScaleFactorDifference(ScaleGestureDetector detector) {
            return detector.getScaleFactor() - 1;
        }
    }
}
