package com.dortedex.lib.timeline.listeners;

/**
 * Interface listener for all views where time changes 
 * 
 */
public interface TimeChangedListener {

	/** Called on stop-callback for TimelineAimation
	 */
	void onTimelineAnimationStopped();

	/** Called on every update while TimelineAimation is doing animation calculations.
	 * 
	 * @param timeMillis
	 */
	void onTimeChanged(long timeMillis);

	/** Called on stop-callback for TimelineAimation if stop-time is set and the end time is reached.
	 */
	void onEndTimeReached();

}
