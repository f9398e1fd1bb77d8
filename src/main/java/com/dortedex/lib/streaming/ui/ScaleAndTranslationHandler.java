/*
 * Turns touch drags, pinches, double taps and mouse-wheel scrolls into a zoom level and pan offset
 * for a child view inside a parent view. onTouch feeds every event to the scale and gesture
 * detectors first, then follows one active pointer to pan, and on ACTION_UP hands the finger
 * velocity to a DecelerationHandler whose callback keeps panning. Zoom changes go through scale(),
 * which clamps scaleFactor between a fit-to-parent minimum and a maximum while keeping the focus
 * point still. update() then clamps the offset and applies the result, either as layout size,
 * scale and translation on the child or as a navigate call on a DewarpTextureView. setMediaSize
 * and setDisplaySize recompute the fit and only take effect once sizes are nonzero; zoom gestures
 * are reported once per ACTION_UP.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamingMathUtils;
import com.dortedex.lib.util.DecelerationHandler;

/**
 * This class will handle touch events in order to scale and translate.
 */
public class ScaleAndTranslationHandler implements View.OnTouchListener, View.OnGenericMotionListener {
    /**
     * Each wheel notch multiplies scaleFactor by 2 to zoom in or by 0.5 to zoom out, before
     * clamping; from 1 with a range of 0.5 to 10, one notch gives 2 or 0.5.
     */
    private static final float SCROLL_IN_FACTOR = 2;
    private static final float SCROLL_OUT_FACTOR = 0.5f;
    private static final int INVALID_POINTER_ID = -1;
    private static String TAG = ScaleAndTranslationHandler.class.getSimpleName();
    /**
     * Pinch steps are raised to this power, and a double tap from the minimum lands at
     * maxScaleFactor divided by it.
     */
    private static final int ZOOM_SPEED_FACTOR = 2;
    /**
     * Starting value of maxScaleFactor, and the lowest value setMediaSize lets it drop to.
     */
    private static final float LOWER_BOUNDARY_SCALE_FACTOR = 10;
    /**
     * Passed to computeCurrentVelocity, so fling velocities are in pixels per millisecond.
     */
    private static final int TIME_UNIT_MILLIS = 1;
    private final View parent;
    private final View child;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Set by any pinch, double tap or wheel zoom and cleared once the gesture has been reported on
     * ACTION_UP.
     */
    private boolean hasZoomed = false;
    /**
     * Holds scaleFactor after the first scale step of a pinch; later steps compare against it to
     * pick the gesture type.
     */
    private float zoomStartScaleFactor = 1;
    private GestureDetector gestureDetector;
    private ZoomDetectionListener.GestureType gestureType;
    /**
     * Scaled media size before the latest updateScaleFactor call; scale() uses it to keep the
     * focus point still.
     */
    private float oldScaledWidth;
    private float oldScaledHeight;
    /**
     * Pointer id whose movement drives panning; INVALID_POINTER_ID between gestures.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private float lastTouchX;
    private float lastTouchY;
    private float maxScaleFactor = LOWER_BOUNDARY_SCALE_FACTOR;
    /**
     * Media pixels are multiplied by this to get parent pixels, so scaledWidth equals mediaWidth
     * times this value.
     */
    private float scaleFactor = 1.0f;
    private ZoomListener zoomListener;
    /**
     * Scale at which the whole media fits inside the parent, recomputed by adjustMinScaleFactor.
     */
    private float minScaleFactor = 1.0f;
    /**
     * Set and cleared within setDisplaySize only, marking that the view sat at the fit level
     * before the size change.
     */
    private boolean keepMinumumScaleFactorWhenRotating;
    /**
     * Aspect ratio assumed until setMediaSize supplies real dimensions.
     */
    private float mediaRatio = 16f / 9f;
    /**
     * Pan accumulated as fractions of the view size; update() hands it to a DewarpTextureView and
     * consumes it.
     */
    private float deltaX;
    private float deltaY;
    /**
     * Rotation in degrees accumulated from single-finger drags around the view centre.
     */
    private float deltaRotation;
    /**
     * Pixel offset of the scaled media's top-left corner within the parent; adjustX and adjustY
     * keep it in range.
     */
    private float x;
    private float y;
    private ZoomDetectionListener zoomDetectionListener;
    private MotionActionListener motionActionListener;
    private DecelerationHandler decelerationHandler;
    private VelocityTracker velocityTracker;
    /**
     * Zero means the media size is not known yet, which makes setDisplaySize return early.
     */
    private int mediaWidth = 0;
    private int mediaHeight = 0;
    /**
     * mediaWidth and mediaHeight times scaleFactor, refreshed by updateScaleFactor.
     */
    private float scaledWidth;
    private float scaledHeight;
    /**
     * Layout size that makes the child fill the parent at minScaleFactor; only used for a
     * non-Dewarp child.
     */
    private int textureViewWidth;
    private int textureViewHeight;

    /**
     * Create a new ScaleAndTranslationHandler.
     *
     * @param context The context.
     * @param parent The parent view all views will be translated within.
     * @param child The child view to scale and translate.
     */
    public ScaleAndTranslationHandler(Context context, View parent, View child) {
        this.parent = parent;
        this.child = child;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        // The decelerationCallbacks field initializer runs before this constructor body, so a
        // non-null callback is passed here.
        decelerationHandler = new DecelerationHandler(decelerationCallbacks);
    }

    /**
     * Disable the gesture detector.
     */
    public void disableGestureDetector() {
        gestureDetector = null;
    }

    /**
     * Process touch events.
     *
     * @see android.view.View.OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Detectors see the event first, so isInProgress and the focus point below already reflect
        // it.
        scaleDetector.onTouchEvent(event);
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);

                float x, y;

                // During a pinch the detector's focus is used as the start point so panning
                // continues from between the fingers.
                if (scaleDetector.isInProgress()) {
                    x = scaleDetector.getFocusX();
                    y = scaleDetector.getFocusY();
                } else {
                    x = event.getX();
                    y = event.getY();
                }

                lastTouchX = x;
                lastTouchY = y;
                // Rotation is counted afresh for each new gesture.
                deltaRotation = 0;

                // A new touch stops any fling still running.
                decelerationHandler.stopAnimation();
                getVelocityTracker().addMovement(event);
                // When zoomed in, the parent is asked not to steal the drag, so it pans the media
                // instead.
                if (isScaled()) {
                    stopParentInterceptTouch(); //handle child view
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // findPointerIndex returns -1 when the active id is not in this event, which the
                // check below treats as out of bounds.
                int pointerIndex = event.findPointerIndex(activePointerId);
                int pointerCount = event.getPointerCount();

                if (pointerIndex >= 0 && pointerIndex < pointerCount) {
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                } else {
                    AxisLog.e("Pointer index " + pointerIndex + " out of bounds. Count: " + pointerCount);
                    break;
                }

                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                // Rotation is only collected when no pinch is running, as the angle between the
                // previous and current finger positions around the view centre.
                if (!scaleDetector.isInProgress()) {
                    float xc = v.getWidth() / 2f;
                    float yc = v.getHeight() / 2f;

                    deltaRotation += angleBetweenTouches((lastTouchX - xc), (lastTouchY - yc),
                            (x - xc), (y - yc));
                }

                // The view size given here turns the pixel step into the fractional deltaX and
                // deltaY.
                translate(dx, dy, v.getWidth(), v.getHeight());

                lastTouchX = x;
                lastTouchY = y;

                getVelocityTracker().addMovement(event);

                // At the fit level the parent may take over the gesture again.
                if (isScaled()) {
                    stopParentInterceptTouch(); //handle child view
                } else {
                    letParentInterceptTouch();
                }
                update();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Extracts the index of the pointer that went up from the packed action value.
                int pointerNumber = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerNumber);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, tracking moves to the other finger: index 0 is
                    // replaced by 1, any other by 0; resetting lastTouch avoids a jump on the next
                    // move.
                    int newPointerIndex = pointerNumber == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reported before the pointer state is cleared so the gesture type from this touch
                // is still set.
                triggerZoomCallbackIfApplicable();
                activePointerId = INVALID_POINTER_ID;
                VelocityTracker velocityTracker = getVelocityTracker();
                velocityTracker.addMovement(event);

                velocityTracker.computeCurrentVelocity(TIME_UNIT_MILLIS);

                // The fling continues through decelerationCallbacks, which translates and updates
                // on each step.
                decelerationHandler.startAnimation(velocityTracker.getXVelocity(),
                        velocityTracker.getYVelocity());

                // The tracker is released now; getVelocityTracker obtains a new one on the next
                // event.
                recycleVelocityTracker();
                letParentInterceptTouch(); //release parent on click
                if (motionActionListener != null) {
                    motionActionListener.motionUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel neither starts a fling nor reports a zoom, so hasZoomed stays set until
                // the next ACTION_UP.
                activePointerId = INVALID_POINTER_ID;
                if (motionActionListener != null) {
                    motionActionListener.motionCancel();
                }
                break;
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }

    /**
     * Set media size. If this changes the media aspect ratio is adjusted.
     *
     * @param newMediaWidth Width of media.
     * @param newMediaHeight Height of media.
     */
    public void setMediaSize(int newMediaWidth, int newMediaHeight) {

        AxisLog.d(TAG, "newMediaWidth=" + newMediaWidth + ", newMediaHeight=" + newMediaHeight);
        // Nothing changes if both dimensions equal the current ones or either new one is zero.
        // This also keeps the ratio below from dividing by zero.
        if ((mediaWidth == newMediaWidth && mediaHeight == newMediaHeight) || newMediaWidth == 0|| newMediaHeight == 0) {
            AxisLog.d("Ignore updating new media size, current size("+ mediaWidth +", " + mediaHeight + "), new size("+newMediaWidth+", "+newMediaHeight+")");
            return;
        }

        final float newMediaRatio = (float) newMediaWidth / newMediaHeight;

        // Averages the old-to-new ratio of each dimension so the media keeps its on-screen size;
        // 1920x1080 replaced by 960x540 gives (2 + 2) / 2 = 2, and 960 times a doubled factor is
        // again 1920. It stays 0 on the first size.
        float scaleFactorAdjustRatio = 0;
        if (mediaWidth != 0 || mediaHeight != 0) {
            scaleFactorAdjustRatio = ((float) mediaWidth / newMediaWidth + (float) mediaHeight / newMediaHeight) / 2f;
        }

        mediaWidth = newMediaWidth;
        mediaHeight = newMediaHeight;
        mediaRatio = newMediaRatio;



        // For a Dewarp child only the size and ratio are stored; no scaling is done here.
        if (child instanceof DewarpTextureView) {
            return;
        }

        adjustMinScaleFactor();
        if (scaleFactorAdjustRatio > 0) {
            scaleFactor *= scaleFactorAdjustRatio;
            // The maximum is raised to the new factor if it exceeds the default, so clamping does
            // not undo the adjustment.
            maxScaleFactor = (scaleFactor > LOWER_BOUNDARY_SCALE_FACTOR) ? scaleFactor : LOWER_BOUNDARY_SCALE_FACTOR;
            // scaleFactor and mediaWidth are already updated, so old and new scaled sizes match
            // and x and y only shift if clamping to the new minimum changes scaleFactor.
            scale(1, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        } else {
            // On the first known size the scaled sizes are computed and the view starts at the fit
            // level.
            updateScaleFactor(scaleFactor);
            reset();
        }

        update();
    }

    /**
     * Set display size. This is used to adjust zoom level when display size changes.
     * eg: on rotation
     * @param width Width of display.
     * @param height Height of display.
     * @param oldMetricsWidth Old width of display before size change.
     * @param oldMetricsHeight Old height of display before size change.
     */
    public void setDisplaySize(int width, int height, int oldMetricsWidth, int oldMetricsHeight) {
        AxisLog.d(TAG, "width=" + width + ", height=" + height + ", oldWidth=" + oldMetricsWidth + ", oldHeight=" + oldMetricsHeight);
        // The deceleration animation runs on the parent's Handler.
        decelerationHandler.setHandler(parent.getHandler());

        //early exit if view or media size is not known yet
        if (parent.getWidth() == 0 || parent.getHeight() == 0 || mediaWidth == 0 || mediaHeight == 0)
            return;

        // At the exact fit level the view stays fitted after the change; otherwise the offset
        // moves by half the size change to keep the same centre, so a width change from 1080 to
        // 1920 adds 420 to x.
        if (scaleFactor == minScaleFactor) {
            keepMinumumScaleFactorWhenRotating = true;
        } else {
            x += ((width - oldMetricsWidth) / 2f);
            y += ((height - oldMetricsHeight) / 2f);
        }

        adjustMinScaleFactor();
        // Reclamps the current factor against the new minimum and refreshes the scaled sizes.
        updateScaleFactor(scaleFactor);

        if (keepMinumumScaleFactorWhenRotating) {
            keepMinumumScaleFactorWhenRotating = false;
            reset();
        }
        update();
    }

    /**
     * Returns the width of media. Calling before width is set returns zero.
     * @return the width of media.
     */
    public int getMediaWidth() {
        return mediaWidth;
    }

    /**
     * Returns the height of media. Calling before height is set returns zero.
     * @return the height of media.
     */
    public int getMediaHeight() {
        return mediaHeight;
    }

    /**
     * Set zoom listener.
     * @param listener The zoom listener.
     */
    @Deprecated
    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * Return the minimum scale factor.
     * @return The current minimum scale factor.
     */
    public float getMinScaleFactor() {
        return minScaleFactor;
    }

    /**
     * Returns the current scale factor.
     * @return The current scale factor.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Old scaled sizes must be captured before scaleFactor changes, because scale() compares them
     * with the new ones.
     */
    private void updateScaleFactor(float newScaleFactor) {
        oldScaledWidth = mediaWidth * scaleFactor;
        oldScaledHeight = mediaHeight * scaleFactor;

        scaleFactor = newScaleFactor;
        adjustScaleFactor();
        if (zoomListener != null) {
            zoomListener.onZoom(scaleFactor, minScaleFactor);
        }

        scaledWidth = mediaWidth * scaleFactor;
        scaledHeight = mediaHeight * scaleFactor;
    }

    /**
     * Resets zoom factor.
     */
    public void resetZoomLevel() {
        reset();
        update();
    }

    /**
     * Set a zoom detection listener in order to receive callbacks when user has zoomed. The callback is made
     * once on ACTION_UP.
     *
     * @param zoomDetectionListener The listener.
     */
    public void setZoomDetectionListener(ZoomDetectionListener zoomDetectionListener) {
        this.zoomDetectionListener = zoomDetectionListener;
    }

    /**
     * Remove the zoom detection listener.
     */
    public void removeZoomDetectionListener() {
        zoomDetectionListener = null;
    }

    /**
     * Set motion action listener in order to receive callbacks for ACTION_UP and ACTION_CANCEL.
     *
     * @param motionActionListener The listener.
     */
    public void setMotionActionListener(MotionActionListener motionActionListener) {
        this.motionActionListener = motionActionListener;
    }

    /**
     * Remove the motion action listener.
     */
    public void removeMotionActionListener() {
        this.motionActionListener = null;
    }

    /**
     * When the parent is relatively narrower than the media, width decides the fit, otherwise
     * height. A 1080x1920 parent (0.5625) with 1920x1080 media (1.78) gives a minimum of 1080 /
     * 1920 = 0.5625 and a 1080x607 child. A zero parent width would give 0, which is replaced by
     * 1.
     */
    private void adjustMinScaleFactor() {
        if (child instanceof DewarpTextureView) {
            return;
        }

        final float aspectRatio = safeDivision(parent.getWidth(), parent.getHeight());

        if (aspectRatio < mediaRatio) {
            minScaleFactor = (float) parent.getWidth() / ((float) mediaWidth);
            textureViewWidth = parent.getWidth();
            textureViewHeight = (int)((float)textureViewWidth / mediaRatio);
        } else {
            minScaleFactor = (float) parent.getHeight() / ((float) mediaHeight);
            textureViewHeight = parent.getHeight();
            textureViewWidth = (int)((float)textureViewHeight * mediaRatio);
        }

        if(minScaleFactor == 0) {
            minScaleFactor = 1.0f;
        }
    }

    /**
     * A zero divisor yields 1 instead of an infinite or NaN ratio.
     */
    private float safeDivision(float a, float b) {
        if (b == 0) {
            return 1f;
        }
        return a / b;
    }

    /**
     * x and y always move in pixels, but the fractional deltas only grow outside a pinch, so
     * finger drift while pinching does not navigate a Dewarp child.
     */
    private void translate(float dx, float dy, float outerViewWidth, float outerViewHeight) {
        x += dx;
        y += dy;

        if (!scaleDetector.isInProgress()) {
            deltaX += (dx / outerViewWidth);
            deltaY += (dy / outerViewHeight);
        }
    }

    /**
     * Shifts the offset so the media point under the focus stays there. With x = 0, focus 500 and
     * width 1000 growing to 2000: scaleDx = 1000, xAdjust = 500 / 1000 * 1000 = 500, x = -500, and
     * the middle of the media is again at -500 + 1000 = 500.
     */
    private void scale(float scale, float focusX, float focusY) {
        updateScaleFactor(scaleFactor * scale);

        //
        // Adjustment based on scaling point
        //
        float scaleDx = (scaledWidth - oldScaledWidth);
        float scaleDy = (scaledHeight - oldScaledHeight);

        float xAdjust = (-x + focusX) / oldScaledWidth * scaleDx;
        float yAdjust = (-y + focusY) / oldScaledHeight * scaleDy;

        x -= xAdjust;
        y -= yAdjust;
    }

    private void reset() {
        updateScaleFactor(minScaleFactor);
    }


    /**
     * y and x are clamped before use. For a Dewarp child the zoom is passed as a fraction of the
     * min to max range: with min 1, max 10 and scaleFactor 5.5 it is 0.5.
     */
    private void update() {
        adjustY();
        adjustX();
        if (child instanceof DewarpTextureView) {
            // Accumulated deltas are passed on to the navigation and then subtracted again.
            float totalDeltaX, totalDeltaY, totalDeltaRotation;

            totalDeltaX = deltaX;
            totalDeltaY = deltaY;
            totalDeltaRotation = deltaRotation;

            ((DewarpTextureView) child).navigate(totalDeltaX, totalDeltaY, totalDeltaRotation, (scaleFactor - minScaleFactor) / (maxScaleFactor - minScaleFactor), scaleFactorWhenTextureFillsScreen(parent.getWidth(), parent.getHeight(), mediaWidth, mediaHeight));
            deltaX -= totalDeltaX;
            deltaY -= totalDeltaY;
            deltaRotation -= totalDeltaRotation;
        } else {
            // The child is laid out at its fit size, so its view scale is scaleFactor relative to
            // minScaleFactor and equals 1 at the fit level.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
            layoutParams.width = textureViewWidth;
            layoutParams.height = textureViewHeight;

            child.setLayoutParams(layoutParams);
            if(Float.isNaN(scaleFactor/minScaleFactor) || isInfinite(scaleFactor/minScaleFactor)) {
                // Fall back to a sane minimum scale factor if the ratio is not a finite number.
                minScaleFactor = 1.0f;
                adjustScaleFactor();
            }
            child.setScaleX(scaleFactor / minScaleFactor);
            child.setScaleY(scaleFactor / minScaleFactor);

            // Adds half of the scaled size's excess over the parent to x; with a parent of 1000,
            // scaled width 2000 and x = -500 the translation is 0.
            child.setTranslationX(x + (scaledWidth - parent.getWidth()) / 2);
            child.setTranslationY(y + (scaledHeight - parent.getHeight()) / 2);
        }
    }

    private boolean isInfinite(float val) {
        // Unlike Float#isInfinite this also returns true for NaN.
        return !(val >= -Float.MAX_VALUE) || !(val <= Float.MAX_VALUE);
    }

    /**
     * The outer max is applied last, so if minScaleFactor ever exceeds maxScaleFactor the result
     * is the minimum.
     */
    private void adjustScaleFactor() {
        scaleFactor = Math.max(minScaleFactor, Math.min(scaleFactor, maxScaleFactor));
    }

    /**
     * Media shorter than the parent is centred; taller media keeps y between minus the excess and
     * 0, so 1500 pixels in a 1000 pixel parent allows y from -500 to 0 and no gap shows.
     */
    private void adjustY() {
        if (scaledHeight < parent.getHeight()) {
            y = (parent.getHeight() - scaledHeight) / 2f;
        } else {
            float visibleHeightExcess = scaledHeight - parent.getHeight();
            y = Math.max(Math.min(y, 0), -visibleHeightExcess);
        }
    }

    private void adjustX() {
        if (scaledWidth < parent.getWidth()) {
            x = (parent.getWidth() - scaledWidth) / 2f;
        } else {
            float visibleWidthExcess = scaledWidth - parent.getWidth();
            x = Math.max(Math.min(x, 0), -visibleWidthExcess);
        }
    }

    /**
     * True only strictly above the fit level.
     */
    private boolean isScaled() {
        return minScaleFactor < scaleFactor;
    }

    private void stopParentInterceptTouch() {
        //handle child view
        child.getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void letParentInterceptTouch() {
        //release parent on click
        child.getParent().requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Squaring the detector's per-frame factor speeds up pinches: a step of 1.1 becomes 1.21.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = (float) Math.pow(detector.getScaleFactor(), ZOOM_SPEED_FACTOR);
            scale(scale, detector.getFocusX(), detector.getFocusY());
            if (!hasZoomed) {
                zoomStartScaleFactor = scaleFactor;
                hasZoomed = true;
            }
            // A scale above the pinch's start value gives PINCH_IN; equal or lower gives
            // PINCH_OUT.
            gestureType = (zoomStartScaleFactor < scaleFactor) ? ZoomDetectionListener.GestureType.PINCH_IN : ZoomDetectionListener.GestureType.PINCH_OUT;
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float scale;
            hasZoomed = true;
            // A double tap while zoomed returns to the fit level; otherwise it zooms around the
            // tap by maxScaleFactor / (minScaleFactor * 2), which lands at half the maximum: min
            // 0.5 and max 10 give a step of 10 and a factor of 5.
            if (isScaled()) {
                gestureType = ZoomDetectionListener.GestureType.DOUBLE_TAP_OUT;
                reset();
            } else {
                scale = maxScaleFactor / (minScaleFactor * ZOOM_SPEED_FACTOR);
                AxisLog.d(TAG, "double tap, scale=" + scale + ", minScaleFactor=" + minScaleFactor + ", MAX_SCALE_FACTOR=" + maxScaleFactor);
                scale(scale, event.getX(), event.getY());
                gestureType = ZoomDetectionListener.GestureType.DOUBLE_TAP_IN;
            }

            update();
            return super.onDoubleTap(event);
        }
    }


    /**
     * Only wheel events are consumed. A positive vertical axis zooms in; zero or negative counts
     * as a zoom out.
     */
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            hasZoomed = true;
            int direction = event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0 ? 1: -1;
            float scale = (direction < 0) ? SCROLL_OUT_FACTOR: SCROLL_IN_FACTOR;

            scale(scale, event.getX(), event.getY());

            gestureType = (direction < 0) ? ZoomDetectionListener.GestureType.SCROLL_OUT : ZoomDetectionListener.GestureType.SCROLL_IN;

            AxisLog.d(TAG, gestureType + ", scale=" + scale + ", minScaleFactor=" + minScaleFactor + ", MAX_SCALE_FACTOR=" + maxScaleFactor);
            update();
            return true;
        }
        return false;
    }

    /**
     * Sends the pending gesture type once and refreshes the parent's debug tag, then clears the
     * flag so the next touch does not repeat it.
     */
    private void triggerZoomCallbackIfApplicable() {
        if (hasZoomed) {
            if (zoomDetectionListener != null) {
                zoomDetectionListener.zoomDetected(gestureType);
            }
            TestDebugSupport.getInstance().updateViewTag((VideoView) parent, this);
            hasZoomed = false;
        }
    }

    /**
     * When the parent is relatively narrower than the media, textureRatio / screenRatio is the
     * factor at which the media's height fills the parent; a 0.5625 view and 1.78 texture give
     * about 3.16, which is then passed through normalize with the min to max range and 0 to 1.
     * Otherwise 0 is returned.
     */
    private float scaleFactorWhenTextureFillsScreen(float viewWidth, float viewHeight, float textureWidth, float textureHeight) {
        float screenRatio = viewWidth / viewHeight;
        float textureRatio = textureWidth / textureHeight;
        float value;
        if (screenRatio < textureRatio) {
            value = (textureRatio / screenRatio);
            value = StreamingMathUtils.normalize(value, minScaleFactor, maxScaleFactor, 0, 1);
        } else {
            value = 0;
        }
        return value;
    }

    /**
     * Converts each vector to an angle with atan2 and takes the difference in degrees; % 360 keeps
     * it within ±360 before wrapping. From (1, 0) to (0, 1) the difference is 0 − 90 = -90 degrees
     * before wrapping.
     */
    private float angleBetweenTouches(float x1, float y1, float x2, float y2) {
        float v1 = (float) Math.atan2(y1, x1);
        float v2 = (float) Math.atan2(y2, x2);
        float angle = (float) ((Math.toDegrees(v1 - v2) % 360));
        return StreamingMathUtils.wrap360Degrees(angle);
    }

    /**
     * Each fling step pans in parent-sized units and reapplies the transform; stopping needs no
     * cleanup.
     */
    DecelerationHandler.DecelerationCallback decelerationCallbacks = new DecelerationHandler.DecelerationCallback() {
        @Override
        public void translate(float dx, float dy) {
            ScaleAndTranslationHandler.this.translate(dx, dy, parent.getWidth(), parent.getHeight());
            ScaleAndTranslationHandler.this.update();
        }

        @Override
        public void stopped() {
        }
    };

    /**
     * Obtained lazily because recycleVelocityTracker sets the field to null after every ACTION_UP.
     */
    private VelocityTracker getVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    /**
     * recycle hands the tracker back to the platform pool, and nulling the field keeps it from
     * being reused afterwards.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
