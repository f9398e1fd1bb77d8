package com.dortedex.lib.remoteaccess.async;

import android.app.Activity;

/**
 * Base class for classes attaching to a specific <code>Activity</code>.
 */
public class ActivityAttacher<T extends Activity> {
    private T attachedActivity;

    /**
     * Sets the activity for this ActivityAttacher.
     *
     * @param activity the attached activity reference
     */
    public void setCallbackActivity(T activity) {
        this.attachedActivity = activity;
    }

    /**
     * Removes the reference to the attached <code>Activity</code>.
     */
    public void removeCallbackActivity() {
        attachedActivity = null;
    }

    /**
     * Removes the reference to the attached <code>Activity</code> if the attached activity is the same as
     * the given activity.
     *
     * @param activity the activity to be dereferenced
     */
    public void removeCallbackActivity(T activity) {
        // This is an identity check, so it only detaches this exact instance. An older activity
        // that is being torn down cannot clear a newer one that was attached after it.
        if (attachedActivity == activity) {
            removeCallbackActivity();
        }
    }

    /**
     * Returns the attached <code>Activity</code>.
     *
     * @return the attached activity
     * @throws NullException if no activity is attached
     */
    protected T getAttachedActivity() throws NullException {
        // The field is read once, so the null check and the return see the same value.
        T activity = this.attachedActivity;
        if (activity == null) {
            throw new NullException("attached activity is null");
        }
        return activity;
    }

}
