package com.dortedex.lib.timeline.listeners;

import com.dortedex.lib.timeline.content.UiTimebox;

/**
 * Interface listener for any updates from {@link UiTimebox}-objects
 * 
 */
public interface TimeboxStatusChangedListener {

	/** Called when the UiTimebox status changes.
	 * 
	 * @param uiTimebox the timebox.
	 */
	void onTimeboxStatusChanged(UiTimebox uiTimebox);

	/** Called when the timebox finished fetched all data.
	 * 
	 * @param uiTimebox the timebox.
	 */
	void onTimeboxFetched(UiTimebox uiTimebox);

}
