package com.dortedex.lib.analytics

import android.app.Activity
import androidx.fragment.app.Fragment

object AnalyticsScreen {
    /**
     * @param activity Activity containing the fragment
     * @param fragment The newly opened fragment. It is used to get the screen name
     */
    fun logEntered(activity: Activity?, fragment: Fragment) {
        //Do not log the screen when there is no instance of activity
        activity ?: return

        // The fragment's simple class name serves as both the screen name and the second argument.
        val screenName = fragment.javaClass.simpleName
        DataAnalyticsManager.getInstance().setCurrentScreen(
            activity,
            screenName,
            screenName
        )
    }

    fun logExit(activity: Activity?) {
        //Do not log the screen when there is no instance of activity
        activity ?: return

        // Passing nulls clears the current screen when leaving it.
        DataAnalyticsManager.getInstance().setCurrentScreen(
            activity,
            null,
            null
        )
    }

    fun logScreenName(activity: Activity?, screenName: String) {
        //Do not log the screen when there is no instance of activity
        activity ?: return

        // Only the screen name is given here, unlike the fragment-based call.
        DataAnalyticsManager.getInstance().setCurrentScreen(
            activity,
            screenName
        )
    }
}
