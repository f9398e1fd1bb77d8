package com.dortedex.lib.timeline.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the events fetched for the span from start to end and the fetch status. Paints and the
 * loading bitmap are static, so every timebox shares them.
 */
public class UiTimebox {

	private static Bitmap loadingIndicatorBitmap;
	/**
	 * Filled by setEventColors. A type with no color here yields a null Paint, which draw() passes
	 * on to UiEvent.draw.
	 */
	private static Map<UiEventType, Paint> uiEventPrioPaints = new HashMap<>();

	private static Paint errorPaint = new Paint();
	private static Paint loadingBackgroundPaint = new Paint();
	private static Paint loadingStripePaint = new Paint();
	public final long start;
	public final long end;
	protected List<UiEvent> uiEvents = new ArrayList<>();
	protected TimeboxStatus status = TimeboxStatus.INIT;
	protected boolean cancel;
	private TimeboxStatusChangedListener statusChangedListener;
	private List<TimeboxCancelListener> cancelListeners = new ArrayList<>();

	public UiTimebox(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public synchronized List<UiEvent> getUiEvents() {
		return uiEvents;
	}

	public synchronized boolean isDone() {
		// ERROR counts as done as well, so a failed timebox is not treated as still pending.
		return TimeboxStatus.DONE.equals(status) || TimeboxStatus.ERROR.equals(status);
	}

	public synchronized boolean isCancelled() {
		return cancel;
	}

	public synchronized void addUiEvent(UiEvent uiEvent) {
		uiEvents.add(uiEvent);
	}

	/**
	 * Must be called to indicate all UiEvents in this {@link UiTimebox} are fetched (provided that {@link UiEvent}s are
	 * successfully returned from the fetch).
	 */
	public synchronized void done() {
		AxisLog.v("done(), start=" + LogFormat.millisToString(start) + ", end=" + LogFormat.millisToString(end));
		// Events are sorted once, before listeners hear of DONE, so listeners and draw() see them
		// in UiEvent's natural order.
		Collections.sort(uiEvents);
		setStatus(TimeboxStatus.DONE);
	}

	public synchronized void loading() {
		AxisLog.v("loading(), start=" + LogFormat.millisToString(start) + ", end=" + LogFormat.millisToString(end));
		setStatus(TimeboxStatus.LOADING);
	}

	public synchronized void error() {
		AxisLog.v("error(), start=" + LogFormat.millisToString(start) + ", end=" + LogFormat.millisToString(end));
		setStatus(TimeboxStatus.ERROR);
	}

	public synchronized TimeboxStatus getStatus() {
		return status;
	}

	/**
	 * Each cancel listener is called once and then dropped. A listener added after this point is
	 * called at once by addTimeboxCancelListener instead of being stored.
	 */
	public synchronized void cancel() {
		AxisLog.v("cancel(), start=" + LogFormat.millisToString(start) + ", end=" + LogFormat.millisToString(end));
		cancel = true;
		for (TimeboxCancelListener cancelListener : cancelListeners) {
			cancelListener.onTimeboxCancel();
		}
		cancelListeners.clear();
	}

	/**
	 * Set callback that will receive information when this Timebox changes status.
	 */
	public synchronized void setTimeboxStatusChangedListener(TimeboxStatusChangedListener timeboxStatusChangedListener) {
		this.statusChangedListener = timeboxStatusChangedListener;
	}

	/**
	 * Set callback that will receive notification when this Timebox is requested to be cancelled.
	 * <p>
	 * The code implementing {@link TimeboxCancelListener} should try as soon as possible after the notification
	 * call exiting the process of fetching EventList&lt;UiEvent&gt; for this Timebox.
	 */
	public synchronized void addTimeboxCancelListener(TimeboxCancelListener timeboxCancelListener) {
		// The cancel flag and the list share this lock, so a listener registered while a cancel
		// runs is either called by cancel() or called here, never missed.
		if (cancel) {
			timeboxCancelListener.onTimeboxCancel();
		} else {
			this.cancelListeners.add(timeboxCancelListener);
		}
	}

	public synchronized void removeTimeboxCancelListeners() {
		this.cancelListeners.clear();
	}

	public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper) {
		if (!timeDefinition.isVisible(start, end)) {
			return; // Timebox not visible
		}

		if (TimeboxStatus.DONE == status) {
			for (UiEvent uiEvent : uiEvents) {

				// An event is drawn only if it is visible and not out of bounds as TimeDefinition
				// defines it.
				if (timeDefinition.isVisible(uiEvent.start, uiEvent.end) && !timeDefinition.isOutOfBounds(uiEvent.start, uiEvent.end)) {
					uiEvent.draw(canvas, timeDefinition, millisPerPixel, uiEventPrioPaints.get(uiEvent.type), metricsHelper, this);
				}
			}
		} else if (TimeboxStatus.LOADING == status || TimeboxStatus.INIT == status) {
			// INIT shows the loading stripes too, so a timebox not yet fetched looks the same as
			// one being fetched.
			drawLoadingIndicator(canvas, timeDefinition, metricsHelper, millisPerPixel);
		} else if (TimeboxStatus.ERROR == status) {
			drawErrorIndicator(canvas, timeDefinition, millisPerPixel, metricsHelper, errorPaint);
		}
	}

	/**
	 * Colors are matched to UiEventType values in declaration order. Extra colors are ignored, and
	 * types past the end of the list get no paint. For example, three types and two colors leave
	 * the third type unmapped.
	 */
	public static void setEventColors(ArrayList<Integer> eventColors) {
		uiEventPrioPaints.clear();

		Iterator<Integer> colorsItr = eventColors.iterator();
		UiEventType[] eventTypes = UiEventType.values();
		for (int i = 0; i < eventTypes.length && colorsItr.hasNext(); i++) {
			Paint paint = new Paint();
			paint.setColor(colorsItr.next());
			uiEventPrioPaints.put(eventTypes[i], paint);
		}
	}

	/**
	 * The paints are static, so this recolors every timebox.
	 */
	public static void setTimeboxColors(int loadingStripeColor, int loadingBackgroundColor, int errorColor) {
		loadingStripePaint.setColor(loadingStripeColor);
		loadingStripePaint.setStyle(Paint.Style.FILL);

		loadingBackgroundPaint.setColor(loadingBackgroundColor);

		errorPaint.setColor(errorColor);
	}

	/**
	 * Create the loading indicator bitmap. Just make sure to call this before the view shows.
	 * <p>
	 * The part of this bitmap covering each loading Timebox is drawn to create the loading indicator visual.
	 *
	 * @param viewWidth     - the width of the view where the bitmap will be shown
	 * @param viewHeight    - the height of the view where the bitmap will be shown
	 * @param metricsHelper - the metricshelper with defined data
	 */
	public static void createLoadingIndicatorBitmap(int viewWidth, int viewHeight, MetricsHelper metricsHelper) {
		// Must run before any loading timebox is drawn, because drawLoadingIndicator copies from
		// this bitmap. Calling it again replaces the bitmap.
		loadingIndicatorBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(loadingIndicatorBitmap);

		float loadingTop = metricsHelper.getGoldenChildContentTop();
		float loadingRight = metricsHelper.getContentBottom();

		canvas.drawRect(0, loadingTop, canvas.getWidth(), loadingRight, loadingBackgroundPaint);

		Path parallegram = new Path();
		Point p1 = new Point();
		Point p2 = new Point();
		Point p3 = new Point();
		Point p4 = new Point();

		// Each pass adds half the content height, so the first stripe sits at 0. For example, with
		// height 40 leftTop goes -20, 0, 20, 40 and so on.
		int leftTop = -metricsHelper.getGoldenChildContentHeight() / 2; // set initial position outside of bitmap with only a tiny bit visible

		int halfStripeWidth = Math.round((metricsHelper.getGoldenChildContentHeight() / 2) * 0.5f);
		int side = (int) Math.round(halfStripeWidth / Math.sin(Math.toRadians(45)));
		int side_half = side / 2; // we need half the point on each side to determine the slant later

		boolean cancelLoop = false; // used to test if we should run the loop one last time, this way we can get the last stripes into the bitmap
		do {

			leftTop += metricsHelper.getGoldenChildContentHeight() / 2;
			// The loop repeats while leftTop is within the width. The stripe drawn once leftTop
			// first passes the width is the last one.
			if ((canvas.getWidth() - leftTop) >= 0) {
				cancelLoop = true;
			} else {
				cancelLoop = false;
			}

			// move to bottom left, then clockwise
			p1.set(leftTop - (metricsHelper.getGoldenChildContentHeight() / 2) - side_half, metricsHelper.getGoldenChildContentBottom());
			p2.set(leftTop + (metricsHelper.getGoldenChildContentHeight() / 2) - side_half, metricsHelper.getGoldenChildContentTop());
			p3.set(leftTop + (metricsHelper.getGoldenChildContentHeight() / 2) + side_half, metricsHelper.getGoldenChildContentTop());
			p4.set(leftTop - (metricsHelper.getGoldenChildContentHeight() / 2) + side_half, metricsHelper.getGoldenChildContentBottom());

			parallegram.moveTo(p1.x, p1.y);
			parallegram.lineTo(p2.x, p2.y);
			parallegram.lineTo(p3.x, p3.y);
			parallegram.lineTo(p4.x, p4.y);
			parallegram.close();

			canvas.drawPath(parallegram, loadingStripePaint);
		} while (cancelLoop); // escape on the next loop IF the last check was >0 so we include the last stripe into the bitmap
	}

	/**
	 * Called only from synchronized methods, so listeners run while this timebox's lock is held.
	 * onTimeboxFetched follows onTimeboxStatusChanged, and only for DONE.
	 */
	private void setStatus(TimeboxStatus status) {
		this.status = status;

		if (statusChangedListener != null) {
			statusChangedListener.onTimeboxStatusChanged(this);
			if (status == TimeboxStatus.DONE) {
				statusChangedListener.onTimeboxFetched(this);
			}
		}
	}

	private void drawLoadingIndicator(Canvas canvas, TimeDefinition timeDefinition, MetricsHelper metricsHelper, float millisPerPixel) {

		Rect src = new Rect( //
				Math.round(getTimeboxStartPixelPos(timeDefinition, millisPerPixel)), //
				metricsHelper.getGoldenChildContentTop(), //
				Math.round(getTimeboxEndPixelPos(timeDefinition, millisPerPixel)), //
				metricsHelper.getGoldenChildContentBottom() //
		);

		// Source and destination are the same rectangle. The stripe pattern stays fixed to the
		// view, and each timebox only reveals the part under it.
		Rect dst = new Rect(src);

		canvas.drawBitmap(loadingIndicatorBitmap, src, dst, null);
	}

	private void drawErrorIndicator(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper, Paint paint) {

		float left = getTimeboxStartPixelPos(timeDefinition, millisPerPixel);
		float right = getTimeboxEndPixelPos(timeDefinition, millisPerPixel);

		canvas.drawRect(left, metricsHelper.getGoldenChildContentTop(), right, metricsHelper.getGoldenChildContentBottom(), paint);
	}

	/**
	 * Returns the pixel position of the start of this {@link UiTimebox}, placed at the start time boundary of the
	 * {@link TimeDefinition} when the start is out of bounds and that boundary is visible.
	 */
	private float getTimeboxStartPixelPos(TimeDefinition timeDefinition, float millisPerPixel) {

		// The position is relative to the visible start. For example, 6000 ms past it at 100 ms
		// per pixel gives x = 60. The result may be fractional.
		long millisSinceViewBegin = timeDefinition.getVisibleBoundedStart(start) - timeDefinition.getVisibleStartTimeMillis();
		if (timeDefinition.isOutOfBounds(start) && timeDefinition.isVisible(timeDefinition.getStartTimeBoundaryMillis())) {
			millisSinceViewBegin = timeDefinition.getStartTimeBoundaryMillis() - timeDefinition.getVisibleStartTimeMillis();
		}

		return millisSinceViewBegin / millisPerPixel;
	}

	/**
	 * Returns the pixel position of the end of this {@link UiTimebox}, placed at the end time boundary of the
	 * {@link TimeDefinition} when the end is out of bounds and that boundary is visible.
	 */
	private float getTimeboxEndPixelPos(TimeDefinition timeDefinition, float millisPerPixel) {

		long millisSinceViewBegin = timeDefinition.getVisibleBoundedEnd(end) - timeDefinition.getVisibleStartTimeMillis();
		if (timeDefinition.isOutOfBounds(end) && timeDefinition.isVisible(timeDefinition.getEndTimeBoundaryMillis())) {
			millisSinceViewBegin = timeDefinition.getEndTimeBoundaryMillis() - timeDefinition.getVisibleStartTimeMillis();
		}

		return millisSinceViewBegin / millisPerPixel;
	}

	@Override
	public String toString() {
		return "UiTimebox [start=" + start + ", end=" + end + ", uiEventsSize=" + uiEvents.size() + ", status=" + status + ", cancel=" + cancel + "]";
	}
}
